/*
 * Shows a prompt about a discount period, sends the discountPeriod request once the user confirms,
 * and then reuses the same dialog to show loading and the result. showDiscountPeriodTipDialog must
 * run first because it builds the response listener, sets the prompt text and wires the confirm
 * button to the request. On a successful response the listener passes the server message to
 * OperateListener.onTip and closes the dialog. Otherwise it rewrites the content through
 * showTipContent. dismiss cancels the request tagged with the listener and then calls
 * OperateListener.onDismiss.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lornelia.base.io.DLFailLog;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.api.SiteApi;
import com.lornelia.gamestream.core.api.listener.OnDiscountPeriodListener;
import com.lornelia.gamestream.core.io.sessionapp.DiscountPeriodRes;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

/**
 * 优惠时段提示弹框，确认后发起 discountPeriod 请求
 *
 */

public class DiscountPeriodDialog extends PromptDialog {
    /**
     * Response callback for the pending request. Its toString() is the tag used to cancel the
     * request. It is null after cancelRequest until initListener runs again.
     */
    private OnDiscountPeriodListener discountListener;
    private OperateListener operateListener;

    public DiscountPeriodDialog(Context context) {
        super(context);
    }

    private void initListener() {
        discountListener = new OnDiscountPeriodListener() {
            @Override
            public void onDiscountPeriodSuccess(DiscountPeriodRes res) {
                // Undoes the setCancelable(false) set while loading, so the result can be closed
                // with back.
                setCancelable(true);
                if (res != null && res.isSuccess()) {
                    if (operateListener != null) {
                        operateListener.onTip(res.getMsg());
                    }
                    dismissWithAnimation();
                }else{
                    // A null response becomes an empty message with status -1, which
                    // showTipContent turns into the server-busy text with no extra button.
                    showTipContent(res == null? "" : res.getMsg(), res == null? -1 : res.getStatus());
                }
            }

            @Override
            public void onDiscountPeriodFailed(DLFailLog dlFailLog) {
                setCancelable(true);
                showCancelButton(false);
                String tip = DLException.getException(getContext(), dlFailLog.getThrowable()) .getExceptionMsg();
                showTipContent(tip, -1);
            }
        };
    }

    private void showTipContent(String content, int status){
        // Falls back to the server-busy string when the server sent no message.
        String tip = TextUtils.isEmpty(content)? getContext().getResources().getString(R.string.dl_the_server_is_busy) : content;
        showCancelButton(false);
        setContentText(tip);
        changePromptType(1);
        // Only status 101 gets a second button, which broadcasts the AppReceiver_Action_ReCharge
        // action and then closes the dialog.
        if(status == 101){
            showCancelButton(true);
            setCancelClickListener(new PromptDialog.OnPromptClickListener() {
                @Override
                public void onClick(PromptDialog sweetAlertDialog) {
                    Intent intent = new Intent("AppReceiver_Action_ReCharge");
                    getContext().sendBroadcast(intent);
                    dismissWithAnimation();
                }
            });
        }
        setConfirmListener(new PromptDialog.OnPromptClickListener() {
            @Override
            public void onClick(PromptDialog sweetAlertDialog) {
                dismissWithAnimation();
            }
        });
    }

    private void cancelRequest() {
        if (discountListener != null) {
            // Cancels by the listener's string tag and drops the reference, so a repeated dismiss
            // does not cancel again.
            SiteApi.getInstance().cancelRequestByTag(discountListener.toString());
            discountListener = null;
        }
    }


    @Override
    public void dismiss() {
        cancelRequest();
        super.dismiss();
        if (operateListener != null) {
            operateListener.onDismiss();
        }
    }

    public void setOnOperateListener(OperateListener oListener) {
        this.operateListener = oListener;
    }

    public void showDiscountPeriodTipDialog(String content, final String accountId, final int platformId) {
        // Rebuilds the listener on every call, since cancelRequest clears it on each dismiss.
        initListener();
        setTitleText(getContext().getResources().getString(R.string.dl_tip));
        setContentText(content);
        changePromptType(0);
        setCancelClickListener(new PromptDialog.OnPromptClickListener() {
            @Override
            public void onClick(PromptDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        });
        setConfirmListener(new OnPromptClickListener() {

            @Override
            public void onClick(PromptDialog sweetAlertDialog) {
                // Switches to prompt type 5 and blocks back-cancel while the request is in flight.
                // Both listener callbacks restore cancelability.
                changePromptType(5);
                setCancelable(false);
                setContentText(getContext().getResources().getString(R.string.dl_loading));
                SiteApi.getInstance().discountPeriod(accountId, platformId, discountListener);
            }
        });
        show();
        showCancelButton(true);
    }

    public interface OperateListener {
        void onDismiss();

        void onTip(String tip);
    }
}
