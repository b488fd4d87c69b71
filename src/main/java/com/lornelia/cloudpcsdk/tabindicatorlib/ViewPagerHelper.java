/*
 * Adds a SimpleOnPageChangeListener to the pager, so the indicator receives only scroll and
 * selection callbacks and ignores scroll-state changes.
 */
package com.lornelia.cloudpcsdk.tabindicatorlib;

import android.support.v4.view.ViewPager;

/**
 * 把 ViewPager 的滑动/选中事件接到 MagicIndicator 上
 */
public class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        });
    }
}
