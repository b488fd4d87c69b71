/*
 * Shows a short toast only when there is a context and a non-empty message; showToast is the same
 * call under another name.
 */
package com.lornelia.cloudpcsdk.kf5lib.system.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 短提示
 */
public class ToastHelper {

    public static void show(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }
}
