/*
 * Asks the user to confirm pay-by-volume consumption for a given cid and cType, sends the request
 * through SiteApi on confirm, and then reuses the same dialog to show a success or error message.
 * showToMindConsumptionDialog stores the ids and builds a fresh listener with initListener before
 * wiring the buttons, so the confirm click passes a listener that exists. The listener's callbacks
 * change the dialog in place by rewriting its text, buttons and prompt type. cancel and dismiss
 * both call cancelRequest, which aborts the pending call by the listener's tag and clears the
 * listener.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.lornelia.base.io.DLFailLog;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.api.SiteApi;
import com.lornelia.gamestream.core.api.listener.OnConsumptionByVolumeListener;
import com.lornelia.gamestream.core.io.sessionapp.ConsumptionByVolumeRes;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

/**
 * 说明：时长按量消费dialog
 */
public class ConsumptionReminderDialog extends PromptDialog {

    /**
     * Set by showToMindConsumptionDialog and read only when confirm is pressed, so a later call
     * replaces them.
     */
    private String cid;
    private String cType;

    /**
     * Also serves as the request tag: its toString() is what cancelRequest cancels. It is null
     * after a cancel or dismiss until initListener runs again.
     */
    private OnConsumptionByVolumeListener consumptionListener;

    public ConsumptionReminderDialog(Context context) {
        super(context);
    }

    /**
     * Creates a new listener on each call, so each showing gets its own request tag.
     */
    private void initListener() {

        consumptionListener = new OnConsumptionByVolumeListener() {
            @Override
            public void onConsumptionByVolumeFailed(DLFailLog failLog) {
                // Turns the failure's throwable into a readable message for the error view.
                String errorMsg = DLException.getException(getContext(), failLog.getThrowable()).getExceptionMsg();
                showErrorMessage(errorMsg);
            }

            @Override
            public void onConsumptionByVolumeSuccess(ConsumptionByVolumeRes res) {
                // A null response is shown as an error with the default server-busy text, because
                // showErrorMessage replaces null with that string.
                if (res == null) {
                    showErrorMessage(null);
                } else if (res.isSuccess()) {
                    // The server's message is used when present; an empty one falls back to the
                    // converted-consumption string. The cancel button is then hidden and confirm
                    // only closes the dialog.
                    setContentText(TextUtils.isEmpty(res.getMsg()) ? getContext().getResources().getString(R.string.dl_has_been_convert_consumption) : res.getMsg());
                    showCancelButton(false);
                    changePromptType(2);
                    setConfirmListener(new OnPromptClickListener() {
                        @Override
                        public void onClick(PromptDialog dialog) {
                            dismissWithAnimation();
                        }
                    });
                } else {
                    showErrorMessage(res.getMsg());
                }
            }
        };
    }

    //显示时长按量消费错误信息
    private void showErrorMessage(String errMsg) {
        // Null or empty text becomes the server-busy string. The confirm button is rebound so that
        // it only closes the dialog, replacing the binding that sent the request.
        String msg = TextUtils.isEmpty(errMsg) ? getContext().getResources().getString(R.string.dl_the_server_is_busy) : errMsg;
        setContentText(msg);
        setConfirmListener(new OnPromptClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                dismissWithAnimation();
            }
        });
        showCancelButton(false);
        changePromptType(1);
    }


    /**
     * Nulling the field means repeated cancel or dismiss calls send at most one cancel for this
     * listener.
     */
    private void cancelRequest() {
        if (consumptionListener != null) {
            SiteApi.getInstance().cancelRequestByTag(consumptionListener.toString());
            consumptionListener = null;
        }
    }

    @Override
    public void cancel() {
        // Runs before the superclass call so any pending request is dropped however the dialog is
        // closed.
        cancelRequest();
        super.cancel();
    }

    @Override
    public void dismiss() {
        cancelRequest();
        super.dismiss();
    }

    /**
     * 按量消费提醒框
     *
     * @param cid  虚拟机id
     * @param cType  虚拟机的ctype[若无ctype请传空值]
     * @param msg 提示文本，为空时显示默认文本
     */

    public void showToMindConsumptionDialog(String cid, String cType, String msg) {
        // Does nothing while the dialog is already showing, so a second call cannot reset the
        // state or swap the listener during a request.
        if (!isShowing()) {
            this.cid = cid;
            this.cType = cType;
            initListener();
            setTitleText(getContext().getString(R.string.dl_tip));
            setContentText(TextUtils.isEmpty(msg) ? getContext().getString(R.string.dl_tip_to_remind_consumption) : msg);
            show();
            showCancelButton(true);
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
                    // Uses the stored fields, not the method's parameters. setCancelable(false)
                    // then stops the user from closing the dialog until a callback replaces the
                    // loading view; after an error it stays non-cancelable and confirm is the way
                    // out.
                    SiteApi.getInstance().consumpionByVolume(ConsumptionReminderDialog.this.cid, ConsumptionReminderDialog.this.cType, consumptionListener);
                    setCancelable(false);
                    setContentText(getContext().getResources().getString(R.string.dl_loading));
                    changePromptType(5);
                }
            });
        }
    }
}
