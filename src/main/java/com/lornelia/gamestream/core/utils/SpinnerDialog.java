/*
 * Shows a loading dialog with a title and a message, and uses the same Runnable both to show it
 * and to dismiss it. displayDialog posts the instance to the UI thread. The first run builds and
 * shows the dialog and adds it to a static list, and any later run, posted by diismiss, removes it
 * from the list and dismisses it. closeDialogs dismisses every listed dialog of one activity, and
 * cancelling a cancelable dialog finishes its activity.
 */
package com.lornelia.gamestream.core.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lornelia.gamestream.core.R;

import java.util.ArrayList;
import java.util.Iterator;

public class SpinnerDialog implements DialogInterface.OnCancelListener, Runnable {

    private final Activity mActivity;
    private final String mTitle;
    private final String mMessage;
    /**
     * When true, the back key can cancel the dialog, which finishes the activity. When false, only
     * code can close it.
     */
    private final boolean finish;

    /**
     * Holds the dialogs currently shown and is guarded by synchronizing on the list. Entries
     * always have a non-null progressDialog, because they are added only after it is built.
     */
    private static final ArrayList<SpinnerDialog> rundownDialogs = new ArrayList<SpinnerDialog>();

    private Dialog progressDialog;

    private TextView mTvMsg;
    private TextView mTvTitle;

    private SpinnerDialog(Activity activity, String title,
                          String message, boolean finish) {
        mActivity = activity;
        mTitle = title;
        mMessage = message;
        progressDialog = null;
        this.finish = finish;
    }

    public static void closeDialogs(Activity activity) {
        synchronized (rundownDialogs) {
            // Removing through the iterator avoids a ConcurrentModificationException. Activities
            // are matched by identity, so dialogs of other activities stay listed.
            Iterator<SpinnerDialog> i = rundownDialogs.iterator();
            while (i.hasNext()) {
                SpinnerDialog gd = i.next();
                if (gd.mActivity == activity) {
                    i.remove();
                    if (gd.progressDialog.isShowing()) {
                        gd.progressDialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Returns the instance so the caller can later call diismiss or setMessage on it.
     */
    public static SpinnerDialog displayDialog(Activity activity, String shortDesc, String details, boolean finishWhenDismissed) {
        SpinnerDialog dialog = new SpinnerDialog(activity, shortDesc, details, finishWhenDismissed);
        activity.runOnUiThread(dialog);
        return dialog;
    }

    private Point getScreenSize(Context context) {
        Point point = new Point();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        display.getSize(point);
        return point;
    }

    public void diismiss() {
        // Posts run again. Because progressDialog is now set, run takes the dismiss branch, and if
        // a show is still pending, the dismiss follows right after it.
        mActivity.runOnUiThread(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached only when the dialog is cancelable, meaning finish was true, and the activity is
        // always finished here.
        synchronized (rundownDialogs) {
            rundownDialogs.remove(this);
        }
        mActivity.finish();
    }

    @Override
    public void run() {
        // If the activity is finishing, progressDialog stays null, so a later diismiss would also
        // come here and stop.
        if (mActivity.isFinishing())
            return;
        // 创建dialog
        if (progressDialog == null) {
            progressDialog = new Dialog(mActivity, R.style.DLWhiteDialogStyle);
            View view = LayoutInflater.from(mActivity).inflate(R.layout.dl_dialog_loading_layout, null);
                mTvTitle = ((TextView) view.findViewById(R.id.tv_title));
            mTvTitle.setText(mTitle);
            mTvMsg = ((TextView) view.findViewById(R.id.tv_tip));
            mTvMsg.setText(mMessage);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(view);
            Window dialogWindow = progressDialog.getWindow();
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            // 78% of the screen width, truncated: for example, 1080 px gives 842 px (1080 * 0.78 =
            // 842.4).
            params.width = (int) (getScreenSize(mActivity).x * 0.78);

            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(params);
            progressDialog.setOnCancelListener(this);

            if (finish) {
                // Back cancels the dialog, but outside touches do not.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
            } else {
                progressDialog.setCancelable(false);
            }
            synchronized (rundownDialogs) {
                rundownDialogs.add(this);
                progressDialog.show();
            }
        } else {
            synchronized (rundownDialogs) {
                // remove returns false if closeDialogs already took the dialog out, so a repeated
                // dismissal does nothing.
                if (rundownDialogs.remove(this)) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }
    }

    public void setMessage(final String message) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mTvMsg is set by the first run, so this must follow the dialog's creation on the
                // UI thread.
                mTvMsg.setText(message);
            }
        });
    }
}
