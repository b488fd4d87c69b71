/*
 * Refines the flag sets with layout flags, stops touching the window fullscreen flag, and toggles
 * the action bar only in mode 0.
 */
package com.lornelia.base.immersive;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.view.View;

/**
 * Immersive mode for API 16 and above.
 */
@TargetApi(16)
class JellyBeanImpl extends IcsImpl {

    JellyBeanImpl(Activity activity, int mode, int flags, ImmersiveMode.VisibilityListener listener) {
        super(activity, mode, flags, listener);
    }

    @Override
    protected void showBars() {
        // Only mode 0 shows or hides the action bar; every mode still updates the visible flag and
        // the listener.
        if (mode == 0) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) actionBar.show();
        }
        dispatchVisibility(true);
    }

    @Override
    protected void hideBars() {
        if (mode == 0) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) actionBar.hide();
        }
        dispatchVisibility(false);
    }

    @Override
    protected int getShowFlags() {
        int flags = super.getShowFlags();
        // For a given mode the show and hide sets carry the same layout flags, so only the
        // visibility bits differ between the states. For mode 1, show is VISIBLE | LAYOUT_STABLE |
        // LAYOUT_FULLSCREEN, and hide adds LOW_PROFILE and FULLSCREEN; mode 2 adds
        // LAYOUT_HIDE_NAVIGATION to both.
        if (mode >= 1) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (mode >= 2) flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        return flags;
    }

    @Override
    protected int getHideFlags() {
        int flags = super.getHideFlags();
        if (mode >= 1) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (mode >= 2) flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        return flags;
    }

}
