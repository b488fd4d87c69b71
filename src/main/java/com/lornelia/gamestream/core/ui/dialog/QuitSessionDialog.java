/*
 * Runs the two-step exit from a streaming session. It first fetches a quit tip for the session,
 * then calls quitSessionApp, and on success broadcasts the ad URLs and finishes the host activity.
 * showQuitSessionDialog builds both listeners, copies the session fields from the GStreamApp,
 * shows a non-cancelable loading view and starts the tip request. The tip listener either asks the
 * user to confirm, when the server returns a message, or starts the quit call at once. The quit
 * listener ends either in an error view or in closing the activity, and cancel and dismiss abort
 * both requests by their listener tags.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.base.io.DLFailLog;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.api.SiteApi;
import com.lornelia.gamestream.core.api.listener.OnGetQuitSessionTipListener;
import com.lornelia.gamestream.core.api.listener.OnQuitSessionAppListener;
import com.lornelia.gamestream.core.io.sessionapp.QuitSessionAppRes;
import com.lornelia.gamestream.core.io.sessionapp.QuitSessionTipRes;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

/**
 * 说明：虚拟机退出会话的dialog
 */
public class QuitSessionDialog extends PromptDialog {

    private String cid;
    private String cType;
    private String userName;
    private String host;
    /**
     * Reported only when above zero, sent as a string title through postDelayTime.
     */
    private int delayTime;
    /**
     * Copied from the GStreamApp and sent as extras in the quit broadcast, along with adPicUrl.
     */
    private String adUrl;
    private String adPicUrl;

    private OnQuitSessionAppListener quitSessionAppListener;
    private OnGetQuitSessionTipListener quitSessionTipListener;
    /**
     * Kept so the dialog can send the quit broadcast and finish the screen after a successful
     * quit.
     */
    private Activity activity;

    public QuitSessionDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Must run before any request is sent, because both calls pass these listener fields. Each
     * showing gets new instances and therefore new cancel tags.
     */
    private void initListeners() {

        quitSessionTipListener = new OnGetQuitSessionTipListener() {
            @Override
            public void onQuitSessionTipFailed(DLFailLog failLog) {
                // Replaces the loading state with an error view that can be closed with back or
                // with confirm.
                setTitle(getContext().getResources().getString(R.string.dl_tip));
                String errorMsg = DLException.getException(getContext(), failLog.getThrowable()).getExceptionMsg();
                setContentText(errorMsg);
                setCancelable(true);
                changePromptType(3);
                setConfirmListener(new OnPromptClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dismissWithAnimation();
                    }
                });
            }

            @Override
            public void onQuitSessionTipSuccess(QuitSessionTipRes tipRes) {
                // The delay is reported once the tip call succeeds, before either branch starts
                // the quit call.
                if (tipRes.isSuccess()) {
                    //统计延迟时间
                    reportDelayTime();

                    String msg = tipRes.getMsg();
                    // A non-empty tip needs the user's consent: the quit call is sent only from a
                    // confirm click, and the cancel button stays available.
                    if (!TextUtils.isEmpty(msg)) {
                        setContentText(msg);
                        showCancelButton(true);
                        setConfirmListener(new OnPromptClickListener() {
                            @Override
                            public void onClick(PromptDialog sweetAlertDialog) {
                                dismissWithAnimation();
                            }
                        });
                        setConfirmListener(new OnPromptClickListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                // Confirm sends the quit request and shows the log-off text while
                                // the request runs.
                                SiteApi.getInstance().quitSessionApp(cid, cType, quitSessionAppListener);
                                setContentText(getContext().getResources().getString(R.string.dl_log_off));
                                changePromptType(5);
                            }
                        });
                        setCancelable(true);
                        changePromptType(0);
                    } else {
                        // With no tip text, the quit call starts immediately without another
                        // prompt.
                        setContentText(getContext().getResources().getString(R.string.dl_log_off));
                        SiteApi.getInstance().quitSessionApp(cid, cType, quitSessionAppListener);
                        changePromptType(5);
                    }
                } else {
                    // An unsuccessful tip response leaves the session running, and the dialog
                    // becomes cancelable so it can be closed.
                    setContentText(getContext().getResources().getString(R.string.dl_the_server_is_busy));
                    setCancelable(true);
                    changePromptType(3);
                }
            }
        };

        quitSessionAppListener = new OnQuitSessionAppListener() {
            @Override
            public void onQuitSessionAppFailed(DLFailLog failLog) {
                String errorMsg = DLException.getException(getContext(), failLog.getThrowable()).getExceptionMsg();
                showErrorMessage(errorMsg);
            }

            @Override
            public void onQuitSessionAppSuccess(QuitSessionAppRes res) {
                // A null or failed response shows the server's message, or the server-busy text
                // when the response is null or its message is empty.
                if (res == null || !res.isSuccess()) {
                    String errMsg = getContext().getResources().getString(R.string.dl_the_server_is_busy);
                    String msg = res == null || TextUtils.isEmpty(res.getMsg()) ? errMsg : res.getMsg();
                    showErrorMessage(msg);
                } else {
                    dismissWithAnimation();
                    // The broadcast and finish happen only while the activity is not already
                    // finishing.
                    if (!activity.isFinishing()) {
                        Intent intent = new Intent();
                        intent.setAction("com.lornelia.gamestream.KEY_GAMESTREAM_QUIT_SESSION");
                        intent.putExtra("com.lornelia.gamestream.KEY_GAMESTREAM_QUIT_SESSION_AD_CLICK_URL", adUrl);
                        intent.putExtra("com.lornelia.gamestream.KEY_GAMESTREAM_QUIT_SESSION_AD_IMG_URL", adPicUrl);
                        activity.sendBroadcast(intent);
                        activity.finish();
                    }
                }
            }
        };
    }

    //显示错误信息
    private void showErrorMessage(String errMsg) {
        // Falls back to the server-busy string for empty text. It hides the cancel button, so
        // confirm, which only closes the dialog, is the one button left.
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
     * Cancels each request by its listener's tag and nulls the field, so a repeat call does
     * nothing for that request.
     */
    private void cancelRequests() {
        if (quitSessionAppListener != null) {
            SiteApi.getInstance().cancelRequestByTag(quitSessionAppListener.toString());
            quitSessionAppListener = null;
        }

        if (quitSessionTipListener != null) {
            SiteApi.getInstance().cancelRequestByTag(quitSessionTipListener.toString());
            quitSessionTipListener = null;
        }
    }

    //上报延迟时间
    private void reportDelayTime() {
        // Skips zero or negative delays. For example, a delayTime of 120 is posted as the title
        // "120" with userName and host and a null listener.
        if (delayTime > 0) {
            String title = String.valueOf(delayTime);
            SiteApi.getInstance().postDelayTime(userName, host, title, null);
        }
    }

    @Override
    public void cancel() {
        cancelRequests();
        super.cancel();
    }

    @Override
    public void dismiss() {
        cancelRequests();
        super.dismiss();
    }

    /**
     * This method has no isShowing check, so each call rebuilds the listeners and sends a new tip
     * request.
     */
    public void showQuitSessionDialog(GStreamApp gStreamApp, int delayTime) {
        initListeners();
        cid = gStreamApp.getCid();
        cType = gStreamApp.getcType();
        userName = gStreamApp.getUserName();
        this.delayTime = delayTime;
        host = gStreamApp.getHost();
        adUrl = gStreamApp.getAdUrl();
        adPicUrl = gStreamApp.getAdPicUrl();
        setTitleText(getContext().getResources().getString(R.string.dl_tip));
        //默认显示loading，
        setContentText(getContext().getResources().getString(R.string.dl_loading));
        changePromptType(5);
        // Not cancelable while the tip loads; the later branches set it back to true.
        setCancelable(false);
        //获取提示会话信息
        SiteApi.getInstance().getQuitSessionTip(cid, cType, quitSessionTipListener);
        show();
    }
}
