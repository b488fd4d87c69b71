/*
 * A ProgressBar that can also be driven by a fraction from 0 to 1 and can hand animated progress
 * changes to a SmoothHandler. The handler is created only on the first smooth call and holds this
 * bar only through a weak reference.
 */
package com.lornelia.gamestream.core.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.lornelia.gamestream.core.progress.SmoothProgressTarget;
import com.lornelia.gamestream.core.progress.SmoothHandler;

import java.lang.ref.WeakReference;

public class SmoothProgressBar extends ProgressBar implements SmoothProgressTarget {
    private SmoothHandler smoothHandler;

    public SmoothProgressBar(Context context) {
        super(context);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SmoothProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private SmoothHandler getSmoothHandler() {
        if (smoothHandler == null) {
            smoothHandler = new SmoothHandler(new WeakReference<SmoothProgressTarget>(this));
        }
        return smoothHandler;
    }

    @Override
    public float getPercent() {
        // The fraction is progress divided by max, for example 30 of 100 gives 0.3.
        return getProgress() / (float) getMax();
    }

    @Override
    public void setPercent(float percent) {
        // The value rounds up: with max 100, 0.421 becomes 43.
        setProgress((int) Math.ceil(percent * getMax()));
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Before any smooth call the handler is null and this reduces to a plain setProgress.
        // After that, every direct progress change is also reported to the handler as a fraction.
        if (smoothHandler != null) {
            smoothHandler.commitPercent(progress / (float) getMax());
        }
        super.setProgress(progress);
    }

    @Override
    public void setSmoothPercent(float percent) {
        getSmoothHandler().loopSmooth(percent);
    }

    @Override
    public void setSmoothPercent(float percent, long duration) {
        getSmoothHandler().loopSmooth(percent, duration);
    }

}
