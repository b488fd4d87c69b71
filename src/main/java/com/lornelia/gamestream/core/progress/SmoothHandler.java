/*
 * Each loopSmooth call cancels any pending step, restarts from the target's own value and posts
 * message 0. handleMessage then advances one step per 16 ms until the clamped goal is written.
 */
package com.lornelia.gamestream.core.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Moves a SmoothProgressTarget towards a target fraction in small steps on the main thread. A value the target
 * commits by itself (commitPercent) becomes the new starting point; a target that is gone ends the loop.
 */
public class SmoothHandler extends Handler {
    private static final int STEP_DELAY_MS = 16;
    private static final long DEFAULT_DURATION_MS = 300;

    private final WeakReference<SmoothProgressTarget> targetRef;
    private float current;
    private float target;
    private float step;
    private boolean stepping;

    public SmoothHandler(WeakReference<SmoothProgressTarget> targetRef) {
        super(Looper.getMainLooper());
        this.targetRef = targetRef;
        SmoothProgressTarget t = targetRef.get();
        current = t == null ? 0 : t.getPercent();
    }

    public void commitPercent(float percent) {
        if (!stepping) {
            current = percent;
        }
    }

    public void loopSmooth(float percent) {
        loopSmooth(percent, DEFAULT_DURATION_MS);
    }

    public void loopSmooth(float percent, long duration) {
        SmoothProgressTarget t = targetRef.get();
        if (t == null) {
            return;
        }
        removeMessages(0);
        current = t.getPercent();
        target = Math.max(0f, Math.min(1f, percent));
        // For example, 300 ms gives 300 / 16 = 18 steps, so moving from 0.1 to 1.0 uses steps of
        // 0.05. Any duration under 16 ms gives a single step.
        long steps = Math.max(1, duration / STEP_DELAY_MS);
        step = (target - current) / steps;
        sendEmptyMessage(0);
    }

    @Override
    public void handleMessage(Message msg) {
        SmoothProgressTarget t = targetRef.get();
        if (t == null) {
            return;
        }
        current += step;
        // A zero step ends at once, and a step that passes the goal is snapped back to it.
        boolean done = step == 0 || (step > 0 ? current >= target : current <= target);
        if (done) {
            current = target;
        }
        // Stays true while setPercent runs, so a commitPercent called from inside it cannot reset
        // current mid-animation.
        stepping = true;
        t.setPercent(current);
        stepping = false;
        if (!done) {
            sendEmptyMessageDelayed(0, STEP_DELAY_MS);
        }
    }
}
