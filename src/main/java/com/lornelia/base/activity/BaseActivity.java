/*
 * Gives every screen shared error and loading feedback on top of the view-switching base class.
 * Failures become toasts, and a reusable prompt dialog covers blocking waits. The BaseView
 * loading, error and network-error calls are routed to the base class's overlay helper. Creation
 * and destruction are also reported to ActivityMgr, so that bookkeeping stays tied to the
 * lifecycle.
 */
package com.lornelia.base.activity;

import android.os.Bundle;
import android.view.View;

import com.lornelia.base.ActivityMgr;
import com.lornelia.base.BaseView;
import com.lornelia.base.components.AppInfo;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;
import com.lornelia.gamestream.core.utils.ToastUtil;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public abstract class BaseActivity extends BaseAppCompatActivity implements BaseView {
    protected final String TAG = getClass().getSimpleName();

    /**
     * Maps a failure to a user-facing message by its type and shows it as a toast.
     * UnknownHostException and ConnectException share the network-error text, and a null throwable
     * falls through to the unknown-error text. For example, a SocketTimeoutException toasts the
     * time-out string, while an IllegalStateException in develop mode toasts the unknown-error
     * text with its message appended.
     */
    public void checkException(Throwable throwable) {
        String message;
        if (throwable instanceof UnknownHostException) {
            message = getString(R.string.dl_exception_msg_net_error);
        } else if (throwable instanceof JsonSyntaxException || throwable instanceof JsonParseException) {
            message = getString(R.string.dl_exception_msg_data_parsing_error);
        } else if (throwable instanceof SocketTimeoutException) {
            message = getString(R.string.dl_exception_msg_time_out);
        } else if (throwable instanceof ConnectException) {
            message = getString(R.string.dl_exception_msg_net_error);
        } else {
            //未知错误
            message = getString(R.string.dl_exception_msg_unknow_error);
            //开发模式下显示具体错误信息
            if (AppInfo.isDevelopMode() && throwable != null && throwable.getMessage() != null) {
                message += throwable.getMessage();
            }
        }
        showToast(message);
    }

    /**
     * Created lazily by showLoadingDialog and reused for every later call; it stays null until the
     * first one.
     */
    private PromptDialog mLoadingDialog;

    /**
     * 得到加载对话框
     *
     * @return
     */
    public PromptDialog getLoadingDialog() {
        return mLoadingDialog;
    }

    /**
     * 隐藏加载对话框
     */
    @Override
    public void hideLoadingDialog() {
        // Skipped while the activity is finishing, and a no-op if the dialog was never created.
        if (mLoadingDialog != null && !isFinishing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void hideloading() {
        // Restores the overlay target view through the base class and does not touch the prompt
        // dialog; the two loading indicators are separate.
        toggleShowLoading(false, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, by which point the base class has already set the
        // content view and built the overlay helper.
        ActivityMgr.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
        ActivityMgr.getInstance().finishActivity(getClass());
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 显示错误
     */
    @Override
    public void showError(String msg, View.OnClickListener onClickListener) {
        toggleShowError(true, msg, onClickListener);
    }

    /**
     * 显示等待对话框
     *
     * @param tip 提示文字
     */
    @Override
    public void showLoadingDialog(String tip) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new PromptDialog(this,
                    5);
        }
        // Text, type and cancel rule are reapplied on every call, so a reused dialog picks up the
        // new tip even if it is already on screen. show is only called when the dialog is not yet
        // showing and the activity is not finishing.
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setContentText(tip);
        mLoadingDialog.changePromptType(5);
        if (!mLoadingDialog.isShowing() && !isFinishing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * 显示网络错误
     */
    @Override
    public void showNetError(String msg, View.OnClickListener onClickListener) {
        toggleShowNetworkError(true, msg, onClickListener);
    }

    @Override
    public void showToast(final String msg) {
        ToastUtil.getInstance().show(msg);
    }

    @Override
    public void showloading(final String msg) {
        toggleShowLoading(true, msg);
    }

}
