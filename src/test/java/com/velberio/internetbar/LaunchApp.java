/*
 * Runs the app once for inspection rather than for assertions. Each class in stubserver is looked
 * up by name and its static start() is invoked reflectively, so an absent class or method, or a
 * start that throws, is printed and skipped instead of ending the run. The launcher is whatever
 * the package manager's launch intent names, and that same intent is handed to the activity.
 * Settling is a fixed six-second wall-clock loop rather than a condition, so the output shows only
 * what arrived in that time.
 */
package com.velberio.internetbar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the program (README: "Run the app"), with Robolectric as the host: it starts the stand-ins
 * of stubs/server, lets Robolectric create the Application the manifest names, launches the
 * manifest's MAIN/LAUNCHER activity, lets it settle, writes the screen to a PNG (target/launch-screen.png,
 * or the path in -Dlaunch.png) and prints the visible text. Not part of the test suite (run it by name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    private static final String[] STAND_INS = {"ContentServer", "CloudService", "CloudStore", "PushService",
            "SessionService", "HelpDeskStub"};

    @Test
    public void launch() throws Exception {
        for (String name : STAND_INS) {
            try {
                // invoke(null) works because start() is static; a start that throws arrives as an
                // InvocationTargetException, which is also a ReflectiveOperationException.
                Class.forName("stubserver." + name).getMethod("start").invoke(null);
            } catch (ReflectiveOperationException e) {
                System.out.println("stand-in " + name + " not started: " + e);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // Idles the main looper every 50 ms, so answers posted back from network threads are
        // handled during the six seconds.
        for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        // At 360x640dp and xhdpi's scale of 2 the screen is 720x1280 pixels; the bitmap takes the
        // decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Made absolute so the printed path is complete and getParentFile is not null, even when
        // launch.png gives a bare file name.
        File png = new File(System.getProperty("launch.png", "target/launch-screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + launcher.getName() + " written to " + png);
        System.out.println("Visible text:");
        printText(screen);
        // A dialog has its own window outside the activity's decor view, so its text is printed
        // separately.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top:");
            printText(dialog.getWindow().getDecorView());
        }
    }

    private static void printText(View view) {
        // Skips a whole subtree that is hidden or has no on-screen rectangle.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty labels are left out; children are visited in order, so text prints depth first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
