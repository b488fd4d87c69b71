/*
 * Static front for android.util.Log at three levels: log, info and logInfo write at info; d, debug
 * and logDebug at debug; error and logError at error.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.util;

import android.util.Log;

/**
 * 日志工具类，只在调试模式下输出
 */
public class LogUtil {
    /**
     * Process-wide switch that starts off; each call reads it, so toggling affects later calls.
     */
    private static boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void log(String tag, String msg) {
        if (debug) {
            // String.valueOf makes a null message print as the text null.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void logInfo(String tag, String msg) {
        log(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        log(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }
}
