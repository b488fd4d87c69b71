/*
 * Drives visibility through the decor view's system UI flags. showUi and hideUi only request flag
 * sets; the actual state change arrives later through onSystemUiVisibilityChange, which calls
 * showBars or hideBars and so updates the visible flag and the listener. Subclasses change
 * behavior by overriding the flag getters and the bar methods.
 */
package com.lornelia.base.immersive;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Immersive mode for API 11 and above.
 */
@TargetApi(11)
class HoneycombImpl extends ImmersiveMode.BaseImpl implements View.OnSystemUiVisibilityChangeListener {

    final View decorView;

    HoneycombImpl(Activity activity, int mode, int flags, ImmersiveMode.VisibilityListener listener) {
        super(activity, mode, flags, listener);
        decorView = activity.getWindow().getDecorView();
        // Registering in the constructor lets the visibility callback drive the state from
        // creation on; it replaces any listener set earlier on the same decor view.
        decorView.setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    void showUi() {
        // Does not dispatch visibility itself; that waits for the system callback.
        decorView.setSystemUiVisibility(getShowFlags());
        decorView.requestLayout();
    }

    @Override
    void hideUi() {
        decorView.setSystemUiVisibility(getHideFlags());
        decorView.requestLayout();
    }

    /**
     * Show the system bars and update the visibility state.
     * <p>
     * Can be overridden to inject custom behaviors when the bars are visible.
     */
    protected void showBars() {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) actionBar.show();
        // Along with the action bar, the window fullscreen flag is cleared on show and set on
        // hide, so the status bar follows the same state.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dispatchVisibility(true);
    }

    /**
     * Hide the system bars and update the visibility state.
     * <p>
     * Can be overridden to inject custom behaviors when the bars are hidden.
     */
    protected void hideBars() {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) actionBar.hide();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dispatchVisibility(false);
    }

    /**
     * Get the visibility flags for show ui.
     *
     * @return the visibility flags display the non-immersive mode
     * Can be overridden to inject custom flags for showing.
     */
    protected int getShowFlags() {
        return View.SYSTEM_UI_FLAG_VISIBLE;
    }

    /**
     * Get the visibility flags for hide ui.
     *
     * @return the visibility flags used to hide the ui.
     * Can be overridden to inject custom flags for hiding.
     */
    protected int getHideFlags() {
        return View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    /**
     * @return the visibility mask indicating that the ui is hidden.
     */
    protected int getHiddenMaskFlag() {
        return View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    /**
     * Called when the system ui visibility changes.
     *
     * @param visibility the new set of visible flags
     */
    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // The hidden mask decides whether the bars count as hidden or shown.
        if ((getHiddenMaskFlag() & visibility) != 0) {
            // With the default mask, a reported visibility containing LOW_PROFILE counts as
            // hidden, and any other value, including 0, counts as shown.
            hideBars();
        } else {
            showBars();
        }
    }
}
