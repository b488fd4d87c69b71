/*
 * Shows a blocking notice that cannot be closed with back or an outside touch. Its confirm button
 * closes the dialog and finishes the activity passed to showStopUsingDialog.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

public class StopUsingDialog extends PromptDialog {


    public StopUsingDialog(Context context) {
        super(context);
    }

    public void showStopUsingDialog(final Activity activity, String msg) {
        // Null or empty text falls back to the stop-using string.
        setContentText(TextUtils.isEmpty(msg) ? getContext().getResources().getString(R.string.dl_tip_stop_using) : msg);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        show();

        setConfirmListener(new OnPromptClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                // Finishes the activity that was passed in, not the dialog's context, and does not
                // check isFinishing first.
                dismissWithAnimation();
                activity.finish();
            }
        });
    }

}
