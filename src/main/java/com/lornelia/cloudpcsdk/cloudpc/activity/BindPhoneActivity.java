/*
 * Lets the user bind a phone number or change the one already bound. The mode comes from the
 * intent extra. An 11-character number starts change mode with the number masked and locked, and
 * anything else starts bind mode. The get-code button validates the number, then shows a
 * VerificationDialog whose successful result triggers the presenter's getVerifyCode. The OK button
 * passes the number, the code and the mode to the presenter's ok. The presenter reports back
 * through refresh, setVerifyCodeText, showTipMsg and verifyCodeRequestFocus. refresh can switch
 * change mode into bind mode and clear the inputs for a new number.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.presenter.BindPhoneActivityP;
import com.lornelia.cloudpcsdk.cloudpc.utils.FastClickUtil;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.VerificationDialog;
import com.lornelia.cloudpcsdk.kf5lib.system.utils.ToastHelper;
import com.lornelia.cloudpcsdk.sunmoonlib.util.NetworkUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.view.TitleBar;

/**
 * 绑定手机号或修改手机号
 */
public class BindPhoneActivity extends BActivity<Contract.IBindPhoneActView, BindPhoneActivityP> implements View.OnClickListener, Contract.IBindPhoneActView {
    private EditText phoneNumInput, verifyCodeInput;
    private TextView verifyCodeButton;
    private TitleBar titleBar;
    private Button okButton;
    private String phoneNumber;
    /**
     * Set by refresh. In bind mode, entering this same number is rejected on both buttons.
     */
    private String boundPhone = "";  //已经绑定的手机号
    /**
     * True means bind mode and false means change mode. initPhoneInput always overwrites the
     * initial value.
     */
    private boolean bindMode = false; //修改手机号模式或是绑定手机号模式
    private VerificationDialog verificationDialog;
    private static final String PHONE_NUMBER_KEY = "com.lornelia.cloudpcsdk.cloudpc.activity.BindPhoneActivity.PHONE_NUMBER_KEY"; //key用来携带上一界面传过来的手机号信息

    /**
     * Always passes an empty number, so screens opened through this helper start in bind mode.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PHONE_NUMBER_KEY, "");
        context.startActivity(intent);
    }

    private void initPhoneInput() {
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) { //修改手机号
            // Keeps the first three and last three digits. For example, 12345678901 is shown as
            // 123*****901.
            String groundData = phoneNumber.substring(0, 3) + "*****" + phoneNumber.substring(8); //中间五位用*号隐藏
            phoneNumInput.setText(groundData);
            phoneNumInput.setEnabled(false); //输入框不可写入
            okButton.setText(getstring(R.string.dl_next_step));
            bindMode = false;
            titleBar.setTitle(getstring(R.string.dl_modifyPhone));
        } else {
            phoneNumInput.setEnabled(true);
            okButton.setText(getstring(R.string.dl_ok));
            titleBar.setTitle(getstring(R.string.dl_bindPhone));
            bindMode = true;
        }
    }

    @Override
    public void onClick(View v) {
        // FastClickUtil drops clicks that come too quickly after the previous one.
        if (!FastClickUtil.isFastClick()) {
            if (v.getId() == R.id.bindPhoneAct_OkBtn) {
                // In change mode the field holds masked text, so the real number is taken from
                // phoneNumber.
                String phoneNum = !bindMode ? phoneNumber : phoneNumInput.getText().toString();  //修改模式不允许修改号码,用的是网上查询到的号码原来的号码,绑定模式用的是输入框的
                if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11) {
                    if (bindMode && phoneNum.equals(boundPhone)) {
                        showTipMsg(getstring(R.string.dl_input_bind_phoneNum_same), 2, -1);
                    } else {
                        mPresenter.ok(phoneNum, verifyCodeInput.getText().toString(), bindMode);
                    }
                } else {
                    showTipMsg(getString(R.string.dl_input_phoneNum), 2, -1);
                }
            } else if (v.getId() == R.id.bindPhoneAct_getVerifyCode && !mPresenter.isCounting()) {
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    showTipMsg(getString(R.string.dl_no_net), 2, -1);
                    return;
                }
                String phoneNum = phoneNumInput.getText().toString();
                if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11) {
                    if (bindMode && phoneNum.equals(boundPhone)) {
                        showTipMsg(getstring(R.string.dl_input_bind_phoneNum_same), 2, -1);
                    } else {
                        // The dialog and its callback are created once. The callback recomputes
                        // the phone number when the result arrives, because refresh may have
                        // changed the mode in the meantime.
                        if (verificationDialog == null) {
                            verificationDialog = new VerificationDialog(BindPhoneActivity.this);
                            verificationDialog.setCallback(new VerificationDialog.Callback() {
                                @Override
                                public void onResult(boolean isSucc, String code) {
                                    if (isSucc) {
                                        String phoneNum = !bindMode ? phoneNumber : phoneNumInput.getText().toString();  //修改模式不允许修改号码, 用的是网上查询到的号码原来的号码, 绑定模式用的是输入框的
                                        mPresenter.getVerifyCode(phoneNum, code, bindMode);
                                    }
                                }
                            });
                        }
                        verificationDialog.getVerifyCodeAndShow();
                    }
                } else {
                    showTipMsg(getString(R.string.dl_input_phoneNum), 2, -1);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra may be null. TextUtils.isEmpty in initPhoneInput treats null as bind mode.
        phoneNumber = getIntent().getStringExtra(PHONE_NUMBER_KEY);
        setContentView(R.layout.dl_activity_bindphone);
        phoneNumInput = findViewById(R.id.bindPhoneAct_phoneNum);
        verifyCodeInput = findViewById(R.id.bindPhoneAct_verifyCode);
        verifyCodeButton = findViewById(R.id.bindPhoneAct_getVerifyCode);
        verifyCodeButton.setOnClickListener(this);
        okButton = findViewById(R.id.bindPhoneAct_OkBtn);
        okButton.setOnClickListener(this);
        titleBar = findViewById(R.id.title_bar);
        // Must run after the views are found, because it writes to the input, the button and the
        // title bar.
        initPhoneInput();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before destruction so it no longer updates the button after the
        // screen is gone.
        mPresenter.stopCountdown();
        super.onDestroy();
    }

    @Override
    public void refresh(boolean isEndCountdownClear, String boundPhone) {
        this.boundPhone = boundPhone;
        mPresenter.resetCountdown();
        if (isEndCountdownClear) { //切换为绑定模式并清空输入框
            bindMode = true;
            phoneNumInput.getText().clear();
            phoneNumInput.setHint(getstring(R.string.dl_hint_new_phone_number));
            phoneNumInput.setEnabled(true);
            phoneNumInput.requestFocus();
            verifyCodeInput.getText().clear();
            verifyCodeInput.setHint(getstring(R.string.dl_input_verifyCode));
            okButton.setText(getstring(R.string.dl_ok));
            titleBar.setTitle(getstring(R.string.dl_bindPhone));
        } else {
            bindMode = false;
            okButton.setText(getstring(R.string.dl_next_step));
            titleBar.setTitle(getstring(R.string.dl_modifyPhone));
        }
    }

    @Override
    public void setVerifyCodeText(String text) {
        verifyCodeButton.setText(text);
    }

    @Override
    public void showTipMsg(String msg, int type, int status) {
        if (!TextUtils.isEmpty(msg)) {
            ToastHelper.show(this, msg);
        }
    }

    @Override
    public void verifyCodeRequestFocus() {
        // Checked for null because the view is only assigned in onCreate.
        if (verifyCodeInput != null) {
            verifyCodeInput.requestFocus();
        }
    }
}
