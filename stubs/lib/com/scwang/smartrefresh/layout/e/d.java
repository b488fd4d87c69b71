/*
 * Stand-in for the SmartRefreshLayout library's refresh listener (no registry serves it), under the
 * names the callers use: a_ is called when the user pulls the content down far enough.
 */
package com.scwang.smartrefresh.layout.e;

import com.scwang.smartrefresh.layout.a.h;

public interface d {
    void a_(h refreshLayout);
}
