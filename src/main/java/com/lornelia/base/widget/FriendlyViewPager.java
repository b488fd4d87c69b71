/*
 * A ViewPager whose touch interception can be switched off with a lock flag. While unlocked it
 * uses the normal ViewPager interception. If that throws an IllegalArgumentException, the error is
 * printed and the event is treated as not intercepted, so it passes on to child views.
 */
package com.lornelia.base.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * @描述: 可禁止事件拦截，并忽略拦截时抛出的{@link IllegalArgumentException}的自定义ViewPager
 */

public class FriendlyViewPager extends ViewPager {
    /**
     * 是否禁止事件拦截, 默认：false(可以拦截事件)
     */
    private boolean locked = false;

    public FriendlyViewPager(Context context) {
        super(context);
    }

    public FriendlyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @描述: 是否禁止事件拦截
     * @参数: []
     * @返回: boolean
     */

    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, the parent interception logic is never called and the method always
        // returns false.
        if (!locked) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                // 忽略拦截时抛出的异常，按不拦截处理
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * @描述: 是否禁止事件拦截
     * @参数: [locked true禁止，false允许]
     * @返回: void
     */

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

}
