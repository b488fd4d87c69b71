/*
 * Stores the application context in init and, in install, passes the update library's downloaded
 * APK to AppUpdateHelper. install does nothing before init has run, or when there is no downloaded
 * file or it no longer exists.
 */
package com.velberio.internetbar.app;

import android.content.Context;

import com.dou361.update.UpdateHelper;
import com.lornelia.base.appupdate.AppUpdateHelper;

import java.io.File;

/**
 * Hands the APK that the update library downloaded to the system installer.
 */
public class ApkInstaller {
    private static Context context;

    static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void install() {
        File apk = UpdateHelper.getInstance().getDownloadedFile();
        if (context != null && apk != null && apk.exists()) {
            AppUpdateHelper.installApp(context, apk);
        }
    }
}
