/*
 * Stand-in for the SmartRefreshLayout library's refresh-layout interface (no registry serves it),
 * under the library's name; handed to the refresh listener.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
