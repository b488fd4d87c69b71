/*
 * Abstract click listener that forwards a click to onNoDoubleClick only when more than 500 ms have
 * passed since the last forwarded click on the same instance. For example, with clicks at t, t+300
 * and t+600 ms, the second is dropped and the third is forwarded, because the gap is measured from
 * t.
 */
package com.lornelia.gamestream.core.utils;

import android.view.View;

import java.util.Calendar;

/**
 * 防止快速点击的OnClickListener
 */

public abstract class OnNoDoubleClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starts at 0, so the first click always passes.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
