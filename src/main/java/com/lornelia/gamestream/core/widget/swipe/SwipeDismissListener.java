/*
 * Drives a swipe-to-dismiss gesture. On DOWN it records the raw x and, only if the callback allows
 * dismissal, obtains a VelocityTracker. Whether a tracker exists decides whether the rest of the
 * gesture is handled or ignored. MOVE events past the touch slop mark the gesture as a swipe, then
 * translate and fade the view. UP or CANCEL then chooses between animating the view out and
 * sliding it back, and releases the tracker. onDismiss runs at the end of the slide-out animation,
 * after which translation and alpha are restored so the same view can be shown again.
 */
package com.lornelia.gamestream.core.widget.swipe;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that lets a view be swiped away sideways: a drag past half the view's width (or a fast fling)
 * that the callback allows dismisses it, anything shorter slides it back.
 */
public class SwipeDismissListener implements View.OnTouchListener {

    public interface DismissCallback {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    private final View view;
    private final Object token;
    private final DismissCallback callback;
    private final int slop;
    private final int minFlingVelocity;
    private final long animationTime;
    private float downX;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public SwipeDismissListener(View view, Object token, DismissCallback callback) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        this.slop = vc.getScaledTouchSlop();
        // Sixteen times the platform minimum, so a fling must be quite fast to dismiss without a
        // long drag.
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        this.animationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.view = view;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        event.offsetLocation(view.getTranslationX(), 0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                swiping = false;
                // If the callback refuses, no tracker is obtained and every later event of this
                // gesture returns false at once.
                if (callback.canDismiss(token)) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // Returning false on DOWN leaves the touch to the view's own handling, such as
                // clicks, until a swipe is recognised.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                if (Math.abs(deltaX) > slop) {
                    swiping = true;
                    // Once past the slop, the parent can no longer intercept the gesture, for
                    // example to scroll instead.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    view.setTranslationX(deltaX);
                    // The fade is linear and reaches 0 at half the width: for width 400 and deltaX
                    // 100, alpha is 1 - 200/400 = 0.5. max(1, width) avoids dividing by zero
                    // before layout.
                    view.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / Math.max(1, view.getWidth())));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null) {
                    return false;
                }
                float delta = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                // Dismisses only on UP (CANCEL always slides back) and only after a swipe. The
                // drag must pass half the width, or be a fast enough fling in the drag's
                // direction. Example: width 400 and delta 150 is not far enough, so it needs a
                // positive velocity of at least minFlingVelocity.
                boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP && swiping
                        && (Math.abs(delta) > view.getWidth() / 2f
                        || (Math.abs(velocityX) >= minFlingVelocity && (velocityX > 0) == (delta > 0)));
                if (dismiss) {
                    final float direction = delta > 0 ? 1 : -1;
                    view.animate().translationX(direction * view.getWidth()).alpha(0).setDuration(animationTime)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDismiss(view, token);
                                    // Reset after the callback, so the view is not left off-screen
                                    // and transparent for its next use.
                                    view.setTranslationX(0);
                                    view.setAlpha(1f);
                                }
                            });
                } else if (swiping) {
                    // A swipe that didn't qualify animates back to rest. A touch that never passed
                    // the slop was never moved, so it needs no animation.
                    view.animate().translationX(0).alpha(1).setDuration(animationTime);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                boolean wasSwiping = swiping;
                swiping = false;
                // true only when the gesture was a swipe, so its UP is consumed and not also taken
                // as a click.
                return wasSwiping;
            default:
                return false;
        }
    }
}
