/*
 * Title callbacks for gaining or losing selection, given its index and the title count.
 */
package com.lornelia.cloudpcsdk.tabindicatorlib.buildins.commonnavigator.base;

/**
 * 导航栏的一个标题 (实现者是 View)
 */
public interface PagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
