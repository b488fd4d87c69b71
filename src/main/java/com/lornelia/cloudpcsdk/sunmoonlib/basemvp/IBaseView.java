/*
 * Minimal view contract presenters use: a Context and a toast.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.basemvp;

import android.content.Context;

/**
 * View的通用接口
 */
public interface IBaseView {
    Context getContext();

    void showToast(String tag);
}
