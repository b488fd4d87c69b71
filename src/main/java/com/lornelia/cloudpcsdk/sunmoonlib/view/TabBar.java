/*
 * A bar of TabBarItem buttons kept in step with an optional ViewPager. On a measure pass with
 * needsWidthFix set, it gives wrap-content children equal weight, collects every TabBarItem in the
 * subtree, tags each with its index and checks the one for the pager's current page. A click
 * checks that tab, switches the pager and notifies the listener. A page change in the pager checks
 * the matching tab. onDraw can add top and bottom border lines.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class TabBar extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;

    private OnTabClickedListener onTabClickedListener;

    /**
     * Bit flags: 2 draws a top line and 4 draws a bottom line, each borderWidth pixels thick.
     */
    private int borderEdges;
    private float borderWidth;
    private Paint borderPaint;
    /**
     * When true, the next onMeasure runs the one-time width fix and tab collection, then clears
     * it.
     */
    private boolean needsWidthFix;

    /**
     * A tab's index in this list is also its tag and the page position it stands for.
     */
    private ArrayList<TabBarItem> tabItems = new ArrayList<TabBarItem>();

    /**
     * Checks exactly the item at position and unchecks all others; an out-of-range position
     * unchecks every item.
     */
    private void checkItem(int position) {

        for (int index = 0; index < tabItems.size(); index++) {
            TabBarItem tabItem = tabItems.get(index);
            if (index == position) {
                tabItem.setChecked(true);
            } else {
                tabItem.setChecked(false);
            }
        }
    }

    private void collectTabItems(ViewGroup parent) {
        for (int index = 0; index < parent.getChildCount(); index++) {
            View childView = parent.getChildAt(index);
            if (childView instanceof ViewGroup) {
                // The search is depth-first in child order. For example, two tabs inside a row
                // followed by one directly in the bar get 0, 1 and 2.
                collectTabItems((ViewGroup) childView);
            } else if (childView instanceof TabBarItem) {
                TabBarItem tabItem = (TabBarItem) childView;

                // The tag is read before the add, so it equals the tab's index in tabItems.
                tabItem.setTag(tabItems.size());
                tabItem.setOnClickListener(this);

                tabItems.add(tabItem);
            }
        }
    }

    public void onClick(View view) {

        // The tag is the Integer index set in collectTabItems.
        int position = (Integer) view.getTag();

        checkItem(position);

        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }

        if (onTabClickedListener != null) {
            onTabClickedListener.onTabClicked(position);
        }
    }

    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // top border
        if ((borderEdges & 2) == 2) {
            canvas.drawRect(0.0f, 0.0f, getWidth(), borderWidth, borderPaint);
        }

        // bottom border
        if ((borderEdges & 4) == 4) {
            canvas.drawRect(0.0f, getHeight() - borderWidth, getWidth(), getHeight(), borderPaint);
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (needsWidthFix == true) {
            needsWidthFix = false;

            // Only direct children change: width 0 with weight 1 makes every wrap-content child
            // take an equal share of the bar's width.
            for (int index = 0; index < getChildCount(); index++) {
                View childView = getChildAt(index);
                LayoutParams layoutParams = (LayoutParams) childView.getLayoutParams();
                if (layoutParams.width == LayoutParams.WRAP_CONTENT) {
                    layoutParams.width = 0;
                    layoutParams.weight = 1.0f;
                }
            }

            collectTabItems(this);
            if (viewPager != null) {
                // Syncs the initial checked state with the page the pager already shows.
                checkItem(viewPager.getCurrentItem());
            }
        }
    }

    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    public void onPageSelected(int position) {
        checkItem(position);
    }

    public void onPageScrollStateChanged(int state) {

    }

    public void setOnTabClickedListener(OnTabClickedListener listener) {
        onTabClickedListener = listener;
    }

    public void setupWithViewPager(ViewPager viewPager) {

        if (viewPager != null) {
            this.viewPager = viewPager;
            // Registering as a page-change listener lets swipes in the pager update the checked
            // tab through onPageSelected.
            viewPager.addOnPageChangeListener(this);
        }
    }

    protected TabBar() {
        super(null);
    }

    public interface OnTabClickedListener {

        public void onTabClicked(int position);
    }
}
