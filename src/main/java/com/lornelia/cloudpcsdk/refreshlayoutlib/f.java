package com.lornelia.cloudpcsdk.refreshlayoutlib;

/**
 * 刷新监听: a(...) 在开始刷新时调用 (下拉松手或 TwinklingRefreshLayout.d())
 */
public abstract class f {
    public void a(TwinklingRefreshLayout refreshLayout) {
    }
}
