package com.lornelia.base.components;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lornelia.gamestream.core.R;

import java.lang.ref.WeakReference;

public class AppInfo {

    private static final String TAG = "AppInfo";
    /**
     * the flag account whether is develop mode
     */
    private static boolean	mDevelopMode		= false;
    /**
     * the flag account whether is pre-release mode
     */
    private static boolean	mIsPreReleaseMode	= false;

    /** the version code of this app */
    private static int				mVersionCode;
    /** the version name of this app */
    private static String			mVersionName;

    private static WeakReference<Context> mContext;

    public static Context getContext() {
        return mContext.get();
    }

    public static int getVersionCode() {
        return mVersionCode;
    }

    public static String getVersionName() {
        return mVersionName;
    }

    public static boolean isDevelopMode() {
        return mDevelopMode;
    }

    public static boolean isPreReleaseMode() {
        return mIsPreReleaseMode;
    }

    /**
     * collect context, version and develop mode of this app
     *
     * @param context
     */
    public static void obtainAppInfo(Context context) {
        setContext(context);
        // init the version code
        setVersionCode(context);
        // init the version name
        setVersionName(context);
        // init DevelopMode
        setDevelopMode(context);

    }

    private static void setContext(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    /**
     * to confirm whether is DevelopMode by reading the boolean resource
     * dl_isDevelopMode
     *
     * @param context
     */
    public static void setDevelopMode(Context context) {
        if (context == null) {
            mDevelopMode = false;
        } else {
            mDevelopMode = context.getResources().getBoolean(R.bool.dl_isDevelopMode);
        }
    }

    public static void setPreRelease(boolean mIsPreReleaseMode) {
        AppInfo.mIsPreReleaseMode = mIsPreReleaseMode;
    }

    private static void setVersionCode(Context context) {
        try {
            mVersionCode = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private static void setVersionName(Context context) {
        try {
            mVersionName = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
