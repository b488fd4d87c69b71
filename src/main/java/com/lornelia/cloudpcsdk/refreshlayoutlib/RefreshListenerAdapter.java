package com.lornelia.cloudpcsdk.refreshlayoutlib;

/**
 * 刷新监听: onRefresh(...) 在开始刷新时调用 (下拉松手或 TwinklingRefreshLayout.startRefresh())
 */
public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }
}
