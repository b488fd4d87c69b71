/*
 * Draws a bar under the current title and slides it toward the next title as the pager scrolls.
 * onTitlesLaidOut copies the title views. Each onPageScrolled interpolates the bar's left and
 * right edges between two titles and redraws. onDraw paints the stored edges at the view's bottom,
 * raised by yOffset.
 */
package com.lornelia.cloudpcsdk.tabindicatorlib.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.lornelia.cloudpcsdk.tabindicatorlib.buildins.commonnavigator.base.PagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 直线指示器: 在当前标题下画一条线, 随页面滑动移到下一个标题
 * mode 0: 线宽同标题宽; 1: 线宽同标题文字宽
 */
public class LinePagerIndicator extends View implements PagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<View> titles = new ArrayList<>();
    private int mode = MODE_MATCH_EDGE;
    private float yOffset;
    private final float lineHeight;
    private float lineLeft;
    private float lineRight;

    public LinePagerIndicator(Context context) {
        super(context);
        // 3 dp in pixels; at density 2.0 the bar is 6 px tall.
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setColors(Integer... colors) {
        if (colors.length > 0) {
            paint.setColor(colors[0]);
            invalidate();
        }
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    @Override
    public void onTitlesLaidOut(List<View> titleViews) {
        titles.clear();
        titles.addAll(titleViews);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        // Before onTitlesLaidOut the list is empty, so every scroll is ignored and the bar keeps
        // its zero-width edges.
        if (position < 0 || position >= titles.size()) {
            return;
        }
        View current = titles.get(position);
        // On the last title, next is the same view, so the bar stays put whatever the offset.
        View next = titles.get(Math.min(position + 1, titles.size() - 1));
        // Linear blend: lefts of 0 and 100 at offset 0.25 give 25.
        lineLeft = left(current) + (left(next) - left(current)) * positionOffset;
        lineRight = right(current) + (right(next) - right(current)) * positionOffset;
        invalidate();
    }

    private float contentInset(View title) {
        return mode == MODE_WRAP_CONTENT ? title.getPaddingLeft() : 0;
    }

    private float left(View title) {
        return title.getLeft() + contentInset(title);
    }

    private float right(View title) {
        return title.getRight() - (mode == MODE_WRAP_CONTENT ? title.getPaddingRight() : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Keeps the bar's top at or below 0: with height 10 and yOffset 20, bottom becomes
        // lineHeight.
        float bottom = Math.max(lineHeight, getHeight() - yOffset);
        canvas.drawRect(lineLeft, bottom - lineHeight, lineRight, bottom, paint);
    }
}
