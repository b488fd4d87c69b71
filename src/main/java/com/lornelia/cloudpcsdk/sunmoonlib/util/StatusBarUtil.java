/*
 * Reads the framework status bar height and uses it to size a colored strip added to the
 * activity's content frame, while the window's status bar is made translucent. Both helpers are
 * static and keep no state, and setStatusBarColor calls getStatusBarHeight only when it first
 * creates the strip.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Looks up the framework dimension by name; when it is not found, this returns 0 and the strip
     * gets zero height.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int height = resources.getDimensionPixelSize(resourceId);
            return height;
        }
        return 0;
    }

    // Makes the status bar translucent and paints a tagged view of status bar height behind it.
    public static void setStatusBarColor(Activity activity, int color) {
        // The translucent status flag exists only from API 19, so older releases skip the whole
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup container = activity.findViewById(android.R.id.content);
            // The tag lets repeated calls find the same view and just recolor it, instead of
            // stacking another strip each time.
            View statusView = container.findViewWithTag("StatusBarCompatView");
            if (statusView == null) {
                statusView = new View(activity);
                statusView.setTag("StatusBarCompatView");
                container.addView(statusView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
            }
            statusView.setBackgroundColor(color);
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
