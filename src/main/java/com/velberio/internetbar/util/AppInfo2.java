/*
 * Helpers for the running app. Version code and name come from PackageManager, and a process name
 * is read from /proc. joinQqGroup starts a view intent ending in the given key and shows the
 * qq_toast string if starting it throws.
 */
package com.velberio.internetbar.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.velberio.internetbar.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class AppInfo2 {
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        if (null != info) {
            return info.versionCode;
        }

        // 0 means the info for this app's own package could not be found.
        return 0;
    }

    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
            // content. trim strips NULs at either end, since they are below space, but keeps any
            // between arguments.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // This is reached only after an exception; an empty file makes readLine return null, which
        // the try block also returns.
        return null;
    }

    public static void joinQqGroup(Context context, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The key is appended unescaped at the very end of the link.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            Toast.makeText(context, context.getResources().getString(R.string.qq_toast), Toast.LENGTH_SHORT).show();
        }
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package maps to null, which the version getters turn into 0 or "".
            packageInfo = null;
        }
        return packageInfo;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info != null ? info.versionName : "";
    }
}
