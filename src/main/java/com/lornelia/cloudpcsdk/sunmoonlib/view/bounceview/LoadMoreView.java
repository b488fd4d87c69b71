/*
 * A footer that triggers load-more in two ways. As the bottom OnPullListener of a BounceLayout, it
 * fires when an upward pull of more than 5 dp is released. As the OnScrollBottomListener of
 * BounceScrollListener, it fires when the list settles on its last item. loading blocks a second
 * request until stopLoadMore, and pulling with pendingStop defers that stop until the finger
 * lifts. setBounceLayout wires both sources; scrollListener must be assigned before it is called.
 * Text changes only when the single footer is a TextView tagged "Z#LoadMoreView".
 */
package com.lornelia.cloudpcsdk.sunmoonlib.view.bounceview;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 负责加载更多的底部视图
 */
public class LoadMoreView extends FrameLayout implements BounceLayout.OnPullListener,
        BounceScrollListener.OnScrollBottomListener {

    BounceLayout bounceLayout;
    BounceScrollListener scrollListener;
    View footerView;
    OnLoadMoreListener loadMoreListener;
    /**
     * Pull accumulated in the current gesture. Each release resets it.
     */
    int pullDistance;

    boolean loading;
    boolean readyToLoad;
    boolean pendingStop;
    boolean pulling;
    /**
     * False blocks both triggers. Only stopLoadMore with a non-null argument changes it.
     */
    boolean hasMore;

    protected LoadMoreView() {
        super(null);
    }

    @Override
    public int onPull(int offset) {
        Log.i("Z#LoadMoreView", "onPull: " + hasMore + loading + pendingStop);
        pulling = true;
        // Distance counts only while a load may start. Example: with density 2, dpToPx(5) is 10,
        // and steps of 4, 4, 4 sum to 12, so the third step marks it ready and shows the release
        // text once.
        if (hasMore && !loading) {
            pullDistance += offset;
            if (pullDistance > dpToPx(5)) {
                // 拉动距离足够时标记为待加载, 见 #onRelease 的处理
                if (!readyToLoad) {
                    showReleaseText();
                }
                readyToLoad = true;
            }
        }
        // Returns 0, so BounceLayout still moves the child by the full damped step.
        return 0;
    }

    @Override
    public void onRelease() {
        Log.i("Z#LoadMoreView", "onRelease: " + hasMore + loading + pendingStop);
        pulling = false;
        // A stop requested mid-gesture is applied before the load check. Clearing readyToLoad
        // keeps a leftover ready flag from starting the finished load again on this release.
        if (pendingStop) {
            pendingStop = false;
            readyToLoad = false;
            loading = false;
        }

        // The listener receives this view so it can call stopLoadMore when done.
        if (readyToLoad && !loading) {
            loading = true;
            showLoadingText();
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(this);
            }
        }
        pullDistance = 0;
    }

    protected void onStopLoading(Boolean success) {
        Log.i("Z#LoadMoreView", "onStopLoading: ");
        if (footerView != null && "Z#LoadMoreView".equals(footerView.getTag())) {
            ((TextView) footerView).setText(success == null ? "加载失败" : !success ? "没有更多数据" : "");
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only one footer is kept. A newly added view replaces the previous one.
        removeAllViews();
        footerView = child;
        super.addView(child, index, params);
    }

    protected int dpToPx(int dp) {
        // Adding 0.5 rounds positive values to the nearest pixel, for example density 2.75 × 5 =
        // 13.75 becomes 14.
        return (int)(getContext().getResources().getDisplayMetrics().density * dp + 0.5);
    }

    protected void showReleaseText() {
        if (footerView != null && "Z#LoadMoreView".equals(footerView.getTag())) {
            ((TextView) footerView).setText("释放加载更多");
        }
    }

    /**
     * 结束加载更多
     * @param success  null显示“加载失败”，false显示“没有更多数据”，其它情况显示空。
     */
    public void stopLoadMore(Boolean success) {
        Log.i("Z#LoadMoreView", "stopLoadMore: " + pulling + loading + pendingStop);
        // With a finger down the reset waits for onRelease, while text and hasMore are updated at
        // once. null keeps hasMore unchanged and false stops further loads.
        if (!pulling) {
            readyToLoad = false;
            loading = false;
        } else {
            pendingStop = true;
        }
        onStopLoading(success);
        if (success != null) {
            hasMore = success;
        }
    }

    protected void showLoadingText() {
        if (footerView != null && "Z#LoadMoreView".equals(footerView.getTag())) {
            ((TextView) footerView).setText("正在加载数据...");
        }
    }

    @Override
    public void onScrollBottom() {
        Log.i("Z#LoadMoreView", "onScrollBottom: " + hasMore + loading);
        // Same guard as the pull path, but without needing a ready pull.
        if (hasMore && !loading) {
            loading = true;
            showLoadingText();
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(this);
            }
        }
    }

    /**
     * 关联BounceLayout
     */
    public void setBounceLayout(BounceLayout bounceLayout) {
        this.bounceLayout = bounceLayout;
        // Needs scrollListener already set. A null host view leaves the scroll listener attached
        // to nothing.
        scrollListener.setHostView(bounceLayout.getHostView());
        bounceLayout.setOnPullBottomListener(this);
    }

    /**
     * 设置加载更多回调
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface OnLoadMoreListener {
        /**
         * 当pull到达状态或者列表滚动到底部时会回调该函数
         */
        void onLoadMore(LoadMoreView loadMoreView);
    }

}
