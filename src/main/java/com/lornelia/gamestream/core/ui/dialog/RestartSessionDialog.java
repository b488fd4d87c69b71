/*
 * Confirms and performs a session restart for a cid and cType. Confirm sends restartSession;
 * success shows a message whose confirm finishes the host activity, and failure shows an error
 * that only closes the dialog. showRestartDialog stores the ids and the recordRestart flag and
 * builds a fresh listener before wiring the buttons. When recordRestart is set, finishing also
 * stores the restart time and increments a restart counter through SPController. cancel and
 * dismiss abort the pending request by the listener's tag.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.lornelia.base.db.SPController;
import com.lornelia.base.io.DLFailLog;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.api.SiteApi;
import com.lornelia.gamestream.core.api.listener.OnRestartSessionListener;
import com.lornelia.gamestream.core.io.sessionapp.RestartSessionRes;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

/**
 * 说明：重置会话dialog
 */
public class RestartSessionDialog extends PromptDialog {

    private Activity activity;
    private String cid;
    private String cType;
    /**
     * Decides whether finishAndRecordRestart writes the restart time and count to preferences.
     */
    private boolean recordRestart;

    /**
     * Its toString() is the tag that cancelRequest cancels. It is null after a cancel or dismiss
     * until initListener runs again.
     */
    private OnRestartSessionListener restartSessionListener;

    public RestartSessionDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void initListener() {

        restartSessionListener = new OnRestartSessionListener() {
            @Override
            public void onRestartSessionFailed(DLFailLog failLog) {
                String errorMsg = DLException.getException(getContext(), failLog.getThrowable()).getExceptionMsg();
                showErrorMessage(errorMsg);
            }

            @Override
            public void onRestartSessionSuccess(RestartSessionRes res) {
                // A null or unsuccessful response shows the server's message, or the server-busy
                // text when none is given.
                if (res == null || !res.isSuccess()) {
                    String defaultMsg = getContext().getResources().getString(R.string.dl_the_server_is_busy);
                    String msg = res == null || TextUtils.isEmpty(res.getMsg()) ? defaultMsg : res.getMsg();
                    showErrorMessage(msg);
                } else {
                    // Success stays non-cancelable and hides the cancel button, so the only way
                    // out is confirm, which finishes the activity.
                    setCancelable(false);
                    if (!TextUtils.isEmpty(res.getMsg())) {
                        setContentText(res.getMsg());
                    } else {
                        setContentText(getContext().getResources().getString(R.string.dl_restart_operate_tip));
                    }
                    showCancelButton(false);
                    changePromptType(2);
                    setConfirmListener(new OnPromptClickListener() {
                        @Override
                        public void onClick(PromptDialog dialog) {
                            finishAndRecordRestart();
                        }
                    });
                }
            }
        };
    }

    //显示重置错误信息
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
     * Dismisses first, then finishes the activity unless it is already finishing. The recording
     * step runs in either case.
     */
    private void finishAndRecordRestart() {
        dismissWithAnimation();
        if (!activity.isFinishing()) {
            activity.finish();
        }

        if (recordRestart) {
            // The time is stored as a millisecond string. The count defaults to 0, so the first
            // recorded restart stores 1 and each later one adds one.
            SPController.getInstance().setStringValue("key_last_restart_time", System.currentTimeMillis() + "");
            int counts = SPController.getInstance().getIntValue("key_restart_count", 0);
            SPController.getInstance().setIntValue("key_restart_count", ++counts);
        }
    }

    /**
     * Nulling the listener means a repeated cancel or dismiss sends at most one cancel for it.
     */
    private void cancelRequest() {
        if (restartSessionListener != null) {
            SiteApi.getInstance().cancelRequestByTag(restartSessionListener.toString());
            restartSessionListener = null;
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
     * @param cid          虚拟机id
     * @param ctype        虚拟机的ctype[若无ctype请传空值]
     * @param msg          提示文本，为空时显示默认文本
     * @param recordRestart 是否记录重置时间和次数
     */
    public void showRestartDialog(String cid, String ctype, String msg, boolean recordRestart) {
        // There is no isShowing check here, so each call overwrites the ids and the flag and
        // replaces the listener.
        this.cid = cid;
        this.cType = ctype;
        this.recordRestart = recordRestart;
        initListener();
        setTitleText(getContext().getResources().getString(R.string.dl_tip));
        if (TextUtils.isEmpty(msg)) {
            msg = getContext().getResources().getString(R.string.dl_tip_reset_could_pc);
        }
        setContentText(msg);
        show();
        showCancelButton(true);
        setCancelable(true);
        changePromptType(3);
        setCancelClickListener(new OnPromptClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                dismissWithAnimation();
            }
        });

        setConfirmListener(new OnPromptClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                // Locks the dialog and shows the resetting text until the listener rewrites the
                // view.
                SiteApi.getInstance().restartSession(RestartSessionDialog.this.cid, RestartSessionDialog.this.cType, restartSessionListener);
                setCancelable(false);
                setContentText(getContext().getResources().getString(R.string.dl_reseting));
                changePromptType(5);
            }
        });

    }
}
