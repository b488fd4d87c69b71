/*
 * Stand-in for the SmartRefreshLayout library's refresh-layout interface (no registry serves it),
 * under the name the callers use; handed to the refresh listener.
 */
package com.scwang.smartrefresh.layout.a;

public interface h {
}
