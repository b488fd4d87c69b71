/*
 * Shows an insufficient-balance prompt. Its confirm button sends the recharge broadcast through
 * the dialog's context and closes the dialog, while cancel only closes it.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

public class RechargeDialog extends PromptDialog {
    public RechargeDialog(Context context) {
        super(context);
    }

    /**
     * 余额不足提醒框
     */
    public void showRemindTheRechargeDialog(String msg){
        // Null or empty text falls back to the recharge tip string.
        if (TextUtils.isEmpty(msg)) {
            msg = getContext().getResources().getString(R.string.dl_tip_to_recharge);
        }
        setContentText(msg);
        showCancelButton(true);
        show();
        changePromptType(3);
        setConfirmListener(new OnPromptClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                // The broadcast carries only this action, with no extras, and is sent before the
                // dialog closes.
                Intent intent = new Intent("AppReceiver_Action_ReCharge");
                getContext().sendBroadcast(intent);
                dismissWithAnimation();
            }
        });
        setCancelClickListener(new OnPromptClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                dismissWithAnimation();
            }
        });
    }
}
