/*
 * A header that acts as the top OnPullListener of a BounceLayout. It grows its own layout height
 * by each pull step and reports that step as consumed, so the header, not the child, moves.
 * refreshState goes from 0 to 1 on the first pull. It goes from 1 to 2 when released with more
 * than the header's height showing, which calls onRefreshing and OnRefreshListener. stopRefresh
 * moves it from 2 to 3 and, after refreshDelay, calls animateHeight back to the top padding.
 * onPull cancels the animator so the finger always wins. Subclasses override onPullProgress,
 * onRefreshing and onLoadResult. The defaults only set text on a TextView header tagged
 * "Z#RefreshView".
 */
package com.lornelia.cloudpcsdk.sunmoonlib.view.bounceview;

import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 负责刷新的顶部视图
 */
public class RefreshView extends FrameLayout implements BounceLayout.OnPullListener {

    BounceLayout bounceLayout;
    View headerView;
    OnRefreshListener refreshListener;
    long refreshDelay; // 正在刷新状态的保留时长，单位ms

    boolean pulling;       // 是否正在拖动
    boolean delayElapsed;  // 保留时长是否已过
    int refreshState;  // 初始状态-0, 正在拖动-1, 正在刷新-2, 结束状态-3
    ValueAnimator animator;

    protected RefreshView() {
        super(null);
        animator = new ValueAnimator();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight((Integer) animation.getAnimatedValue());
            }
        });
    }

    @Override
    public int onPull(int offset) {
        pulling = true;
        cancelAnimation();
        // Offset 0 is BounceLayout's touch-down signal. The animation is cancelled and nothing is
        // consumed.
        if (offset == 0) {
            if (refreshState == 3 && delayElapsed) {
                refreshState = 0;
            }
            return 0;
        }

        int top = getPaddingTop();
        int headerHeight = headerView.getHeight();
        int currentHeight = getHeight();
        // 计算最小位置
        int minHeight = top + (refreshState == 2 ? headerHeight : 0);
        // 高度不得小于最小位置
        if (currentHeight + offset < minHeight) {
            // Example: padding 0, header 120, refreshing, height 150, offset -50 is clamped to
            // -30. The height becomes 120, and BounceLayout moves the child by the remaining -20.
            offset = minHeight - currentHeight;
        }
        // Needs layout params already assigned; setHeight writes into them.
        setHeight(getHeight() + offset);
        if (refreshState == 0) {
            refreshState = 1;
        }

        // Progress uses the height before this step. With padding 0 and header 100, a height of 60
        // gives 0.6. Anything past the header gives 1.0, and a zero-height header gives 0.
        // Progress is only reported while dragging in state 1.
        if (refreshState == 1) {
            int height = currentHeight - top;
            float progress = height <= headerHeight ? (headerHeight > 0 ? height / (1.0f * headerHeight) : 0) : 1.0f;
            onPullProgress(offset, progress);
        }

        // Returning the applied offset tells BounceLayout to move the child only by whatever was
        // clamped off.
        return offset;
    }

    @Override
    public void onRelease() {
        pulling = false;
        int top = getPaddingTop();
        int headerHeight = headerView.getHeight();
        int height = getHeight() - top;  // 当前处于下拉状态的高度

        // 处于下拉状态，且长度已经过头，触发刷新动作
        if (refreshState == 1 && height > headerHeight) {
            refreshState = 2;
            onRefreshing();
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        }

        // 处于刷新状态时回弹至头部高度，否则回弹至顶部内边距
        int targetHeight = top + (refreshState == 2 ? headerHeight : 0);
        // A refreshing header stays fully shown. In states 1 or 3 it collapses to the top padding,
        // and state 1 stays 1 after the release.
        animateHeight(targetHeight);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        removeAllViews();
        headerView = child;
        super.addView(child, index, params);
        // Pinning the header to the bottom reveals it from its bottom edge as the height grows.
        setGravity(Gravity.BOTTOM);
    }

    /**
     * 取消动画
     */
    protected final void cancelAnimation() {
        if (animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * 以动画设置View高度
     */
    protected final void animateHeight(int height) {
        animator.setIntValues(getHeight(), height);
        animator.start();
    }

    /**
     * 停止刷新
     */
    public void stopRefresh(boolean success) {
        // Only a refreshing view schedules the collapse; otherwise only the result look changes.
        // If the finger is down when the delay ends the collapse is skipped, and the next release
        // collapses it instead because the state is then 3.
        if (refreshState == 2) {
            refreshState = 3;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayElapsed = true;
                    if (!pulling) {    // 如果正在拉动，则放弃本次回弹操作
                        int top = getPaddingTop();
                        animateHeight(top);
                    }
                }
            }, refreshDelay);
            delayElapsed = false;
        }
        onLoadResult(success);
    }

    protected void onRefreshing() {
        if (headerView != null && "Z#RefreshView".equals(headerView.getTag())) {
            ((TextView) headerView).setText("正在刷新...");
        }
    }

    protected void onPullProgress(int offset, float percent) {
        if (headerView != null && "Z#RefreshView".equals(headerView.getTag())) {
            ((TextView) headerView).setText(percent < 1.0f ? "下拉刷新" : "释放立即刷新");
        }
    }

    protected void onLoadResult(boolean success) {
        if (headerView != null && "Z#RefreshView".equals(headerView.getTag())) {
            ((TextView) headerView).setText(success ? "加载成功" : "加载失败");
        }
    }

    public int getRefreshState() {
        return refreshState;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with unspecified height, so the header keeps its natural height
        // even while this view is shorter.
        measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Heights written by setHeight reach measuring here. A zero, match or wrap layout height
        // falls back to the top padding.
        int height = (getLayoutParams() != null && getLayoutParams().height > 0) ? getLayoutParams().height : getPaddingTop();
        setMeasuredDimension(width, height);
    }

    /**
     * 关联BounceLayout
     */
    public void setBounceLayout(BounceLayout bounceLayout) {
        this.bounceLayout = bounceLayout;
        bounceLayout.setOnPullTopListener(this);
    }

    protected final void setGravity(int gravity) {
        // The header's params must be FrameLayout.LayoutParams for this cast.
        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        lp.gravity = gravity;
        headerView.setLayoutParams(lp);
    }

    protected final void setHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
    }

    /**
     * 设置刷新回调
     */
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface OnRefreshListener {
        /**
         * 下拉超过头部高度后释放时回调
         */
        void onRefresh(RefreshView refreshView);
    }
}
