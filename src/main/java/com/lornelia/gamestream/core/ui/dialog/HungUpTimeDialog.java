/*
 * Lets the user choose the hung-up time, either as one of four preset radio choices or as a custom
 * minute count from a scroll picker, loaded from and saved to the server through SiteApi. onResume
 * shows the loading view and fetches the current setting, whose type checks the matching radio.
 * onCheckedChanged records the choice as selectedIndex 0 to 4, and the OK button sends it with
 * setTimeOff. isActive marks the dialog as shown and resumed: both callbacks return early once it
 * is false, and onPause or dismiss clear it and cancel pending requests by the listeners' tags.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lornelia.base.components.AppInfo;
import com.lornelia.base.dialog.FixedDialogFragment;
import com.lornelia.base.io.DLFailLog;
import com.lornelia.base.util.SelectorDrawableUtil;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.api.SiteApi;
import com.lornelia.gamestream.core.api.listener.OnGetTimeOffListener;
import com.lornelia.gamestream.core.api.listener.OnSetTimeOffListener;
import com.lornelia.gamestream.core.io.sessionapp.GetTimeOffRes;
import com.lornelia.gamestream.core.io.sessionapp.SetTimeOffRes;
import com.lornelia.gamestream.core.utils.CommonUtils;
import com.lornelia.gamestream.core.utils.ToastUtil;
import com.lornelia.gamestream.core.widget.NumberScrollPickerView;

/**
 * 设置挂机时间弹框
 */

public class HungUpTimeDialog extends FixedDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private RadioButton radioSecond15, radioSecond30, radioSecond45, radioSecond60, radioSecondCustom;
    private TextView cancelView, okView;
    private NumberScrollPickerView minutePicker;
    private LinearLayout loadingView;
    private RadioGroup settingGroup;
    /**
     * Request parameters, set only by showHungUpTimeDialog before the dialog is shown.
     */
    private String sessionId, userId;
    /**
     * Response callbacks. cancelRequests nulls them, and onResume recreates both through
     * setupListeners when either is null.
     */
    private OnSetTimeOffListener setTimeOffListener;
    private OnGetTimeOffListener getTimeOffListener;
    /**
     * Set in showHungUpTimeDialog and onResume, and cleared in onPause and dismiss. It blocks a
     * second show and makes late callbacks do nothing.
     */
    private boolean isActive = false;
    /**
     * 0 to 3 for the presets and 4 for custom. It defaults to 0, so pressing OK before anything is
     * checked sends the first preset.
     */
    private int selectedIndex;
    /**
     * Stays false until the custom radio is first checked. That first check only hides the group;
     * later checks also start the picker.
     */
    private boolean customPending;

    private void setupListeners() {
        cancelView.setBackground(SelectorDrawableUtil.getBtnSelectorDrawable(getActivity(), 2, Color.parseColor("#ffffff"), Color.parseColor("#E3E3E3"), 0));
        okView.setBackground(SelectorDrawableUtil.getBtnSelectorDrawable(getActivity(), 2, Color.parseColor("#ffffff"), Color.parseColor("#E3E3E3"), 1));
        radioSecond15.setOnCheckedChangeListener(this);
        radioSecond30.setOnCheckedChangeListener(this);
        radioSecond45.setOnCheckedChangeListener(this);
        radioSecond60.setOnCheckedChangeListener(this);
        radioSecondCustom.setOnCheckedChangeListener(this);
        radioSecondCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Covers taps on the custom radio while it is already checked, which raise no
                // checked-change. The group is hidden and the picker restarted.
                if(radioSecondCustom.isChecked()){
                    settingGroup.setVisibility(View.GONE);
                    minutePicker.startNumberScorllPickerView(0, 0);
                }
            }
        });
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
        // 挂机时间回调
        getTimeOffListener = new OnGetTimeOffListener() {
            @Override
            public void onGetTimeOffFailed(DLFailLog errLog) {
                // Ignores results that arrive after onPause or dismiss cleared isActive.
                if (!isActive) return;
                loadingView.setVisibility(View.GONE);
                String tip = getResources().getString(R.string.dl_the_server_is_busy);
                // Development builds show the raw throwable message instead of the generic busy
                // text.
                if(AppInfo.isDevelopMode()){
                    tip = errLog.getThrowable().getMessage();
                }
                ToastUtil.getInstance().show(tip);
            }

            @Override
            public void onGetTimeOffSuccess(GetTimeOffRes res) {
                if (!isActive) return;
                loadingView.setVisibility(View.GONE);
                if (res != null && res.isSuccess()) {
                    // Server types 0 to 3 map to the preset radios in order, and 4 is the custom
                    // choice. Checking a radio here also runs onCheckedChanged, so selectedIndex
                    // follows the server value.
                    switch (res.getType()) {
                        case 0:
                            radioSecond15.setChecked(true);
                            break;
                        case 1:
                            radioSecond30.setChecked(true);
                            break;
                        case 2:
                            radioSecond45.setChecked(true);
                            break;
                        case 3:
                            radioSecond60.setChecked(true);
                            break;
                                /* 客户自定义 */
                        case 4:
                            // On a first load this check only sets customPending, so the picker is
                            // not opened. The label gets the formatted custom value appended.
                            radioSecondCustom.setChecked(true);
                            radioSecondCustom.setText(getResources().getString(R.string.dl_hung_up_custom) + CommonUtils.getCustomTime(radioSecondCustom.getContext(), res.getValue()));
                            break;
                    }
                    loadingView.setVisibility(View.GONE);
                    // The radio group is made visible only here, after a successful load.
                    settingGroup.setVisibility(View.VISIBLE);
                }
            }
        };

        setTimeOffListener = new OnSetTimeOffListener() {
            @Override
            public void onSetTimeOffFaild(DLFailLog errLog) {
                if (!isActive) return;
                // The picker is restarted because the custom save path hid it before sending.
                minutePicker.startNumberScorllPickerView(0, 0);
                loadingView.setVisibility(View.GONE);
                String tip = getResources().getString(R.string.dl_the_server_is_busy);
                if(AppInfo.isDevelopMode()){
                    tip = errLog.getThrowable().getMessage();
                }
                ToastUtil.getInstance().show(tip);
            }

            @Override
            public void onSetTimeOffSuccess(SetTimeOffRes res) {
                if (!isActive) return;
                loadingView.setVisibility(View.GONE);
                // The dialog closes only on success. A rejected response shows the busy text and
                // leaves the dialog open.
                if (res != null && res.isSuccess()) {
                    if(!TextUtils.isEmpty(res.getMsg())){
                        ToastUtil.getInstance().show(res.getMsg());
                    }
                    dismiss();
                } else {
                    ToastUtil.getInstance().show(getResources().getString(R.string.dl_the_server_is_busy));
                }
            }
        };
    }

    private void bindViews(View v) {
        loadingView = (LinearLayout) v.findViewById(R.id.ll_loading_view);
        settingGroup = (RadioGroup) v.findViewById(R.id.rg_user_setting);
        radioSecond15 = (RadioButton) v.findViewById(R.id.rbtn_second_15);
        radioSecond30 = (RadioButton) v.findViewById(R.id.rbtn_second_30);
        radioSecond45 = (RadioButton) v.findViewById(R.id.rbtn_second_45);
        radioSecond60 = (RadioButton) v.findViewById(R.id.rbtn_second_60);
        radioSecondCustom = (RadioButton) v.findViewById(R.id.rbtn_second_custom);
        cancelView = (TextView) v.findViewById(R.id.tv_action_cancel);
        okView = (TextView) v.findViewById(R.id.tv_action_ok);
        minutePicker = (NumberScrollPickerView) v.findViewById(R.id.nspv_hung_up_time);
    }

    private void cancelRequests() {
        if (getTimeOffListener != null) {
            // Nulling each listener after cancelling makes onResume rebuild it.
            SiteApi.getInstance().cancelRequestByTag(getTimeOffListener.toString());
            getTimeOffListener = null;
        }
        if (setTimeOffListener != null) {
            SiteApi.getInstance().cancelRequestByTag(setTimeOffListener.toString());
            setTimeOffListener = null;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        cancelRequests();
        isActive = false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (buttonView.getId() == R.id.rbtn_second_15) {
                selectedIndex = 0;
            } else if (buttonView.getId() == R.id.rbtn_second_30) {
                selectedIndex = 1;
            } else if (buttonView.getId() == R.id.rbtn_second_45) {
                selectedIndex = 2;
            } else if (buttonView.getId() == R.id.rbtn_second_60) {
                selectedIndex = 3;
            } else if (buttonView.getId() == R.id.rbtn_second_custom) {
                selectedIndex = 4;
                settingGroup.setVisibility(View.GONE);
                if (!customPending) {
                    customPending = true;
                } else {
                    minutePicker.startNumberScorllPickerView(0, 0);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_action_cancel) {
            dismiss();
        } else if (v.getId() == R.id.tv_action_ok) {
            // Presets send the index as both type and value; for example, the second preset sends
            // "1" and "1".
            if (selectedIndex < 4) {
                SiteApi.getInstance().setTimeOff(sessionId, userId, String.valueOf(selectedIndex), String.valueOf(selectedIndex), setTimeOffListener);
            } else {
                // Custom sends type "4" with the picked minutes, for example "4" and "20" for 20
                // minutes, then swaps the picker for the loading view.
                if (minutePicker.getMinute() > 0) {
                    SiteApi.getInstance().setTimeOff(sessionId, userId, String.valueOf(selectedIndex), String.valueOf(minutePicker.getMinute()), setTimeOffListener);
                    loadingView.setVisibility(View.VISIBLE);
                    minutePicker.setVisibility(View.GONE);
                } else {
                    // With no minutes picked, if custom is checked but the picker is not showing,
                    // as after loading a saved custom value, the dialog just closes. Otherwise a
                    // zero-time tip is shown.
                    if (radioSecondCustom.isChecked() && !minutePicker.isShown()) {
                        dismiss();
                    } else {
                        ToastUtil.getInstance().show(getResources().getString(R.string.dl_tip_time_zore));
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops the title bar and dims the background with a translucent black fill before
        // inflating.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#40000000")));
        }
        View rootView = inflater.inflate(R.layout.dl_dialog_hung_up_time_dialog, container);
        bindViews(rootView);
        setupListeners();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelRequests();
        isActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the fetch so its callbacks are not dropped by the isActive checks.
        isActive = true;
        if (getTimeOffListener == null || setTimeOffListener == null) {
            setupListeners();
        }
        loadingView.setVisibility(View.VISIBLE);
        SiteApi.getInstance().getTimeOff(sessionId, userId, getTimeOffListener);
    }

    public void showHungUpTimeDialog(Activity activity, String sessionId, String userId){
        // isActive is set right after show(), since onResume runs later, so a repeated call in
        // between does not show the dialog twice.
        if(!isActive) {
            this.sessionId = sessionId;
            this.userId = userId;
            show(activity.getFragmentManager(), "hungUpTimeDialog");
            isActive = true;
        }
    }
}
