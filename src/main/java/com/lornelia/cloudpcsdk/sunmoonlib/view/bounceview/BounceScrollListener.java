/*
 * Watches a RecyclerView or ListView host and reports two things: onScrollBottom when scrolling
 * goes idle with the last item visible, and onHostScroll with the first laid-out child on every
 * scroll. For RecyclerView the visible range is cached in onScrolled and read in
 * onScrollStateChanged, so the bottom check relies on an earlier onScrolled. For ListView the view
 * is asked directly. setHostView attaches this object to the host.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.view.bounceview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 负责检测RecyclerView或ListView的滚动信息
 */
public class BounceScrollListener extends RecyclerView.OnScrollListener implements AbsListView.OnScrollListener {

    /**
     * lastVisible stays 0 until the first onScrolled. Layout managers other than linear or
     * staggered leave it unchanged.
     */
    int firstVisible, lastVisible;
    int[] staggeredPositions;
    View hostView;
    OnScrollBottomListener bottomListener;
    OnHostScrollListener hostListener;

    /**
     * Needs a non-empty array. The staggered buffer always holds one entry per span.
     */
    private int max(int[] data) {
        int max = data[0];
        for (int i = 1; i < data.length; i++) {
            if (data[i] > max) {
                max = data[i];
            }
        }
        return max;
    }

    private int min(int[] data) {
        int min = data[0];
        for (int i = 1; i < data.length; i++) {
            if (data[i] < min) {
                min = data[i];
            }
        }
        return min;
    }

    public void setHostView(View hostView) {
        this.hostView = hostView;
        // RecyclerView adds to its own listeners, while ListView's setter replaces any earlier
        // one. Other host types get nothing.
        if (hostView instanceof RecyclerView) {
            ((RecyclerView) hostView).addOnScrollListener(this);
        } else if (hostView instanceof ListView) {
            ((ListView) hostView).setOnScrollListener(this);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (hostListener != null && view.getChildCount() > 0) {
            View topChild = view.getChildAt(0);
            hostListener.onHostScroll(topChild);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Example: with 20 items, a cached lastVisible of 19 fires the callback. The adapter must
        // be non-null.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && bottomListener != null && lastVisible == recyclerView.getAdapter().getItemCount() - 1) {
            bottomListener.onScrollBottom();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Same idle-at-last-item rule, read straight from the ListView.
        if (scrollState == SCROLL_STATE_IDLE && bottomListener != null && view.getLastVisiblePosition() == view.getCount() - 1) {
            bottomListener.onScrollBottom();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
            firstVisible = lm.findFirstVisibleItemPosition();
            lastVisible = lm.findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sm = (StaggeredGridLayoutManager)layoutManager;
            // The buffer is reallocated only when the span count changes. It is filled with last
            // positions for max, then overwritten with first positions for min.
            if (staggeredPositions == null || staggeredPositions.length != sm.getSpanCount()) {
                staggeredPositions = new int[sm.getSpanCount()];
            }
            sm.findLastVisibleItemPositions(staggeredPositions);
            lastVisible = max(staggeredPositions);
            sm.findFirstVisibleItemPositions(staggeredPositions);
            firstVisible = min(staggeredPositions);
        }
        if (hostListener != null && recyclerView.getChildCount() > 0) {
            // Child 0 is the topmost laid-out item, used as the scroll reference.
            View topChild = recyclerView.getChildAt(0);
            hostListener.onHostScroll(topChild);
        }
    }

    public interface OnScrollBottomListener {
        /**
         * 当列表停止滚动且最后一项可见时回调该函数。
         */
        void onScrollBottom();
    }

    public interface OnHostScrollListener {
        void onHostScroll(View topChild);
    }
}
