/*
 * Confirms and runs a system reset for a cid and cType. Confirm sends systemResetSession; success
 * closes the dialog and finishes the host activity, and failure shows an error that only closes
 * the dialog. showSystemReset stores the ids and builds a fresh listener before binding the
 * buttons, so the confirm click passes the listener built for this showing. cancel and dismiss
 * abort the pending request by the listener's tag and clear it.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.lornelia.base.io.DLFailLog;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.api.SiteApi;
import com.lornelia.gamestream.core.api.listener.OnSystemResetSessionListener;
import com.lornelia.gamestream.core.io.sessionapp.SystemResetSessionRes;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

/**
 * 说明：系统重置会话dialog
 */
public class SystemResetDialog extends PromptDialog {

    private Activity activity;
    private String cid;
    private String cType;

    /**
     * Its toString() is the tag that cancelRequest cancels. It is null after a cancel or dismiss
     * until initListener runs again.
     */
    private OnSystemResetSessionListener systemResetListener;

    public SystemResetDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void initListener() {

        systemResetListener = new OnSystemResetSessionListener() {

            @Override
            public void onSystemResetSessionFailed(DLFailLog failLog) {
                String errorMsg = DLException.getException(getContext(), failLog.getThrowable()).getExceptionMsg();
                showErrorMessage(errorMsg);
            }

            @Override
            public void onSystemResetSessionSuccess(SystemResetSessionRes res) {
                // A null or unsuccessful response shows the server's message, or the server-busy
                // text when none is given.
                if (res == null || !res.isSuccess()) {
                    String defaultMsg = getContext().getResources().getString(R.string.dl_the_server_is_busy);
                    String msg = res == null || TextUtils.isEmpty(res.getMsg()) ? defaultMsg : res.getMsg();
                    showErrorMessage(msg);
                } else {
                    // Success shows no further message. The dialog closes and the activity is
                    // finished unless it is already finishing.
                    dismissWithAnimation();
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        };
    }

    //显示系统重置错误信息
    private void showErrorMessage(String errMsg) {
        // Null or empty text becomes the server-busy string, and confirm is rebound so that it
        // only closes the dialog.
        String msg = TextUtils.isEmpty(errMsg) ? getContext().getResources().getString(R.string.dl_the_server_is_busy) : errMsg;
        showCancelButton(false);
        setContentText(msg);
        changePromptType(1);
        setConfirmListener(new OnPromptClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                dismissWithAnimation();
            }
        });
    }

    /**
     * Nulling the listener means a repeated cancel or dismiss sends at most one cancel for it.
     */
    private void cancelRequest() {
        if (systemResetListener != null) {
            SiteApi.getInstance().cancelRequestByTag(systemResetListener.toString());
            systemResetListener = null;
        }
    }

    @Override
    public void cancel() {
        cancelRequest();
        super.cancel();
    }

    @Override
    public void dismiss() {
        cancelRequest();
        super.dismiss();
    }

    /**
     * @param cid  虚拟机id
     * @param ctype 虚拟机的ctype[若无ctype请传空值]
     * @param msg  提示文本，为空时显示默认文本
     */
    public void showSystemReset(String cid, String ctype, String msg) {
        // There is no isShowing check, so each call replaces the ids and the listener.
        this.cid = cid;
        cType = ctype;
        initListener();
        setTitleText(getContext().getResources().getString(R.string.dl_tip));
        setCancelable(true);
        setContentText(TextUtils.isEmpty(msg) ? getContext().getResources().getString(R.string.dl_tip_system_reset_logout_could_pc) : msg);
        showCancelButton(true);
        show();
        changePromptType(0);
        setCancelClickListener(new OnPromptClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                dismissWithAnimation();
            }
        });
        setConfirmListener(new OnPromptClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                // Made non-cancelable before the request is sent, so the user cannot close the
                // dialog while it runs. After an error it stays non-cancelable, and confirm is the
                // way out.
                setCancelable(false);
                SiteApi.getInstance().systemResetSession(SystemResetDialog.this.cid, SystemResetDialog.this.cType, systemResetListener);
                setContentText(getContext().getResources().getString(R.string.dl_system_reseting));
                changePromptType(5);
            }
        });
    }
}
