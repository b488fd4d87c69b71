/*
 * Builds and shows a styled dialog with an optional message and one or two buttons. The setters
 * only record text, listeners and the cancel flag; show() rebuilds the content from that state and
 * displays the dialog, and dismiss() closes it. Button texts are stored in call order, while
 * listeners go to fixed slots (positive 0, negative 1). So setPositiveButton must come before
 * setNegativeButton for each text to match its listener.
 */
package com.lornelia.cloudpcsdk.kf5lib.system.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;

import java.util.ArrayList;
import java.util.List;

public class MessageBoxBuilder {

    private Context context;
    private LinearLayout rootLayout;
    private Dialog dialog;

    private String title;

    private TextView titleView;

    private String message;

    private TextView messageView;
    private ListView listView;
    private List<String> buttonTexts;
    private OnButtonClickListener[] buttonListeners;

    private MessageBoxCallback callback = null;

    private LinearLayout singleButtonLayout;

    private LinearLayout doubleButtonLayout;

    @SuppressLint("InflateParams")
    public MessageBoxBuilder(Context context) {
        this.context = context;
        // The layout is inflated once; the title and message views start hidden and are only
        // re-added by show().
        rootLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.kf5_dialog_layout, null);
        titleView = (TextView) rootLayout.findViewById(R.id.kf5_dialogTitle);
        messageView = (TextView) rootLayout.findViewById(R.id.kf5_dialogText);
        messageView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        buttonTexts = new ArrayList<String>();
        // There are two listener slots: index 0 for positive and index 1 for negative. A null slot
        // means the button just dismisses the dialog.
        buttonListeners = new OnButtonClickListener[2];
        dialog = new Dialog(this.context, R.style.kf5messagebox_style);
    }

    public MessageBoxBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageBoxBuilder setPositiveButton(String text,
                                               OnButtonClickListener listener) {
        buttonTexts.add(text);
        buttonListeners[0] = listener;
        return this;
    }

    /**
     * One flag drives both cancelling with the back key and cancelling on a touch outside.
     */
    public MessageBoxBuilder setCancelable(boolean isCanceledOnTouchOutside) {
        dialog.setCancelable(isCanceledOnTouchOutside);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public MessageBoxBuilder setNegativeButton(String text,
                                               OnButtonClickListener listener) {
        buttonTexts.add(text);
        buttonListeners[1] = listener;
        return this;
    }

    @SuppressLint("InflateParams")
    public void show() {
        // Clearing first detaches the title and message views inflated with the layout, so they
        // can be added again in order. Without it, addView would throw for a view that still has a
        // parent. It also means repeated show() calls start from an empty layout.
        rootLayout.removeAllViews();

        if (!TextUtils.isEmpty(title)) {
            rootLayout.addView(titleView);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(message)) {
            rootLayout.addView(messageView);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }

        if (listView != null) {
            rootLayout.addView(listView);
        }

        // One text gives a single button bound to the slot that holds a listener (slot 0 if
        // neither does), and two give left and right buttons bound to slots 0 and 1. Zero or more
        // than two texts add no button row.
        if (buttonTexts.size() == 1) {
            singleButtonLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.kf5_message_box_single_btn, null);
            TextView singleBtn = (TextView) singleButtonLayout.findViewById(R.id.kf5_dialogBtn);
            singleBtn.setText(buttonTexts.get(0));
            int singleIndex = (buttonListeners[0] == null && buttonListeners[1] != null) ? 1 : 0;
            singleBtn.setOnClickListener(new ButtonClickHandler(singleIndex));
            rootLayout.addView(singleButtonLayout);

        } else if (buttonTexts.size() == 2) {
            doubleButtonLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.kf5_message_box_double_btn, null);
            TextView leftBtn = (TextView) doubleButtonLayout.findViewById(R.id.kf5_dialogLeftBtn);
            TextView rightBtn = (TextView) doubleButtonLayout.findViewById(R.id.kf5_dialogRightBtn);
            leftBtn.setText(buttonTexts.get(0));
            leftBtn.setOnClickListener(new ButtonClickHandler(0));

            rightBtn.setText(buttonTexts.get(1));
            rightBtn.setOnClickListener(new ButtonClickHandler(1));
            rootLayout.addView(doubleButtonLayout);
        }


        dialog.setContentView(rootLayout);

        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private class ButtonClickHandler implements android.view.View.OnClickListener {

        private int buttonIndex;

        public ButtonClickHandler(int index) {
            this.buttonIndex = index;
        }


        /**
         * With no listener the click dismisses the dialog. Otherwise the listener gets this
         * builder, and the dialog stays open unless it calls dismiss().
         */
        public void onClick(View paramView) {
            if (buttonListeners[buttonIndex] == null) {
                dismiss();
            } else {
                buttonListeners[buttonIndex].onClick2(MessageBoxBuilder.this);
            }
        }
    }

    public interface MessageBoxCallback {
    }

    public interface OnButtonClickListener {

        void onClick2(MessageBoxBuilder builder);

    }

}
