/*
 * Lays out one title view per adapter item in a horizontally scrolling row, with the adapter's
 * indicator stacked over the titles in the same frame. setAdapter, and every later adapter change,
 * calls rebuild, which recreates the titles and indicator, clamps the selected index and reapplies
 * selected and deselected states. After each layout the indicator receives the titles' positions
 * and the stored page and offset. onPageScrolled feeds it live offsets, and onPageSelected marks
 * the new title and scrolls it toward the center.
 */
package com.lornelia.cloudpcsdk.tabindicatorlib.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lornelia.cloudpcsdk.tabindicatorlib.buildins.commonnavigator.base.NavigatorAdapter;
import com.lornelia.cloudpcsdk.tabindicatorlib.buildins.commonnavigator.base.PagerIndicator;
import com.lornelia.cloudpcsdk.tabindicatorlib.buildins.commonnavigator.base.PagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用导航栏: 一行可横向滚动的标题 (由 NavigatorAdapter 给出), 上面叠一个指示器
 */
public class CommonNavigator extends FrameLayout {
    private final HorizontalScrollView scrollView;
    private final FrameLayout content;
    private final LinearLayout titleContainer;
    /**
     * Holds only titles that are Views, so its indices match adapter positions only when every
     * title is a View.
     */
    private final List<View> titles = new ArrayList<>();
    private NavigatorAdapter adapter;
    private PagerIndicator indicator;
    /**
     * Last selected page; markSelected uses it, and onLayout passes it again to the indicator.
     */
    private int selectedIndex;
    private float scrollOffset;

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the content to full width when the titles are narrower than the
        // navigator.
        scrollView.setFillViewport(true);
        content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        content.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(NavigatorAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
            }
        });
        rebuild();
    }

    private void rebuild() {
        titleContainer.removeAllViews();
        titles.clear();
        if (indicator != null) {
            // The old indicator is removed before a new one is requested, so repeated rebuilds do
            // not stack indicators.
            content.removeView((View) indicator);
            indicator = null;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            PagerTitleView title = adapter.getTitleView(getContext(), i);
            // Titles that are not Views are skipped and get no selected state.
            if (title instanceof View) {
                titles.add((View) title);
                titleContainer.addView((View) title, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Keeps the selection inside the new count: with 5 titles and index 7 it becomes 4, and
        // with no titles it becomes 0.
        selectedIndex = Math.min(selectedIndex, Math.max(0, titles.size() - 1));
        scrollOffset = 0;
        markSelected();
        // Forces a layout so onLayout hands the new title positions to the indicator.
        requestLayout();
    }

    private void markSelected() {
        for (int i = 0; i < titles.size(); i++) {
            PagerTitleView title = (PagerTitleView) titles.get(i);
            if (i == selectedIndex) {
                title.onSelected(i, titles.size());
            } else {
                title.onDeselected(i, titles.size());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (indicator != null) {
            // Title positions and widths are only known after layout, so the indicator gets them
            // here.
            indicator.onTitlesLaidOut(titles);
            indicator.onPageScrolled(selectedIndex, scrollOffset);
        }
    }

    public void onPageScrolled(int position, float positionOffset) {
        // Stored so a later relayout redraws the indicator at the same offset.
        scrollOffset = positionOffset;
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset);
        }
    }

    public void onPageSelected(int position) {
        selectedIndex = position;
        markSelected();
        // A position beyond the built titles still updates the selection but scrolls nothing.
        if (position < titles.size()) {
            View title = titles.get(position);
            // Centers the title: with left 400, title width 100 and navigator width 300, the
            // scroll target is 400 - 100 = 300; smoothScrollTo clamps targets near either end.
            scrollView.smoothScrollTo(title.getLeft() - (getWidth() - title.getWidth()) / 2, 0);
        }
    }

}
