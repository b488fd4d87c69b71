/*
 * A ViewPager whose swipe paging can be switched off. When scanScroll is false it neither
 * intercepts nor handles touches, while setCurrentItem still changes pages from code.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.view;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
    protected NoScrollViewPager() {
        super(null);
    }


    /**         * 是否具有滑动的能力         *          */
    private boolean scanScroll ;
    /**
     * scanScroll defaults to false, so swiping stays off until this is called with true.
     */
    public void setScanScroll(boolean isCan){         scanScroll = isCan;     }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets touches go on to the children; in onTouchEvent, it leaves them
        // unconsumed.
        if (!scanScroll) return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scanScroll) return false;
        return super.onTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }
}
