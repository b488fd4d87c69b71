package com.lornelia.base.appupdate;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lornelia.base.components.AppInfo;
import com.lornelia.base.io.appupdate.UpdateAppBean;

import java.io.File;
import java.util.List;

/**
 * Where the downloaded APK of an update goes and how it is handed to the package installer.
 */
public class AppUpdateHelper {

    /** authority of {@link AppUpdateFileProvider}: the package name plus this suffix (see the manifest) */
    public static final String FILE_PROVIDER_SUFFIX = ".appupdate.fileprovider";

    /**
     * The APK file name of an update: its file name (with ".apk" added when missing) and the new
     * version, or else the last part of the download URL.
     */
    public static String getApkName(UpdateAppBean updateAppBean) {
        String name = updateAppBean.getFileName();
        if (TextUtils.isEmpty(name)) {
            String url = updateAppBean.getApkFileUrl() == null ? "" : updateAppBean.getApkFileUrl();
            int query = url.indexOf('?');
            if (query >= 0) {
                url = url.substring(0, query);
            }
            name = url.substring(url.lastIndexOf('/') + 1);
            if (TextUtils.isEmpty(name)) {
                name = "update";
            }
        }
        if (name.endsWith(".apk")) {
            name = name.substring(0, name.length() - 4);
        }
        if (!TextUtils.isEmpty(updateAppBean.getNewVesion())) {
            name = name + "_" + updateAppBean.getNewVesion();
        }
        return name + ".apk";
    }

    /**
     * The file the APK is downloaded to: in the bean's target path, else in the app's external
     * download folder (its files folder when there is no external storage).
     */
    public static File getAppFile(UpdateAppBean updateAppBean) {
        String path = updateAppBean.getTargetPath();
        File dir;
        if (!TextUtils.isEmpty(path)) {
            dir = new File(path);
        } else {
            Context context = AppInfo.getContext();
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                dir = context.getFilesDir();
            }
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, getApkName(updateAppBean));
    }

    public static Intent getInstallAppIntent(Context context, File appFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, appFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(appFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    public static void installApp(Context context, File appFile) {
        context.startActivity(getInstallAppIntent(context, appFile));
    }

    public static Drawable getAppIcon(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationIcon(info);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Whether a process of this app is in the foreground.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
