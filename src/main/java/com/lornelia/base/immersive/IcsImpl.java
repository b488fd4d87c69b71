/*
 * Adds navigation-bar hiding for mode 2 and above while keeping its parent's low-profile behavior.
 * In that range the navigation flag alone decides the hidden state. So for mode 2, hide requests
 * LOW_PROFILE plus HIDE_NAVIGATION, and a callback without HIDE_NAVIGATION counts as shown.
 */
package com.lornelia.base.immersive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;

/**
 * Immersive mode for API 14 and above.
 */
@TargetApi(14)
class IcsImpl extends HoneycombImpl {

    IcsImpl(Activity activity, int mode, int flags, ImmersiveMode.VisibilityListener listener) {
        super(activity, mode, flags, listener);
    }

    @Override
    protected int getShowFlags() {
        return View.SYSTEM_UI_FLAG_VISIBLE;
    }

    @Override
    protected int getHideFlags() {
        // From mode 2 on the navigation bar is hidden as well.
        return mode >= 2
                ? View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    @Override
    protected int getHiddenMaskFlag() {
        return mode < 2
                ? View.SYSTEM_UI_FLAG_LOW_PROFILE
                : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }
}
