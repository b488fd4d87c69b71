/*
 * Collects registration input and passes it to RegisterActivityP, which calls back through the
 * view interface with countdown text and tip messages. Requesting a code first checks the
 * countdown, the network and an 11-character phone field, then shows a VerificationDialog whose
 * passing result calls the presenter's getVerifyCode. Registering sends the raw fields with type
 * "regist" and an empty invitecode. The presenter's countdown is stopped in onDestroy.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lornelia.base.widget.dlsnakbar.DLSnackbar;
import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.presenter.RegisterActivityP;
import com.lornelia.cloudpcsdk.cloudpc.utils.FastClickUtil;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.VerificationDialog;
import com.lornelia.cloudpcsdk.sunmoonlib.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BActivity<Contract.IRegisterActView, RegisterActivityP> implements View.OnClickListener, Contract.IRegisterActView {
    private TextView verifyCodeButton;
    private EditText phoneNumView, userNameView, passwordView, verifyCodeView;

    private VerificationDialog verificationDialog;

    /**
     * Binds the four inputs and the two buttons and sets no style. It must run after
     * setContentView, or the lookups find no views.
     */
    private void applyStatusBarStyle() {
        passwordView = (EditText) findViewById(R.id.registerAct_userPsw);
        phoneNumView = (EditText) findViewById(R.id.registerAct_phoneNum);
        userNameView = (EditText) findViewById(R.id.registerAct_userName);
        verifyCodeView = (EditText) findViewById(R.id.registerAct_verifyCode);
        verifyCodeButton = (TextView) findViewById(R.id.registerAct_getVerifyCode);
        verifyCodeButton.setOnClickListener(this);
        findViewById(R.id.registerAct_registerBtn).setOnClickListener(this);
    }


    @Override
    public boolean getIsAllowVisitorMode() {
        // Visitor mode comes only from the "AllowVisitorMode" extra and defaults to false.
        return getIntent().getBooleanExtra("AllowVisitorMode", false);
    }

    @Override
    public void onClick(View v) {
        if (FastClickUtil.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.registerAct_getVerifyCode) {//验证码
            // Taps during a running countdown are ignored without any message.
            if (!mPresenter.isCountingDown()) {
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    showTipMsg(getString(R.string.dl_no_net), 2, -1);
                    return;
                }
                String phoneNum = phoneNumView.getText().toString();
                // Only the length is checked, so any 11 characters pass, including non-digits such
                // as "1234567890a"; an empty field or "1380000" gets the prompt.
                if (TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11) {
                    showTipMsg(getString(R.string.dl_input_phoneNum), 2, -1);
                } else {
                    // The dialog is built once, and its callback reads the phone field when the
                    // result arrives, so the number sent is whatever is in the field at that
                    // moment.
                    if (verificationDialog == null) {
                        verificationDialog = new VerificationDialog(this);
                        verificationDialog.setCallback(new VerificationDialog.Callback() {
                            @Override
                            public void onResult(boolean isPass, String verificationCode) {
                                if (isPass) {
                                    mPresenter.getVerifyCode(phoneNumView.getText().toString(),verificationCode);
                                }
                            }
                        });
                    }
                    verificationDialog.getVerifyCodeAndShow();
                }
            }
        } else if (v.getId() == R.id.registerAct_registerBtn) {//注册
            // No client-side validation is done here; the field values go to the presenter as
            // typed.
            Map<String, String> map = new HashMap<>();
            map.put("type", "regist");
            map.put("uname", userNameView.getText().toString());
            map.put("pwd", passwordView.getText().toString());
            map.put("mobile", phoneNumView.getText().toString());
            map.put("yzm", verifyCodeView.getText().toString());
            map.put("invitecode", "");
            mPresenter.register(map);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_activity_register);
        applyStatusBarStyle();
    }

    @Override
    protected void onDestroy() {
        // Stops the presenter's countdown so that it no longer drives setVerifyCodeText after the
        // views are gone.
        mPresenter.stopCountdown();
        super.onDestroy();
    }

    @Override
    public void setVerifyCodeText(String text) {
        verifyCodeButton.setText(text);
    }

    @Override
    public void showTipMsg(String msg, int type, int duration) {
        // type selects a predefined snackbar style and duration is passed through unchanged; the
        // callers here pass 2 and -1.
        DLSnackbar.make(getWindow().getDecorView(), msg, duration).setPreDefinedStyle(type).show();
    }
}
