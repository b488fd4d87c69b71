/*
 * Builds a padded TextView message bar and shows it along the bottom of a container found from any
 * view of the screen. make locates the container and constructs the bar, and setPreDefinedStyle
 * can recolour it. show attaches it with a slide-up animation and schedules mHideRunnable, which
 * calls dismiss to detach it. The bar counts as shown while it has a parent. Both show and dismiss
 * cancel any pending hide first, so a repeated show restarts the countdown.
 */
package com.lornelia.base.widget.dlsnakbar;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lornelia.gamestream.core.R;

/**
 * A one-line message bar shown at the bottom of the screen for a while, coloured by its style.
 */
public class DLSnackbar {

    /**
     * The negative values pick the preset durations; LENGTH_LONG is 0, so a duration of 0 ms means
     * the long time, not an instant hide.
     */
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    /** style of a message that reports success */
    public static final int STYLE_OK = 1;
    /** style of a message that reports an error */
    public static final int STYLE_ERROR = 2;

    private static final long SHORT_MILLIS = 1500;
    private static final long LONG_MILLIS = 2750;

    private final ViewGroup mParent;
    private final TextView mView;
    private final int mDuration;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private DLSnackbar(ViewGroup parent, String text, int duration) {
        mParent = parent;
        mDuration = duration;
        Context context = parent.getContext();
        // 14dp converted to pixels and truncated, e.g. 28px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        mView = new TextView(context);
        mView.setText(text);
        mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mView.setTextColor(context.getResources().getColor(R.color.dl_base_text_light));
        mView.setGravity(Gravity.CENTER_VERTICAL);
        mView.setPadding(padding, padding, padding, padding);
        mView.setBackgroundColor(context.getResources().getColor(R.color.dl_base_toast_bg));
    }

    /**
     * @param view     any view of the screen; the bar goes into its window's content frame
     * @param duration LENGTH_SHORT, LENGTH_LONG, LENGTH_INDEFINITE or a time in milliseconds
     */
    public static DLSnackbar make(View view, String text, int duration) {
        ViewGroup parent = findParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        return new DLSnackbar(parent, text, duration);
    }

    private static ViewGroup findParent(View view) {
        // The window content frame is preferred; it is looked up from the root view so that any
        // view of the screen works.
        View content = view.getRootView().findViewById(android.R.id.content);
        if (content instanceof ViewGroup) {
            return (ViewGroup) content;
        }
        // Otherwise the walk goes up the parent chain and overwrites fallback at each FrameLayout,
        // so the outermost one wins; null makes make throw.
        View current = view;
        ViewGroup fallback = null;
        while (current != null) {
            if (current instanceof FrameLayout) {
                fallback = (ViewGroup) current;
            }
            // The walk stops at a parent that is not a View, such as the view root.
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return fallback;
    }

    public DLSnackbar setPreDefinedStyle(int style) {
        int color;
        if (style == STYLE_OK) {
            color = R.color.dl_base_success;
        } else if (style == STYLE_ERROR) {
            color = R.color.dl_base_error;
        } else {
            color = R.color.dl_base_toast_bg;
        }
        mView.setBackgroundColor(mView.getResources().getColor(color));
        return this;
    }

    public View getView() {
        return mView;
    }

    public boolean isShown() {
        return mView.getParent() != null;
    }

    public void show() {
        // Only the first show attaches and animates; a later show on a visible bar just
        // reschedules the hide.
        if (mView.getParent() == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            mParent.addView(mView, lp);
            // Starts one bar height below its place (1f relative to self) and slides up to 0 over
            // 250 ms.
            Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            in.setDuration(250);
            mView.startAnimation(in);
        }
        mView.removeCallbacks(mHideRunnable);
        if (mDuration != LENGTH_INDEFINITE) {
            // LENGTH_SHORT becomes 1500 ms and LENGTH_LONG 2750 ms; any other value is taken as
            // milliseconds, e.g. 4000 hides after 4 s.
            long millis = mDuration == LENGTH_SHORT ? SHORT_MILLIS : mDuration == LENGTH_LONG ? LONG_MILLIS : mDuration;
            mView.postDelayed(mHideRunnable, millis);
        }
    }

    public void dismiss() {
        mView.removeCallbacks(mHideRunnable);
        if (mView.getParent() != null) {
            mParent.removeView(mView);
        }
    }
}
