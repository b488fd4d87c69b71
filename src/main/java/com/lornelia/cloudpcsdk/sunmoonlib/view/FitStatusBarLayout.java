/*
 * Wraps one content view in a frame that fits system windows except the top, so the content is
 * padded away from side and bottom bars but still extends under the status bar.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class FitStatusBarLayout extends FrameLayout {
    public FitStatusBarLayout(Context context, View content) {
        super(context);
        this.addView(content);
        setFitsSystemWindows(true);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Clearing the top before the default fitting keeps status-bar padding off on the
        // Rect-based path.
        insets.top = 0;
        return super.fitSystemWindows(insets);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // The same rule applies on the WindowInsets path: left, right and bottom pass through and
        // top becomes 0.
        return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(),
                0, insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom()));
    }
}
