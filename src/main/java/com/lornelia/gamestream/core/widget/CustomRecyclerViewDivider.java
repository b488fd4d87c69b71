/*
 * Draws separators between RecyclerView items for vertical or horizontal lists and reserves space
 * for them. getItemOffsets adds dividerSize below each item (vertical) or to its right
 * (horizontal). onDraw then paints into that gap using the theme's listDivider drawable, a given
 * drawable, or a solid paint rectangle. The four-argument constructor keeps the theme drawable and
 * also creates the paint, so both are drawn into the same rectangle, with the paint on top.
 */
package com.lornelia.gamestream.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * description: RecyclerView的自定义divider
 */
public class CustomRecyclerViewDivider extends RecyclerView.ItemDecoration {

    /**
     * A one-element attribute array; index 0 of the obtained TypedArray reads the theme's
     * listDivider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private int orientation;
    private Paint dividerPaint;
    /**
     * Gap in pixels. With the theme drawable it stays 2 whatever the drawable's own size, and the
     * same value serves as height for vertical lists and width for horizontal ones.
     */
    private int dividerSize = 2;

    /**
     * 采用系统中自带的divider资源
     *
     * @param context 上下文
     * @param orientation 方向
     */
    public CustomRecyclerViewDivider(Context context, int orientation) {
        // Any value other than the two LinearLayoutManager constants throws IllegalAccessError.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalAccessError("Not Support orientation: " + orientation);
        }
        this.orientation = orientation;
        //获取系统中定义好的资源，作为divider
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        // The TypedArray is read before recycle, because it must not be used after being returned
        // to the pool.
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * 采用自定义divider资源
     *
     * @param context 上下文
     * @param orientation 方向
     * @param dividerResID 自定义divider资源
     */
    public CustomRecyclerViewDivider(Context context, int orientation, int dividerResID) {
        // Replaces the theme drawable and takes the gap from the new drawable's intrinsic height,
        // which is used for horizontal lists too.
        this(context, orientation);
        //获取自定义divider资源
        divider = ContextCompat.getDrawable(context, dividerResID);
        //获取divider的高度
        dividerSize = divider.getIntrinsicHeight();
    }

    /**
     * 采用自定义size和color，自己画divider
     *
     * @param context 上下文
     * @param orientation 方向
     * @param dividerSize divider高度
     * @param dividerColor divider颜色
     */
    public CustomRecyclerViewDivider(Context context, int orientation, int dividerSize, int dividerColor) {
        this(context, orientation);
        // The size is set after the chained constructor so it overrides the default of 2.
        this.dividerSize = dividerSize;
        //自己画divider
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //画完divider之后偏移dividerSize
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Every item, including the last, gets the gap, so a divider is also drawn after the
            // final item.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    /**
     * 绘制纵向divider
     *
     * @param c 画布
     * @param parent 父容器
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        //开始绘制位置
        final int left = parent.getPaddingLeft();
        //结束绘制位置
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();

        // The divider spans the list's width inside its horizontal padding, for each child
        // currently laid out.
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            //获取当前item的位置
            final View child = parent.getChildAt(i);
            // Starting below the child's bottom margin places the divider in the space reserved by
            // getItemOffsets, which lies outside the margins.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            //设置divider顶部绘制坐标
            final int top = child.getBottom() + params.bottomMargin;
            //设置divider底部绘制坐标
            final int bottom = top + dividerSize;
            //画divider
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            //自绘divider
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    /**
     * 绘制横向divider
     *
     * @param c 画布
     * @param parent 父容器
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Horizontal counterpart: the divider begins after the child's right margin and spans
            // the list's height inside its vertical padding.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }
}
