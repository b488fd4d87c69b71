/*
 * Follows a ViewPager by registering itself as the pager's page-change listener and redrawing on
 * each callback. The page count is taken from the adapter when the pager is attached. onMeasure
 * and onDraw use the same row width: count dots of diameter 2·radius, with one spacing gap between
 * each pair of neighbours. onDraw centres that row horizontally. In SLIDE mode the selected
 * position has a fractional offset, so mid-swipe the selected dot is drawn between two unselected
 * ones.
 */
package com.lornelia.gamestream.core.widget.pageindicatorview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.lornelia.gamestream.core.widget.pageindicatorview.animation.type.AnimationType;

/**
 * A row of dots, one per page of the ViewPager it follows; the dot of the current page is drawn in the selected
 * colour (sliding between dots while the pager is swiped when the animation type is SLIDE).
 */
public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 3 dp. The spacing below is 10 dp, measured between the edges of neighbouring dots, not their
     * centres.
     */
    private final float radius;
    private final float spacing;
    private ViewPager viewPager;
    private AnimationType animationType = AnimationType.NONE;
    private int count;
    private int selected;
    /**
     * Fraction from 0 to 1 of the way towards the next page. Only set and used in SLIDE mode.
     */
    private float offset;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 10 * density;
        unselectedPaint.setColor(Color.parseColor("#80FFFFFF"));
        selectedPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager pager) {
        // Detaching first stops the old pager from still moving this indicator.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            // The count is read only here, so the indicator shows a later change to the adapter's
            // page count only after setViewPager is called again.
            count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            selected = pager.getCurrentItem();
        }
        // Layout is requested because the measured width depends on count.
        requestLayout();
        invalidate();
    }

    public void setAnimationType(AnimationType type) {
        animationType = type == null ? AnimationType.NONE : type;
    }

    public int getSelection() {
        return selected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 4 dots at density 2 gives radius 6 and spacing 20, so 4·12 + 3·20 = 108 px plus
        // padding. The max() keeps zero dots at zero width.
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float step = 2 * radius + spacing;
        // Centre of the first dot: the left edge of the centred row plus one radius.
        float start = (getWidth() - (count * 2 * radius + Math.max(0, count - 1) * spacing)) / 2f + radius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * step, y, radius, unselectedPaint);
        }
        if (count > 0) {
            // Example: selected 1 with offset 0.5 draws the dot halfway between the second and
            // third dots.
            float position = selected + (animationType == AnimationType.SLIDE ? offset : 0);
            canvas.drawCircle(start + position * step, y, radius, selectedPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // In NONE mode scroll callbacks are ignored, and the dot moves only on onPageSelected.
        if (animationType == AnimationType.SLIDE) {
            selected = position;
            offset = positionOffset;
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        // Resetting the offset keeps a SLIDE dot from being left part-way between two pages.
        offset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
