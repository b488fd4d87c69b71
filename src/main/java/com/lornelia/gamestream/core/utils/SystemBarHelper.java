package com.lornelia.gamestream.core.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lornelia.gamestream.core.tools.OSTools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Colours the status bar and switches its icons to the dark style (vendor ways on MIUI and Flyme, the platform
 * flag from Marshmallow on).
 */
public class SystemBarHelper {

    /** Paints the status bar with color darkened by alpha (0 = color as given, 1 = black). */
    public static void tintStatusBar(Activity activity, int color, float alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        float keep = 1 - alpha;
        window.setStatusBarColor(Color.argb(255, (int) (Color.red(color) * keep), (int) (Color.green(color) * keep),
                (int) (Color.blue(color) * keep)));
    }

    /** Dark status-bar icons, for a light status bar. */
    public static void setStatusBarDarkMode(Activity activity) {
        if (OSTools.isMIUI6Later()) {
            setStatusBarDarkModeForMIUI6(activity.getWindow(), true);
        } else if (OSTools.isFlymeOS4Later()) {
            setStatusBarDarkModeForFlyme4(activity.getWindow(), true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** MIUI 6+: the window's extra dark-mode flag. */
    public static boolean setStatusBarDarkModeForMIUI6(Window window, boolean darkmode) {
        try {
            Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(params);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, darkmode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Flyme 4+: the dark-icon bit of the window attributes' vendor flags. */
    public static boolean setStatusBarDarkModeForFlyme4(Window window, boolean dark) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
