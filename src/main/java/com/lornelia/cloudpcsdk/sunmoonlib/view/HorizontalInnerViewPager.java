/*
 * A ViewPager for use inside another scrolling parent that decides, per gesture, whether the
 * parent may take touches. Mostly horizontal drags stay with the pager, and mostly vertical ones
 * are handed back to the parent.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.view;

import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class HorizontalInnerViewPager extends ViewPager {

    PointF downPoint = new PointF();
    PointF currentPoint = new PointF();


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // currentPoint is refreshed on every event, so the MOVE branch measures the distance from
        // the DOWN position.
        currentPoint.x = ev.getX();
        currentPoint.y = ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {//在down时表结父类及自身的拦截
            downPoint.x = ev.getX();
            downPoint.y = ev.getY();
            // At DOWN the parent is blocked because no direction is known yet.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (ev.getAction() ==  MotionEvent.ACTION_MOVE)
        {
            float gapY = currentPoint.y - downPoint.y;
            float gapX = currentPoint.x - downPoint.x;
            // For example, 30 px sideways and 10 px down keeps the parent blocked, while 5
            // sideways and 20 down releases it. A tie counts as vertical.
            if (Math.abs(gapX) > Math.abs(gapY))
            {
                getParent().requestDisallowInterceptTouchEvent(true);
                //不传事件
            }
            else
            {
                getParent().requestDisallowInterceptTouchEvent(false);
                //传事件
            }
        }
        return super.onTouchEvent(ev);
    }

    protected HorizontalInnerViewPager() {
        super(null);
    }
}
