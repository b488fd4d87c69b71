/*
 * Stand-in for the SmartRefreshLayout library's layout (no registry serves it), under the library's
 * names: it holds one content view; pulling the content down (when it is scrolled to its top)
 * past a threshold shows a "Refreshing…" header and calls the listener set with setOnRefreshListener;
 * finishRefresh() and finishLoadMore() end the refresh; setRefreshContent(View) replaces the content
 * (e.g. by an empty view).
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    /**
     * A fixed text line, where the library shows a header that the app can replace and that moves
     * with the pull.
     */
    private final TextView header;
    private final int touchSlop;
    private final float threshold;
    private View content;
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private float downY;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setText("Refreshing…");
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
        }
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) threshold, Gravity.TOP));
    }

    /** Sets the refresh listener. */
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Replaces the content view. */
    public SmartRefreshLayout setRefreshContent(View view) {
        if (view == content) {
            return this;
        }
        if (content != null) {
            removeView(content);
        }
        content = view;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    /** Ends the refresh. */
    public SmartRefreshLayout finishRefresh() {
        refreshing = false;
        // The header disappears at once; the library slides it away with an animation.
        header.setVisibility(GONE);
        return this;
    }

    /** Ends a load-more (this layout loads more only by refreshing, so it ends the refresh). */
    public SmartRefreshLayout finishLoadMore() {
        return finishRefresh();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private boolean contentAtTop() {
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && ev.getY() - downY > touchSlop && contentAtTop()) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float pull = Math.max(0, ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (content != null) {
                    content.setTranslationY(pull);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (content != null) {
                    // The content springs back on release even when a refresh starts, whereas the
                    // library holds it below its header until the refresh ends.
                    content.setTranslationY(0);
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pull >= threshold && !refreshing) {
                    refreshing = true;
                    header.setVisibility(VISIBLE);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
