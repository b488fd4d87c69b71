/*
 * Sets a view's height through its layout params; a null view is ignored.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * View尺寸工具类
 */
public class ViewSizes {

    public static void setHeight(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view without params gets match_parent width with the given height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        // setLayoutParams is called even after editing the existing params, so the view requests a
        // new layout.
        view.setLayoutParams(params);
    }
}
