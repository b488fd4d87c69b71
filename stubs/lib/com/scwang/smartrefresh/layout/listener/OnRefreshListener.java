/*
 * Stand-in for the SmartRefreshLayout library's refresh listener (no registry serves it), under the
 * library's names: onRefresh is called when the user pulls the content down far enough.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
