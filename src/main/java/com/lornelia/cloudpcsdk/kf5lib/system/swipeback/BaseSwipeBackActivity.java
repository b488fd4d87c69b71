/*
 * Base of the help desk's screens: a quick swipe to the right that starts at the left edge closes the screen.
 */
package com.lornelia.cloudpcsdk.kf5lib.system.swipeback;

import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class BaseSwipeBackActivity extends FragmentActivity {

    private GestureDetector swipeDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeDetector == null) {
            // The detector is built on the first touch; the edge is 24 dp in pixels, e.g. 72 px at
            // density 3.
            final float edge = 24 * getResources().getDisplayMetrics().density;
            swipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // A rightward fling that began inside the edge and is over twice as fast
                    // horizontally passes: vx 1200 with vy 500 closes, vy 700 does not.
                    if (e1 != null && e1.getX() < edge && velocityX > Math.abs(velocityY) * 2) {
                        finish();
                        return true;
                    }
                    return false;
                }
            });
        }
        // A fling the detector consumes is not passed on to the views; every other event gets
        // normal dispatch.
        return swipeDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }
}
