/*
 * Wraps one child in a frame that can be dragged past its top or bottom edge and springs back when
 * released. dispatchTouchEvent watches every event and starts a pull after a mostly vertical move
 * larger than the touch slop, in a direction where the scrollable descendant (or else the child)
 * cannot scroll any further. During a pull the child gets one cancel event and is then moved with
 * offsetTopAndBottom, with more damping the further it is pulled. The optional top and bottom
 * OnPullListener objects may take part of each step. On up or cancel the animator slides the child
 * back to its recorded top. pullState, originalTop and originalBottom are shared by the touch
 * code, onLayout and the animator callbacks.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.view.bounceview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * 通用父容器，具备拉动回弹效果，支持任意子View类型
 */
public class BounceLayout extends FrameLayout {

    /**
     * The only direct child. addView sets it once and throws if a second view is added.
     */
    View child;
    /**
     * First scrollable descendant found depth-first when the child was added, or null. canScroll
     * asks it only while it is VISIBLE.
     */
    View hostView;
    OnPullListener topListener;
    OnPullListener bottomListener;

    boolean topEnabled = true;
    boolean bottomEnabled = true;

    float lastX, lastY; // 上次操作时的触摸坐标
    int activePointer;    // 当前操作手指索引
    int pullState = -1;   // -1: 无位移, 1: 正在下拉, 2: 正在上拉
    /**
     * -1 means no resting position is recorded. The first move of a pull sets it, and it is
     * cleared when the pull ends or when the bounce-back animation reaches it.
     */
    int originalTop = -1;
    int originalBottom;

    AnimatorHandler animatorHandler = new AnimatorHandler();
    /**
     * Runs for 300 ms and decelerates. Its int values run from the child's current top back to
     * originalTop, and AnimatorHandler both moves the child on each frame and resets the state at
     * the end.
     */
    ValueAnimator animator = new ValueAnimator();
    /**
     * Smallest single-step vertical motion, in pixels, that can start a pull.
     */
    int touchSlop;

    public BounceLayout(Context context) {
        this(context, null);
    }

    public BounceLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BounceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animatorHandler);
        animator.addListener(animatorHandler);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * 递归查找可滚动的View（RecyclerView、NestedScrollView、WebView、ScrollView、AbsListView）
     */
    private View findScrollableChild(View view) {
        // Classes are tested by name through isInstanceOf, so a class absent at runtime just fails
        // the test. A matching view is returned before its children are searched, and siblings are
        // tried in child order, so the first match depth-first wins.
        if (isInstanceOf(view, "android.support.v7.widget.RecyclerView")) {
            return view;
        } else if (isInstanceOf(view, "android.support.v4.widget.NestedScrollView")) {
            return view;
        } else if (isInstanceOf(view, "android.webkit.WebView")) {
            return view;
        } else if (isInstanceOf(view, "android.widget.ScrollView")) {
            return view;
        } else if (isInstanceOf(view, "android.widget.AbsListView")) {
            return view;
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View hostView = findScrollableChild(viewGroup.getChildAt(i));
                if (hostView != null) {
                    return hostView;
                }
            }
        }
        return null;
    }

    /**
     * 判断方向是否可滚动
     */
    private boolean canScroll(int direction) {
        // Direction -1 asks whether content can still scroll toward its top, and 1 toward its
        // bottom. A null or non-visible hostView falls back to asking the direct child.
        if (hostView != null && hostView.getVisibility() == VISIBLE) {
            return hostView.canScrollVertically(direction);
        } else {
            return child.canScrollVertically(direction);
        }
    }

    /**
     * Returns true when the object's runtime class is the named class or a subclass of it, and
     * false when the name cannot be loaded. object must be non-null because getClass is called on
     * it.
     */
    private static boolean isInstanceOf(Object object, String className) {
        try {
            return Class.forName(className).isAssignableFrom(object.getClass());
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (this.child != null) {
            throw new IllegalStateException("BounceLayout can host only one direct view");
        }
        super.addView(child, index, params);
        this.child = child;
        // The search runs only here, so a scrollable view inserted into the child later is never
        // found.
        this.hostView = findScrollableChild(child);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // On DOWN a running bounce-back is cancelled so the finger catches the child where
                // it is. onAnimationEnd resets the pull only when the value equals originalTop, so
                // the pull stays active and later moves continue from that spot. Each listener
                // then gets onPull(0) as a touch-began signal: RefreshView cancels its own
                // animation and LoadMoreView marks itself as pulling.
                activePointer = event.getActionIndex();
                lastX = event.getX(activePointer);
                lastY = event.getY(activePointer);
                if (animator.isRunning()) {
                    animator.cancel();
                }
                if (topListener != null) {
                    topListener.onPull(0);
                }
                if (bottomListener != null) {
                    bottomListener.onPull(0);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // The child is animated back only if a pull is active and a resting top was
                // recorded. onRelease always goes to both listeners, even without a pull, so
                // LoadMoreView can apply a deferred stop.
                if (pullState != -1 && originalTop != -1) {
                    animator.setIntValues(child.getTop(), originalTop);
                    animator.start();
                }

                if (topListener != null) {
                    topListener.onRelease();
                }
                if (bottomListener != null) {
                    bottomListener.onRelease();
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A new finger takes over tracking. Its position becomes the baseline so the next
                // delta does not jump.
                activePointer = event.getActionIndex();
                lastX = event.getX(activePointer);
                lastY = event.getY(activePointer);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                activePointer = -1;   // 这里我们忽略当前手指抬起，而不附属到其他手指上
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // After a pointer goes up, the next MOVE adopts the index from getActionIndex and
                // resets the baseline to its position, so that move yields dx = dy = 0.
                if (activePointer == -1) {
                    activePointer = event.getActionIndex();
                    lastX = event.getX(activePointer);
                    lastY = event.getY(activePointer);
                }
                float x = event.getX(activePointer);
                float y = event.getY(activePointer);
                // The deltas are measured from the previous event, not from DOWN, and the baseline
                // is updated on every move. The slop test therefore applies to one event's motion.
                float dx = x - lastX, dy = y - lastY;
                lastX = x;
                lastY = y;

                if (pullState == -1) {
                    // Example: dy = +20, dx = 5, touchSlop = 8, top enabled and canScroll(-1)
                    // false gives pullState 1. With dy = -20 and canScroll(1) false it would be 2
                    // instead.
                    if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > touchSlop) {
                        if (topEnabled && dy > 0 && !canScroll(-1)) {
                            // 下拉动作
                            pullState = 1;
                        }
                        if (bottomEnabled && dy < 0 && !canScroll(1)) {
                            // 上拉动作
                            pullState = 2;
                        }
                        if (pullState != -1) {
                            // 当位移状态被改变时，取消child的触摸事件
                            int oldAction = event.getAction();
                            // The event object is restored afterwards because it is still used
                            // below. While pullState is set, the final check skips
                            // super.dispatchTouchEvent, so the child gets nothing more after this
                            // cancel.
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            child.dispatchTouchEvent(event);
                            event.setAction(oldAction);
                        }
                    }
                }

                if (pullState != -1) {
                    // The resting bounds are captured once per pull. A pull that resumes during
                    // bounce-back reuses the bounds already stored.
                    if (originalTop == -1) {
                        originalTop = child.getTop();
                        originalBottom = child.getBottom();
                    }

                    int offset;
                    if (pullState == 1) {
                        // offset is how far the child sits from rest in the pull direction, and it
                        // is positive while pulled away.
                        offset = child.getTop() - originalTop;
                    } else {
                        offset = originalBottom - child.getBottom();
                    }
                    int height = child.getHeight();
                    // 位移越大，阻尼越大
                    int move;
                    // Example with height 1000: at offset 100 a dy of 30 moves the child 12, and
                    // at offset 600 it moves 6. Once offset reaches the height every step is
                    // zeroed, in either direction. The int cast drops fractions, so dy 2 at factor
                    // 0.4 gives 0.
                    if (offset < height * 0.25) {
                        move = (int) (dy * 0.4);
                    } else if (offset < height * 0.5) {
                        move = (int) (dy * 0.3);
                    } else if (offset < height * 0.75) {
                        move = (int) (dy * 0.2);
                    } else if (offset < height) {
                        move = (int) (dy * 0.1);
                    } else {
                        move = 0;
                    }

                    // move minus the consumed amount is what the child moves. A RefreshView on top
                    // returns the whole step, for example 12, so the child moves 0 while the
                    // header grows. The bottom listener sees -move so an upward pull arrives
                    // positive, and its return is negated back. LoadMoreView returns 0, so a move
                    // of -10 stays -10.
                    if (pullState == 1) {
                        if (topListener != null) {
                            move -= topListener.onPull(move);
                        }
                    } else if (bottomListener != null) {
                        move -= -bottomListener.onPull(-move);
                    }

                    child.offsetTopAndBottom(move);

                    // Pushed back past its rest edge, the pull ends.
                    if (pullState == 1 && child.getTop() < originalTop) {
                        pullState = -1;
                    }
                    if (pullState == 2 && child.getBottom() > originalBottom) {
                        pullState = -1;
                    }
                    if (pullState == -1) {
                        // 当位移状态被改变时，重置child的触摸事件
                        child.offsetTopAndBottom(originalTop - child.getTop());
                        originalTop = -1;
                        originalBottom = -1;
                        int oldAction = event.getAction();
                        event.setAction(MotionEvent.ACTION_DOWN);
                        child.dispatchTouchEvent(event);
                        event.setAction(oldAction);
                    }
                }
                break;
            }
        }

        // While a pull is active, events are reported handled without reaching the child.
        if (pullState != -1 || super.dispatchTouchEvent(event)) {
            return true;
        }
        return false;
    }

    /**
     * The scrollable descendant found at addView, or null. LoadMoreView.setBounceLayout reads it,
     * so the child must be added before that call.
     */
    public View getHostView() {
        return hostView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A relayout during a pull would move the child back to its FrameLayout position.
        // Re-laying it at its current bounds keeps the drag offset.
        if (pullState != -1) {
            // 锁定child位置
            child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        // When enabled, every event is claimed so the gesture keeps coming here even if no child
        // handles DOWN.
        return true;
    }

    /**
     * 设置底部拉动事件的监听
     */
    public void setOnPullBottomListener(OnPullListener listener) {
        this.bottomListener = listener;
    }

    /**
     * 设置顶部拉动事件的监听
     */
    public void setOnPullTopListener(OnPullListener listener) {
        this.topListener = listener;
    }

    /**
     * For both listeners a positive offset means pulling away from that edge, which is down for
     * the top listener and up for the bottom one.
     */
    public interface OnPullListener {
        /**
         * 拉动回调
         *
         * @param offset 本次拉动偏移
         * @return 返回实际消耗掉的偏移,范围[0-offset], 多余的偏移量将转给通用部分进行处理
         */
        int onPull(int offset);

        /**
         * 释放回调
         */
        void onRelease();
    }

    /**
     * Each frame moves the child by the difference between the animated top and its current top.
     * offsetTopAndBottom is relative, so this turns it into absolute positioning.
     */
    class AnimatorHandler implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int value = (int) animation.getAnimatedValue();
            int offset = value - child.getTop();
            child.offsetTopAndBottom(offset);
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // State is reset only when the animation actually reached originalTop. A cancelled run
            // ends early and keeps the pull alive.
            int value = (int) ((ValueAnimator) animation).getAnimatedValue();
            if (value == originalTop) {
                originalTop = -1;
                originalBottom = -1;
                pullState = -1;
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }
    }

}
