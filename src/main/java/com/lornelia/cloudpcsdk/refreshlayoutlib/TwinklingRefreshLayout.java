/*
 * Pull-to-refresh container: a vertical LinearLayout whose header sits at index 0, 60dp high and
 * hidden until a refresh starts, and whose first other child is the scrolling content.
 * onInterceptTouchEvent takes over a downward drag only when the content is at its top and no
 * refresh is running. onTouchEvent then slides the content by half the finger travel and, on
 * release, starts a refresh once that reaches the header height. The refreshing flag is shared by
 * startRefresh, finishRefreshing and the touch code, so a drag cannot begin while a refresh is
 * running.
 */
package com.lornelia.cloudpcsdk.refreshlayoutlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新布局: 内容在顶部时下拉超过头部高度松手即开始刷新 (显示头部并回调 RefreshListenerAdapter.onRefresh),
 * startRefresh() 由代码开始刷新, finishRefreshing() 结束刷新
 */
public class TwinklingRefreshLayout extends LinearLayout {
    /**
     * Minimum travel in pixels before a move counts as a drag, so taps and small jitters still
     * reach the content.
     */
    private final int touchSlop;
    /**
     * 60dp in pixels (120 at density 2); it is also the release threshold, and twice it is the
     * drag limit.
     */
    private final int headerHeight;
    private View headerView;
    private RefreshListenerAdapter listener;
    private boolean refreshing;
    private boolean overScrollBottomShow = true;
    private boolean enableLoadmore = true;
    /**
     * Y of the last ACTION_DOWN, recorded in onInterceptTouchEvent; onTouchEvent measures each
     * move against it.
     */
    private float downY;
    /**
     * True once this layout has taken the gesture; returning it from onInterceptTouchEvent keeps
     * the rest of the stream here.
     */
    private boolean dragging;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setHeaderView(View header) {
        // A replaced header is removed first, so only one header ever sits at index 0.
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        // Visibility follows the current state, so a header set during a refresh shows at once.
        headerView.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setOverScrollBottomShow(boolean show) {
        overScrollBottomShow = show;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    /** 开始刷新 */
    public void startRefresh() {
        // Re-entry guard: a second call during a refresh does not call onRefresh again.
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (headerView != null) {
            headerView.setVisibility(VISIBLE);
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    /** 结束刷新 */
    public void finishRefreshing() {
        refreshing = false;
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
        View content = getContent();
        if (content != null) {
            // Puts the content back in place in case it was still shifted by a drag.
            content.setTranslationY(0);
        }
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            // The content is the first child that is not the header; with only the header present
            // this returns null.
            if (getChildAt(i) != headerView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && content != null
                && ev.getY() - downY > touchSlop && !content.canScrollVertically(-1)) {
            // Reached only when the finger has moved down past touchSlop, no refresh is running,
            // and canScrollVertically(-1) is false, meaning the content is at its top.
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        // With no content there is nothing to move, so the event is not consumed.
        if (content == null) {
            return false;
        }
        // Half the downward finger travel and never negative: 300px down gives 150, and dragging
        // up gives 0.
        float dy = Math.max(0, ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down keeps the following moves coming here when no child took the
                // touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The shift is capped at twice the header height, which is 240px at density 2.
                content.setTranslationY(Math.min(dy, headerHeight * 2));
                return true;
            case MotionEvent.ACTION_UP:
                content.setTranslationY(0);
                dragging = false;
                // dy must reach headerHeight, so the finger must travel at least two header
                // heights: 240px at density 2.
                if (dy >= headerHeight) {
                    startRefresh();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel snaps the content back without refreshing.
                content.setTranslationY(0);
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
