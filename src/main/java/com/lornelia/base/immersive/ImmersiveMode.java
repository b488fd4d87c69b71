/*
 * Controls how much system UI is shown over an activity by picking one implementation class by API
 * level at construction and delegating show and hide to it. Every public show or hide first
 * cancels a hide scheduled by delayHide on a main-looper handler, so the latest request wins.
 * Implementations keep a visible flag, starting true, that they update and forward to the optional
 * listener through dispatchVisibility; toggle decides from that flag.
 */
package com.lornelia.base.immersive;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

public final class ImmersiveMode {

    private static final String logTag = ImmersiveMode.class.getSimpleName();

    /**
     * Bound to the main looper, so delayed hides run on the UI thread whatever thread scheduled
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new HideRunnable();
    private final BaseImpl impl;

    /**
     * Create a ImmersiveMode for the given {@link Activity}
     *
     * @param activity    - the Activity associated with the ui that will be managed.
     * @param mode        - the mode indicating the desired behavior for your application.
     * @param legacyHacks - additional flags for the implementation.
     */
    public ImmersiveMode(Activity activity, int mode, int legacyHacks) {
        this(activity, mode, legacyHacks, null);
    }

    /**
     * Create a ImmersiveMode for the given {@link Activity}
     *
     * @param activity    - the Activity associated with the ui that will be managed.
     * @param mode        - the mode indicating the desired behavior for your application.
     * @param legacyHacks - additional flags for the implementation.
     * @param listener    - a {@link VisibilityListener} that will receive calls when the ui is shown or hidden.
     */
    public ImmersiveMode(Activity activity, int mode, int legacyHacks, VisibilityListener listener) {
        // Checked newest first: API 19 and up gets the KitKat implementation, 16 to 18 JellyBean,
        // 14 to 15 Ics, 11 to 13 Honeycomb, and anything below 11 the legacy window-flag version.
        if (Build.VERSION.SDK_INT >= 19) {
            impl = new KitKatImpl(activity, mode, legacyHacks, listener);
        } else if (Build.VERSION.SDK_INT >= 16) {
            impl = new JellyBeanImpl(activity, mode, legacyHacks, listener);
        } else if (Build.VERSION.SDK_INT >= 14) {
            impl = new IcsImpl(activity, mode, legacyHacks, listener);
        } else if (Build.VERSION.SDK_INT >= 11) {
            impl = new HoneycombImpl(activity, mode, legacyHacks, listener);
        } else {
            impl = new LegacyImpl(activity, mode, legacyHacks, listener);
        }
    }

    private void cancelPendingHide() {
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Hide the ui after the specified millis.
     * Returns immediately.
     */
    public void delayHide(long millis) {
        // A second call restarts the timer rather than adding a second hide. For example,
        // delayHide(3000) followed by delayHide(1000) hides once, 1000 ms after the second call.
        cancelPendingHide();
        handler.postDelayed(hideRunnable, millis);
    }

    /**
     * Hide the ui.
     */
    public void hide() {
        cancelPendingHide();
        impl.hideUi();
    }

    /**
     * @return true if the ui is visible.
     */
    public boolean isShowing() {
        return impl.isVisible();
    }

    /**
     * Show the ui.
     */
    public void show() {
        cancelPendingHide();
        impl.showUi();
    }

    /**
     * Toggle the ui. Same as
     * <pre>
     * if (isShowing())
     *      hide();
     * else
     *      show();
     * </pre>
     */
    public void toggle() {
        // Reads the implementation's visible flag. On API 11 and above that flag is updated only
        // when the system visibility callback arrives, not by show or hide themselves.
        if (isShowing()) hide();
        else show();
    }

    /**
     * Callback for responding to visibility changes.
     */
    public interface VisibilityListener {
        /**
         * Invoked when the ui controls are shown or hidden.
         *
         * @param visible - true when the controls are visible.
         */
        void onVisibilityChange(boolean visible);
    }

    /**
     * Hides the ui when run.
     */
    private class HideRunnable implements Runnable {
        @Override
        public void run() {
            // Goes through hide, which also cancels any other pending post of this runnable.
            hide();
        }
    }

    /**
     * A base class for the immersive mode implementations.
     */
    abstract static class BaseImpl {

        final Activity activity;

        final int mode, flags;

        final VisibilityListener listener;

        /**
         * Starts true and changes only through dispatchVisibility.
         */
        boolean visible = true;

        BaseImpl(Activity activity, int mode, int flags, VisibilityListener listener) {
            this.activity = activity;
            this.mode = mode;
            this.flags = flags;
            this.listener = listener;
        }

        /**
         * @return true if the ui is visible.
         */
        boolean isVisible() {
            return visible;
        }

        /**
         * Hide the ui.
         */
        abstract void hideUi();

        /**
         * Show the ui.
         */
        abstract void showUi();

        /**
         * Update visibility state and inform listener.
         */
        void dispatchVisibility(boolean visible) {
            this.visible = visible;
            // The stored flag is updated before the listener runs, so isShowing already returns
            // the new value inside the callback.
            if (listener != null) listener.onVisibilityChange(this.visible);
        }
    }

    /**
     * Immersive mode for API levels below 11.
     */
    static class LegacyImpl extends BaseImpl {

        LegacyImpl(Activity activity, int mode, int flags, VisibilityListener listener) {
            super(activity, mode, flags, listener);
            // Bit 1 of flags lays the window out over the whole screen once, at construction; show
            // and hide never undo it.
            if ((flags & 1) != 0) {
                activity.getWindow().addFlags(
                        // lay the window out over the whole screen
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                );
            }
        }

        @Override
        void showUi() {
            // With mode 0 or below, show and hide do nothing and the listener is never called.
            if (mode > 0) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dispatchVisibility(true);
            }
        }

        @Override
        void hideUi() {
            if (mode > 0) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dispatchVisibility(false);
            }
        }
    }
}
