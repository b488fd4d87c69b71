package com.lornelia.base;

import android.view.View;

/**
 * What a screen offers its presenter: toasts, the loading / error overlays and a loading dialog.
 */
public interface BaseView {

    void showToast(String msg);

    void showNetError(String msg, View.OnClickListener onClickListener);

    void showError(String msg, View.OnClickListener onClickListener);

    void showloading(String msg);

    void hideloading();

    void showLoadingDialog(String msg);

    void hideLoadingDialog();
}
