/*
 * Static time gates for clicks, refreshes and network changes, each checked against
 * SystemClock.elapsedRealtime under the class lock.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils;

import android.os.SystemClock;

/**
 * 防止快速重复点击/刷新
 */
public class FastClickUtil {
    private static final long CLICK_INTERVAL = 500;
    private static final long REFRESH_INTERVAL = 3000;
    private static final long NET_CHANGED_INTERVAL = 3000;
    /**
     * Starting one interval in the past makes the first call return false, e.g. at now 0: 0 -
     * (-500) = 500, which is not below 500.
     */
    private static long lastClickTime = -CLICK_INTERVAL;
    private static long lastRefreshTime = -REFRESH_INTERVAL;
    private static long lastNetChangedTime = -NET_CHANGED_INTERVAL;

    /** 距上次点击不足500ms时返回true */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    /** 距上次刷新不足3s时返回true */
    public static synchronized boolean isFastRefresh() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastRefreshTime < REFRESH_INTERVAL) {
            return true;
        }
        // Unlike the other two gates, a rejected refresh leaves the time unchanged, so a refresh
        // passes again 3 s after the last accepted one.
        lastRefreshTime = now;
        return false;
    }

    /** 距上次网络变化不足3s时返回true */
    public static synchronized boolean isFastNetChanged() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastNetChangedTime < NET_CHANGED_INTERVAL;
        lastNetChangedTime = now;
        return fast;
    }
}
