package com.lornelia.gamestream.core.tools;

import android.os.Build;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells the vendor system the app runs on, for the status-bar tweaks each of them needs.
 */
public class OSTools {

    private static String systemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /** MIUI 6 or later: its version code property is 4 or more. */
    public static boolean isMIUI6Later() {
        try {
            return Integer.parseInt(systemProperty("ro.miui.ui.version.code").trim()) >= 4;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Flyme 4 or later, read from the build's display id (e.g. "Flyme OS 4.5.4.2U"). */
    public static boolean isFlymeOS4Later() {
        String display = Build.DISPLAY == null ? "" : Build.DISPLAY;
        Matcher matcher = Pattern.compile("Flyme[^0-9]*([0-9]+)", Pattern.CASE_INSENSITIVE).matcher(display);
        return matcher.find() && Integer.parseInt(matcher.group(1)) >= 4;
    }
}
