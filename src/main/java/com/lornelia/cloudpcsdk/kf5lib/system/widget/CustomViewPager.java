/*
 * A ViewPager whose touch interception cannot throw: failures inside the base class are printed,
 * and the event is left to the children.
 */
package com.lornelia.cloudpcsdk.kf5lib.system.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false on an exception means this pager does not take over the gesture.
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
