/*
 * Converts pixels to sp by scaledDensity, rounding to nearest: 30px at scale 2 gives 15.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.util;

import android.content.Context;

/**
 * 尺寸换算工具类
 */
public class DisplayUtil {

    public static int px2sp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scale + 0.5f);
    }
}
