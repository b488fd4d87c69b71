/*
 * Shows a modal prompt dialog on an activity's UI thread and keeps every shown one in a shared
 * static list, so closeDialogs can dismiss them all at once. displayDialog builds a GSDialog and
 * posts it with runOnUiThread. run then creates the PromptDialog, registers it in the list and
 * shows it, and each closing button removes it from the list before dismissing it. Messages
 * containing "102" get a second button, and a confirm action that depends on a stored restart
 * count and reports through one static listener shared by all dialogs.
 */
package com.lornelia.gamestream.core.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.lornelia.base.db.SPController;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

import java.util.ArrayList;

public class GSDialog implements Runnable {

    public static final int KEY_SHUTDOWN_RESTART_CLICKED = 1;
    private static final String TAG = "GSDialog";
    /**
     * Guarded by synchronizing on the list itself. Entries are added only after mPromptDialog has
     * been created, so closeDialogs never meets a null dialog.
     */
    private static final ArrayList<GSDialog> rundownDialogs = new ArrayList<>();
    private final Activity mActivity;
    /**
     * When true, closing the dialog through any of its closing buttons also finishes mActivity.
     */
    private final boolean endAfterDismiss;
    private PromptDialog mPromptDialog;
    private String mTitle;
    private String mMessage;
    private int mPromptType = 0;

    /**
     * Static, so one listener serves every GSDialog, and setOnDialogClickListener replaces it for
     * all of them.
     */
    private static OnDialogClickListener mListener;

    private GSDialog(Activity activity, String title,
                     String message, int promptType, boolean finishAfterDismiss) {
        mActivity = activity;
        mTitle = title;
        mMessage = message;
        mPromptType = promptType;
        endAfterDismiss = finishAfterDismiss;
    }

    /**
     * Dismisses the listed dialogs that are still showing and then empties the list in one locked
     * step, so no dialog can be added halfway through.
     */
    public static void closeDialogs() {
        synchronized (rundownDialogs) {
            for (GSDialog gd : rundownDialogs) {
                if (gd.mPromptDialog.isShowing()) {
                    gd.mPromptDialog.dismiss();
                }
            }

            rundownDialogs.clear();
        }

    }

    public static void displayDialog(Activity activity, String shortDesc, String details, int promptType,
                                     boolean finishWhenDismissed) {
        activity.runOnUiThread(new GSDialog(activity, shortDesc, details, promptType, finishWhenDismissed));
    }

    public static void displayDialog(Activity activity, String shortDesc, String details,
                                     boolean finishWhenDismissed) {
        // Same as the other overload, with prompt type 0.
        activity.runOnUiThread(new GSDialog(activity, shortDesc, details, 0, finishWhenDismissed));
    }

    public static void setOnDialogClickListener(OnDialogClickListener listener) {
        GSDialog.mListener = listener;
    }

    @Override
    public void run() {
        // Once the activity is finishing, nothing is created, shown or added to the list.
        if (mActivity.isFinishing())
            return;
        mPromptDialog = new PromptDialog(mActivity, mPromptType);
        mPromptDialog.setTitleText(mTitle);
        mPromptDialog.setContentText(mMessage);
        // Back presses and outside touches cannot close it, so the only ways out are its buttons
        // or closeDialogs.
        mPromptDialog.setCancelable(false);
        mPromptDialog.setCanceledOnTouchOutside(false);
        mPromptDialog.setConfirmListener(new PromptDialog.OnPromptClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                synchronized (rundownDialogs) {
                    rundownDialogs.remove(GSDialog.this);
                    mPromptDialog.dismiss();
                }
                if (endAfterDismiss) {
                    mActivity.finish();
                }
            }
        });
        mPromptDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // The confirm button takes focus as soon as the dialog appears, so it holds focus
                // without a prior touch.
                TextView confirmBtn = mPromptDialog.getConfirmBtn();
                confirmBtn.setFocusable(true);
                confirmBtn.setFocusableInTouchMode(true);
                confirmBtn.requestFocus();
            }
        });
        synchronized (rundownDialogs) {
            rundownDialogs.add(this);
            mPromptDialog.show();
            // Only messages containing the text "102" take this branch. The cancel button is
            // enabled, and the confirm label comes from key_restart_count: for example, a count of
            // 2 gives dl_shutdown_restart and a count of 3 gives dl_contact_customer_service.
            if (mMessage.contains("102")) {
                int msg = SPController.getInstance().getIntValue("key_restart_count", 0);
                mPromptDialog.showCancelButton(true);
                if (msg < 3) {
                    mPromptDialog.setConfirmText(mActivity.getResources().getString(R.string.dl_shutdown_restart));
                } else {
                    mPromptDialog.setConfirmText(mActivity.getResources().getString(R.string.dl_contact_customer_service));
                }
                mPromptDialog.setCancelClickListener(new PromptDialog.OnPromptClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {

                        synchronized (rundownDialogs) {
                            rundownDialogs.remove(GSDialog.this);
                            mPromptDialog.dismiss();
                        }
                        if (endAfterDismiss) {
                            mActivity.finish();
                        }

                    }
                });
                mPromptDialog.setConfirmListener(new PromptDialog.OnPromptClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        // The count is read again at click time, so a change made while the dialog
                        // was open decides the branch.
                        int msg = SPController.getInstance().getIntValue("key_restart_count", 0);
                        if (mListener != null) {
                            if (msg < 3) {
                                // The dialog is neither dismissed nor removed here, so it stays in
                                // rundownDialogs and closeDialogs can still reach it.
                                mListener.onClicked(KEY_SHUTDOWN_RESTART_CLICKED);
                            } else {
                                synchronized (rundownDialogs) {
                                    rundownDialogs.remove(GSDialog.this);
                                    mPromptDialog.dismiss();
                                }
                                // With a count of 3 or more, the dialog is closed first and then
                                // this broadcast action is sent from the activity, before the
                                // optional finish.
                                mActivity.sendBroadcast(new Intent("com.lornelia.gamestream.KEY_CONTACT_CUSTOMER_SERVICE"));
                                if (endAfterDismiss) {
                                    mActivity.finish();
                                }
                            }
                        }
                    }
                });
            }

        }

    }

    public interface OnDialogClickListener {
        void onClicked(int whichBtnClicked);
    }
}
