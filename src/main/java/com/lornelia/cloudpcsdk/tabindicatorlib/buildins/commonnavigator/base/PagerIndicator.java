/*
 * Indicator contract: receives the laid-out title views, then follows each page scroll position
 * and offset.
 */
package com.lornelia.cloudpcsdk.tabindicatorlib.buildins.commonnavigator.base;

import android.view.View;

import java.util.List;

/**
 * 导航栏的指示器: 按标题的位置和页面滑动画出当前页
 */
public interface PagerIndicator {

    void onTitlesLaidOut(List<View> titles);

    void onPageScrolled(int position, float positionOffset);
}
