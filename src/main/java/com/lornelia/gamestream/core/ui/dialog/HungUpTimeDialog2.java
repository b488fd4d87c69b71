/*
 * Wraps a BaseBottomDialog that shows a minute picker with cancel and finish buttons, and reports
 * the outcome to a listener each time the dialog is dismissed. The constructor registers an init
 * callback that binds the views once the layout is inflated, and a dismiss callback that forwards
 * confirmed and hungUpTime. showSelectCHUTDialog stores the listener and resets both fields for
 * each showing. The click handler updates the fields before it dismisses the dialog.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.view.View;
import android.widget.TextView;

import com.lornelia.base.dialog.BaseBottomDialog;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.NumberScrollPickerView;

/**
 * 选择挂机时间的底部dialog
 */
public class HungUpTimeDialog2 implements View.OnClickListener {

    private BaseBottomDialog dialog;
    private TextView cancelView;
    private TextView finishView;
    private NumberScrollPickerView timePicker;

    /**
     * Starts as the value passed to showSelectCHUTDialog and is overwritten with the picker's
     * minute only when finish is pressed.
     */
    private int hungUpTime;

    /**
     * Passed as the isCancel argument. It stays true for cancel or any other dismissal and becomes
     * false only through the finish button.
     */
    private boolean confirmed = true;
    private OnHungUpTimeSelectListener listener;

    public HungUpTimeDialog2(){
        dialog = BaseBottomDialog.newInstance(R.layout.dl_dialog_select_hung_up_time_dialog);
        dialog.setInitViewListener(new BaseBottomDialog.InitViewListener() {
            @Override
            public void doInitView(View view) {
                bindViews(view);
                bindClickListeners();
            }

            @Override
            public void onDismiss() {
                // Fires on every dismissal, so the listener gets one callback per showing. With no
                // listener set, nothing is reported.
                if (listener != null) {
                    listener.onValue(confirmed, hungUpTime);
                }
            }
        });
    }

    private void bindClickListeners() {
        cancelView.setOnClickListener(this);
        finishView.setOnClickListener(this);
    }

    private void bindViews(View view) {
        cancelView = (TextView) view.findViewById(R.id.tv_select_hung_up_time_cancel);
        finishView = (TextView) view.findViewById(R.id.tv_select_hung_up_time_finish);
        timePicker = (NumberScrollPickerView) view.findViewById(R.id.nspv_select_hung_up_time_dialog);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_select_hung_up_time_cancel) {
            dialog.dismiss();
        } else if (v.getId() == R.id.tv_select_hung_up_time_finish) {
            // Reads the picker before dismissing so onDismiss reports the chosen minute; picking
            // 30 yields onValue(false, 30).
            hungUpTime = timePicker.getMinute();
            confirmed = false;
            dialog.dismiss();
        }
    }

    public void showSelectCHUTDialog(android.support.v4.app.FragmentManager fragmentManager, int hungUpTime, OnHungUpTimeSelectListener listener) {
        this.listener = listener;
        dialog.show(fragmentManager, "dialog");
        // Resets both fields for this showing. Cancel then reports the passed value unchanged;
        // passing 60 and pressing cancel yields onValue(true, 60).
        this.hungUpTime = hungUpTime;
        confirmed = true;
    }

    public interface OnHungUpTimeSelectListener {
        void onValue(boolean isCancel, int value);
    }
}
