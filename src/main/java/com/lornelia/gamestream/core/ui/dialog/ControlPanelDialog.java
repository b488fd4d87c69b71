/*
 * Shows the in-stream control panel as a dialog fragment whose buttons and switches forward each
 * user action to a ControlPanelOperateListener supplied by the host. onCreateDialog builds the
 * dialog once, binding views and then wiring listeners. Each onResume calls refreshPanel, which
 * resets the controls, builds two session-info callbacks and requests session info with one of
 * them to set the discount-period tip. Picking the usage radio requests session info again with
 * the other callback to fill the usage figures. onPause cancels both requests and clears the
 * showing flag that show(Activity) checks.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lornelia.base.components.AppInfo;
import com.lornelia.base.db.SPController;
import com.lornelia.base.dialog.FixedDialogFragment;
import com.lornelia.base.io.DLFailLog;
import com.lornelia.base.widget.switchbutton.SwitchButton;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.api.SiteApi;
import com.lornelia.gamestream.core.api.listener.OnGetSessionUserInfoListener;
import com.lornelia.gamestream.core.io.sessionapp.SessionUserInfoRes;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;
import com.lornelia.gamestream.core.utils.OnNoDoubleClickListener;
import com.lornelia.gamestream.core.utils.ToastUtil;

/**
 * 控制面板
 */

public class ControlPanelDialog extends FixedDialogFragment implements CompoundButton.OnCheckedChangeListener {

    private SwitchButton shortKeyboardSwitch;
    private SwitchButton mouseOrTouchSwitch;
    private ImageView discountPeriodTipIcon;
    /**
     * Message from the last session-info reply that reported an active discount period; it is
     * passed to the host when the tip icon is clicked.
     */
    private String discountPeriodTipText;
    private ControlPanelOperateListener operateListener;
    /**
     * Built on the first onCreateDialog and returned again on later calls, so views and listeners
     * are only bound once per fragment instance.
     */
    private Dialog dialog;
    /**
     * Fills the usage tab; it is created in refreshPanel and used when the usage radio is checked.
     */
    private OnGetSessionUserInfoListener userInfoListener;
    /**
     * Used by the request that refreshPanel sends; it only updates the discount tip.
     */
    private OnGetSessionUserInfoListener userInfoFallbackListener;
    /**
     * Set by show(Activity) before the fragment transaction and cleared only in onPause, so a
     * second show call made before the panel pauses is ignored.
     */
    private boolean showing;
    /**
     * Read from the fragment arguments in setupListeners and sent with every session-info request.
     */
    private String sessionCid, sessionCType;
    /**
     * Created on the first mode-switch click and reused for later clicks.
     */
    private SwitchMouseModeDialog mouseModeDialog;

    /**
     * Returns null until onCreateDialog has run bindViews.
     */
    public View getQualityView() {
        return qualityLayout;
    }

    /**
     * Implemented by the host; the panel makes no decisions for these actions and only calls the
     * matching method. Every call site checks for a null listener first.
     */
    public interface ControlPanelOperateListener {
        void onClickedShowKeyboard(boolean show);

        void onClickedIsMouseMode();

        void onClickdDiscountPeriodTip(String discountPeriodTipText);

        void onClickedReCharge();

        void onClickedHungUp();

        void onCLickedSystemReset();

        void onClickedQuality();

        void onClickedRestart();

        void onCLickedExitUse();

        void onClickedLeaveDesktop();

        void onClickedScreenCut();

        void onClickedAtCombinationKey();

        void onClickedCseCombinationKey();
    }

    /**
     * True from show(Activity) until the next onPause.
     */
    public boolean isShowing() {
        return showing;
    }

    /**
     * Must run after bindViews, because every field it touches is assigned there. It also reads
     * the session arguments, so newInstance must have been given a bundle, or getArguments()
     * returns null.
     */
    private void setupListeners() {
        // The leave-desktop entry appears only when the stored TV-device flag is true. It defaults
        // to false, so the entry is hidden when the flag is missing.
        leaveDesktopLayout.setVisibility(SPController.getInstance().getBooleanValue("key_device_type_tv", false) ? View.VISIBLE : View.GONE);
        // The mode icon mirrors the static flag on GameStreamActivity; refreshPanel repeats these
        // two lines on every resume so the icon follows changes made while the panel was hidden.
        modeSwitchIcon.setImageResource(GameStreamActivity.isMouse3dMode ? R.drawable.dl_mouse_3d_mode : R.drawable.dl_mouse_2d_mode);
        modeSwitchIcon.setBackgroundResource(GameStreamActivity.isMouse3dMode ? R.drawable.dl_sel_mouse_3d_mode : R.drawable.dl_sel_system_reset);
        closeButton.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dismiss();
            }
        });
        rechargeButton.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedReCharge();
                }
            }
        });
        hungUpLayout.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedHungUp();
                }
            }
        });
        systemResetLayout.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onCLickedSystemReset();
                }
            }
        });
        qualityLayout.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedQuality();
                }
            }
        });
        restartLayout.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedRestart();
                }
            }
        });
        exitUseLayout.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onCLickedExitUse();
                }
            }
        });
        modeSwitchLayout.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The mouse-mode dialog is built lazily from the current activity, then this panel
                // is dismissed before the mouse-mode dialog is shown, so the two never appear
                // together.
                if (mouseModeDialog == null) {
                    mouseModeDialog = new SwitchMouseModeDialog(getActivity());
                }
                dismissAllowingStateLoss();
                mouseModeDialog.showSwitchMouseModeDialog();
            }
        });
        leaveDesktopLayout.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedLeaveDesktop();
                }
            }
        });

        // Both radios report to this fragment's onCheckedChanged, which switches between the
        // auxiliary tab and the usage tab.
        auxiliaryFunctionRadio.setOnCheckedChangeListener(this);
        useSituationRadio.setOnCheckedChangeListener(this);

        screenCutButton.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedScreenCut();
                }
            }
        });
        atCombinationKeyButton.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedAtCombinationKey();
                }
            }
        });
        cseCombinationKeyButton.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedCseCombinationKey();
                }
            }
        });
        shortKeyboardSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                if (operateListener != null) {
                    operateListener.onClickedShowKeyboard(isChecked);
                }
            }
        });
        // Only the fact of a change is reported; the new checked state is not passed to the host.
        mouseOrTouchSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                if (operateListener != null) {
                    operateListener.onClickedIsMouseMode();
                }
            }
        });
        discountPeriodTipIcon.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickdDiscountPeriodTip(discountPeriodTipText);
                }
            }
        });
        // The tip stays disabled until updateDiscountTip sees an active discount period.
        discountPeriodTipIcon.setEnabled(false);
        sessionCid = getArguments().getString("com.lornelia.gamestream.KEY_SESSION_CID");
        sessionCType = getArguments().getString("com.lornelia.gamestream.KEY_SESSION_CTYPE");
    }

    private ImageView screenCutButton, atCombinationKeyButton, cseCombinationKeyButton;
    private LinearLayout userSituationLayout, qualityLayout, loadingUserSituationLayout, auxiliaryFuncLayout, modeSwitchLayout, leaveDesktopLayout;
    private RadioButton auxiliaryFunctionRadio, useSituationRadio;
    private ImageView closeButton;
    private TextView onlineTimeTitle, onlineTimeValue, rechargeButton;
    private TextView hasConsumedValue, hasConsumedIntegral, hasConsumedIntegralValue;
    private TextView cloudBeansBalance, cloudBeansBalanceValue;
    private LinearLayout hungUpLayout, systemResetLayout, restartLayout, exitUseLayout;
    private ImageView modeSwitchIcon;
    private LinearLayout consumedLayout;

    /**
     * Finds every view in the inflated layout. The casts assume the layout's view types; if an id
     * is missing, the field stays null and later calls on it fail.
     */
    private void bindViews(View parentView) {
        screenCutButton = (ImageView) parentView.findViewById(R.id.iv_screen_cut);
        cseCombinationKeyButton = (ImageView) parentView.findViewById(R.id.iv_cse_combination_key);
        atCombinationKeyButton = (ImageView) parentView.findViewById(R.id.iv_at_combination_key);
        auxiliaryFuncLayout = (LinearLayout) parentView.findViewById(R.id.ll_auxiliary_func);
        userSituationLayout = (LinearLayout) parentView.findViewById(R.id.ll_user_situtation);
        modeSwitchLayout = (LinearLayout) parentView.findViewById(R.id.ll_2d_3d_mode_switch);
        leaveDesktopLayout = (LinearLayout) parentView.findViewById(R.id.ll_leave_desktop);
        modeSwitchIcon = (ImageView) parentView.findViewById(R.id.iv_2d_3d_mode_switch);
        auxiliaryFunctionRadio = (RadioButton) parentView.findViewById(R.id.rbtn_auxiliary_function);
        useSituationRadio = (RadioButton) parentView.findViewById(R.id.rbtn_use_situation);
        loadingUserSituationLayout = (LinearLayout) parentView.findViewById(R.id.ll_loading_user_situation);
        consumedLayout = (LinearLayout) parentView.findViewById(R.id.ll_has_consumed);
        closeButton = (ImageView) parentView.findViewById(R.id.iv_close_control_panel);
        onlineTimeTitle = (TextView) parentView.findViewById(R.id.tv_online_time_title);
        onlineTimeValue = (TextView) parentView.findViewById(R.id.tv_online_time_value);
        hasConsumedValue = (TextView) parentView.findViewById(R.id.tv_has_been_consumed_value);
        hasConsumedIntegralValue = (TextView) parentView.findViewById(R.id.tv_has_been_consumed_integral_value);
        hasConsumedIntegral = (TextView) parentView.findViewById(R.id.tv_has_been_consumed_integral);
        cloudBeansBalance = (TextView) parentView.findViewById(R.id.tv_cloud_beans_balance);
        cloudBeansBalanceValue = (TextView) parentView.findViewById(R.id.tv_cloud_beans_balance_value);
        rechargeButton = (TextView) parentView.findViewById(R.id.tv_recharge);
        hungUpLayout = (LinearLayout) parentView.findViewById(R.id.ll_hung_up);
        systemResetLayout = (LinearLayout) parentView.findViewById(R.id.ll_system_reset);
        qualityLayout = (LinearLayout) parentView.findViewById(R.id.ll_quality);
        restartLayout = (LinearLayout) parentView.findViewById(R.id.ll_restart);
        exitUseLayout = (LinearLayout) parentView.findViewById(R.id.ll_exit_use);
        shortKeyboardSwitch = (SwitchButton) parentView.findViewById(R.id.sb_short_keyboard);
        mouseOrTouchSwitch = (SwitchButton) parentView.findViewById(R.id.sb_mouse_or_touch_screen);
        discountPeriodTipIcon = (ImageView) parentView.findViewById(R.id.iv_discount_peroid_tip);
    }

    /**
     * Null or empty text hides the view entirely (GONE), so no space is left in the layout. Any
     * other text makes it visible and sets the text.
     */
    private void setTextOrHide(TextView textView, String content) {
        if (TextUtils.isEmpty(content)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(content);
        }
    }

    /**
     * Callers check first that getData() and getOnlinetime() are non-null.
     */
    private void updateDiscountTip(SessionUserInfoRes res) {
        // Being inside the time slot wins: status 1 with time_slot_in 1 still hides the tip.
        // Status 1 with time_slot_in 0 shows it.
        if (res.getData().getTimeSlotStatus() == 0 || res.getData().getOnlinetime().getTime_slot_in() == 1) {
            discountPeriodTipIcon.setEnabled(false);
            discountPeriodTipIcon.setVisibility(View.INVISIBLE);
        } else if (res.getData().getTimeSlotStatus() == 1) {
            discountPeriodTipIcon.setEnabled(true);
            discountPeriodTipIcon.setVisibility(View.VISIBLE);
            discountPeriodTipText = res.getData().getTimeSlotMsg();
        }
    }

    /**
     * Highlights the online-time row while inside the time slot. Only the title's size changes
     * between the two branches; the value keeps the px40 size in both and only changes color.
     */
    private void updateTimeTextStyle(boolean inTimeSlot) {
        if (inTimeSlot) {
            onlineTimeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px40));
            onlineTimeTitle.setTextColor(getResources().getColor(R.color.dl_greenyellow));
            onlineTimeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px40));
            onlineTimeValue.setTextColor(getResources().getColor(R.color.dl_greenyellow));
        } else {
            onlineTimeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px30));
            onlineTimeTitle.setTextColor(getResources().getColor(R.color.dl_common_text_black));
            onlineTimeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px40));
            onlineTimeValue.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
    }

    /**
     * Runs on every onResume and returns the panel to its default state: keyboard switch off,
     * current mouse mode, auxiliary tab selected, loading spinner hidden. Both listeners are
     * rebuilt here because onPause set them to null.
     */
    private void refreshPanel() {
        // Turns the switch off only if it is on. Both arguments are false, presumably to skip
        // animation and the change callback, so onClickedShowKeyboard is most likely not called.
        if (shortKeyboardSwitch.isChecked())
            shortKeyboardSwitch.toggle(false, false);
        modeSwitchIcon.setImageResource(GameStreamActivity.isMouse3dMode ? R.drawable.dl_mouse_3d_mode : R.drawable.dl_mouse_2d_mode);
        modeSwitchIcon.setBackgroundResource(GameStreamActivity.isMouse3dMode ? R.drawable.dl_sel_mouse_3d_mode : R.drawable.dl_sel_system_reset);
        // Gives the auxiliary radio the enlarged checked size directly, because setChecked(true)
        // does not call onCheckedChanged when the radio is already checked. A 25-pixel dimension
        // becomes 30 pixels.
        auxiliaryFunctionRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources().getDimension(R.dimen.px25) * 1.2));
        // If the radio was not checked, this calls onCheckedChanged, which shows the auxiliary
        // layout and hides the usage layout.
        auxiliaryFunctionRadio.setChecked(true);
        loadingUserSituationLayout.setVisibility(View.GONE);
        // Handles the reply to the usage-tab request sent from onCheckedChanged.
        userInfoListener = new OnGetSessionUserInfoListener() {
            @Override
            public void onGetSessionUserInfoSuccess(SessionUserInfoRes res) {
                // Re-enables the auxiliary radio that onCheckedChanged disabled while the request
                // was pending, whether the reply is good or not.
                auxiliaryFunctionRadio.setEnabled(true);
                loadingUserSituationLayout.setVisibility(View.GONE);
                userSituationLayout.setVisibility(View.VISIBLE);
                // Fields are filled only when the reply is marked successful and carries
                // online-time data; otherwise the user sees a busy toast.
                if (res != null && res.isSuccess() && res.getData() != null && res.getData().getOnlinetime() != null) {
                    setTextOrHide(onlineTimeTitle, res.getData().getOnlinetime().getTitle());
                    setTextOrHide(onlineTimeValue, res.getData().getOnlinetime().getValue());
                    updateTimeTextStyle(res.getData().getOnlinetime().getTime_slot_in() == 1);
                    updateDiscountTip(res);
                    // A flag of 0 hides the consumed row; any other value shows it.
                    consumedLayout.setVisibility(res.getData().getIsShowUsedMoney() == 0 ? View.GONE : View.VISIBLE);
                    // Concatenating with an empty string always gives non-empty text, so
                    // setTextOrHide never hides this view.
                    setTextOrHide(hasConsumedValue, res.getData().getUsedMoney() + "");
                    // A used-integral value of 0 hides both the label and its value. For 12, both
                    // are shown and the value reads "12".
                    if (res.getData().getUsedIntegral() == 0) {
                        hasConsumedIntegralValue.setVisibility(View.GONE);
                        hasConsumedIntegral.setVisibility(View.GONE);
                    } else {
                        hasConsumedIntegralValue.setVisibility(View.VISIBLE);
                        hasConsumedIntegral.setVisibility(View.VISIBLE);
                        hasConsumedIntegralValue.setText(String.valueOf(res.getData().getUsedIntegral()));
                    }
                    // The cloud-bean balance is shown unless the stored internal-recharge flag is
                    // false; a missing flag counts as true.
                    if (SPController.getInstance().getBooleanValue("key_whether_internal_recharge", true)) {
                        cloudBeansBalance.setVisibility(View.VISIBLE);
                        // A null amount is replaced with "0" in the reply object, so the label
                        // reads "0" plus the unit string instead of "null" plus the unit.
                        if (res.getData().getYundouAmount() == null)
                            res.getData().setYundouAmount("0");
                        setTextOrHide(cloudBeansBalanceValue, res.getData().getYundouAmount() + getString(R.string.dl_cloud_beans));
                    } else {
                        cloudBeansBalance.setVisibility(View.GONE);
                        cloudBeansBalanceValue.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.getInstance().show(getString(R.string.dl_the_server_is_busy));
                }
            }

            @Override
            public void onGetSessionUserInfoFailed(DLFailLog failLog) {
                // On failure, the loading view is hidden but the usage layout is not shown, so the
                // usage tab stays empty until another request succeeds.
                auxiliaryFunctionRadio.setEnabled(true);
                ToastUtil.getInstance().show(getActivity().getString(R.string.dl_exception_msg_net_error));
                loadingUserSituationLayout.setVisibility(View.GONE);
            }
        };

        // Handles the reply to the request sent on resume; unlike the usage callback, it does not
        // check isSuccess() and only refreshes the discount tip.
        userInfoFallbackListener = new OnGetSessionUserInfoListener() {
            @Override
            public void onGetSessionUserInfoSuccess(SessionUserInfoRes res) {
                if (res != null && res.getData() != null && res.getData().getOnlinetime() != null) {
                    updateDiscountTip(res);
                } else {
                    ToastUtil.getInstance().show(getResources().getString(R.string.dl_the_server_is_busy));
                }

            }

            @Override
            public void onGetSessionUserInfoFailed(DLFailLog failLog) {
                // Checks getResources() before building the toast text.
                if (getResources() != null)
                    ToastUtil.getInstance().show(getResources().getString(R.string.dl_exception_msg_net_error));
            }
        };
        // Sent on every resume with the app version code and the session values, so the discount
        // tip is current each time the panel appears.
        SiteApi.getInstance().getSessionUserInfo(String.valueOf(AppInfo.getVersionCode()), sessionCid, sessionCType, userInfoFallbackListener);
    }

    /**
     * The bundle must hold the session cid and ctype keys that setupListeners reads.
     */
    public static ControlPanelDialog newInstance(Bundle bundle) {
        ControlPanelDialog dialog = new ControlPanelDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Handles both tab radios. The checked radio gets the enlarged text size and the unchecked one
     * gets the base size, so a 25-pixel base shows as 30 when checked and 25 when not.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources().getDimension(R.dimen.px25) * 1.2));
        else
            buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.px25));
        if (isChecked) {
            // Choosing the usage tab hides the auxiliary tab, sends a request with the current
            // userInfoListener and shows the loading view.
            if (buttonView.getId() == R.id.rbtn_use_situation) {
                auxiliaryFuncLayout.setVisibility(View.GONE);
                SiteApi.getInstance().getSessionUserInfo(String.valueOf(AppInfo.getVersionCode()), sessionCid, sessionCType, userInfoListener);
                loadingUserSituationLayout.setVisibility(View.VISIBLE);
                // Disabled so the user cannot switch back while the request is pending; either
                // callback of userInfoListener enables it again.
                auxiliaryFunctionRadio.setEnabled(false);
            } else {
                auxiliaryFuncLayout.setVisibility(View.VISIBLE);
                userSituationLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the dialog only once and keeps it in the field; later calls get the same, already
        // wired dialog.
        if (dialog == null) {
            dialog = new Dialog(getActivity());
            View parentView = LayoutInflater.from(getActivity()).inflate(R.layout.dl_dialog_control_panel, null);
            // requestWindowFeature must come before setContentView, or Android throws, so the
            // no-title request is made first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (null != dialog.getWindow()) {
                // A ColorDrawable with color 0 is fully transparent, so only the inflated layout
                // is visible; the window also gets the panel's enter and exit animation style.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                attributes.windowAnimations = R.style.dl_style_game_stream_control_panel;
                dialog.getWindow().setAttributes(attributes);
            }
            // bindViews must come before setupListeners, which reads the bound fields.
            bindViews(parentView);
            setupListeners();
            dialog.setContentView(parentView);
            // Tapping outside does not close the panel; it closes through the close button or the
            // mode-switch action.
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    /**
     * Cancels both pending session-info requests, using each listener's toString() as the request
     * tag. The listeners are then set to null so that refreshPanel builds fresh ones on the next
     * resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != userInfoListener) {
            SiteApi.getInstance().cancelRequestByTag(userInfoListener.toString());
            userInfoListener = null;
        }
        if (null != userInfoFallbackListener) {
            SiteApi.getInstance().cancelRequestByTag(userInfoFallbackListener.toString());
            userInfoFallbackListener = null;
        }
        // Clearing the flag here lets show(Activity) open the panel again after it has been
        // dismissed or covered.
        showing = false;
    }

    /**
     * Each time the panel becomes visible, its controls are reset and the discount tip is
     * requested again.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshPanel();
    }

    public void setOnControlPanelOperateListener(ControlPanelOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    /**
     * Adds the fragment under a fixed tag. Because showing is set before the transaction, repeated
     * calls before the next onPause do nothing.
     */
    public void show(Activity activity) {
        if (!showing) {
            showing = true;
            show(activity.getFragmentManager(), "ControlPanelDialog");
        }
    }
}
