/*
 * Runs a screen that binds a new phone number or changes the one already bound. onCreate reads an
 * optional number from the intent, and applyStatusBarStyle picks a mode: an 11-character number
 * puts it in modify mode, shown masked and locked, and anything else puts it in bind mode with an
 * editable field; bindingNewPhone records which. A get-code tap passes network and length checks,
 * then calls the presenter's partnerBoundsCheck, whose callback type decides between a hint dialog
 * and going straight to the VerificationDialog. The overridden contract methods let the presenter
 * switch mode, update the code button's label and show messages.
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
import com.lornelia.cloudpcsdk.cloudpc.presenter.BindPhonePartnerActP;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.HintDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.VerificationDialog;
import com.lornelia.cloudpcsdk.kf5lib.system.utils.ToastHelper;

/**
 * Mode state lives in bindingNewPhone, which applyStatusBarStyle and refresh both rewrite, so
 * every click path reads the current mode rather than the launch mode.
 */
public class BindPhonePartnerActivity extends BActivity<Contract.IBindPhoneActView, BindPhonePartnerActP> implements View.OnClickListener, Contract.IBindPhoneActView{
    private EditText phoneNumInput;//手机号
    private EditText verifyCodeInput;//验证码

    private TextView verifyCodeButton;//获取验证码

    //新手机
    private boolean bindingNewPhone;
    private Button okButton;//确认
    /**
     * Holds the full unmasked number from the intent; in modify mode the input only shows a masked
     * copy, so presenter calls read this field instead.
     */
    private String phoneNumber;
    private com.lornelia.cloudpcsdk.sunmoonlib.view.TitleBar titleBar;

    private HintDialog hintDialog2;

    /**
     * showHintDialog compares the type from partnerBoundsCheck's callback with these three codes;
     * any other value shows no dialog at all.
     */
    private int typeVerify = 200;
    private int typeContactUs = 101;
    private int typeBindContinue = 102;
    private static final String PHONE_NUMBER_KEY = "com.lornelia.cloudpcsdk.cloudpc.activity.BindPhonePartnerActivity.PHONE_NUMBER_KEY";
    private VerificationDialog verificationDialog;
    private String pendingPhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // May be null when the extra is absent; applyStatusBarStyle treats null like empty and
        // falls back to bind mode.
        phoneNumber = getIntent().getStringExtra(PHONE_NUMBER_KEY);//拿到手机号
        setContentView(R.layout.dl_activity_bindphone_partner);

        phoneNumInput = (EditText)findViewById(R.id.bindPhoneAct_phoneNum);
        verifyCodeInput = (EditText)findViewById(R.id.bindPhoneAct_verifyCode);

        verifyCodeButton = (TextView) findViewById(R.id.bindPhoneAct_getVerifyCode);
        verifyCodeButton.setOnClickListener(this);

        okButton = (Button) findViewById(R.id.bindPhoneAct_OkBtn);
        okButton.setOnClickListener(this);
        titleBar = (com.lornelia.cloudpcsdk.sunmoonlib.view.TitleBar) findViewById(R.id.title_bar);

        // Must run after the findViewById calls above, since it writes to phoneNumInput, okButton
        // and titleBar.
        applyStatusBarStyle();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, BindPhonePartnerActivity.class);
        // NEW_TASK lets the launch work from a non-Activity context such as an application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An empty extra always fails the 11-character test, so screens opened through start
        // always begin in bind mode.
        intent.putExtra(PHONE_NUMBER_KEY, "");//手机号
        context.startActivity(intent);
    }

    private void applyStatusBarStyle() {
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) {//如果不为空，就是等于11位，显示修改手机
            // Keeps the first three and last three digits, e.g. "12345678901" becomes "123" +
            // "*****" + "901" = "123*****901".
            String phone = phoneNumber.substring(0,3) + "*****" + phoneNumber.substring(8);
            phoneNumInput.setText(phone);
            phoneNumInput.setEnabled(false);
            okButton.setText(getstring(R.string.dl_next_step));
            // false means modify mode: requests use the stored phoneNumber, not the locked field.
            bindingNewPhone = false;
            titleBar.setTitle(getstring(R.string.dl_modifyPhone));
        } else {//显示绑定手机
            phoneNumInput.setEnabled(true);
            okButton.setText(getstring(R.string.dl_ok));
            titleBar.setTitle(getstring(R.string.dl_bindPhone));
            bindingNewPhone = true;
        }
    }

    //提示弹窗
    private void showHintDialog(String msg,int type) {
        // The dialog is built once and reused; title, text, buttons and listener are reset on
        // every call.
        if (hintDialog2 == null) {
            hintDialog2 = new HintDialog(this);
        }
        hintDialog2.setTitle(getString(R.string.dl_hint));
        hintDialog2.setHint(msg);

        if (type == typeContactUs) {//联系客服
            hintDialog2.setBtnName(getString(R.string.dl_cancel), getString(R.string.dl_contact_us));
            hintDialog2.show();

            // The listener is replaced on each call, so only the branch that last showed the
            // dialog handles its clicks.
            hintDialog2.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
                @Override
                public void onHintBtnClicked(int which) {

                    if (!com.lornelia.cloudpcsdk.cloudpc.utils.FastClickUtil.isFastClick()) {
                        hintDialog2.dismiss();

                        // Any other value of which only dismisses the dialog.
                        if (which == 2) {//确定，跳转WebView

                            com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.CloudpcSdkProvider.toUrlPage(
                                    BindPhonePartnerActivity.this,//当前
                                    getString(R.string.dl_contact_us),//联系客服
                                    "http://www.partner-site.example/api/Game/aboutus.html",//url
                                    false);
                        }
                    }
                }
            });
        } else if (type == typeBindContinue) {//继续绑定

            hintDialog2.setBtnName(getString(R.string.dl_cancel), getString(R.string.dl_bindphone_continue));
            hintDialog2.show();
            hintDialog2.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
                @Override
                public void onHintBtnClicked(int which) {
                    if (!com.lornelia.cloudpcsdk.cloudpc.utils.FastClickUtil.isFastClick()) {
                        hintDialog2.dismiss();

                        if (which == 2) {
                            // Choosing to continue leads into the same verification step used by
                            // typeVerify.
                            clearSemiTransparentStatusBar();
                        }
                    }
                }
            });
        } else if (type == typeVerify) {
            // This type skips the hint and opens the verification dialog directly.
            clearSemiTransparentStatusBar();
        }
    }

    private void clearSemiTransparentStatusBar() {//弹出验证弹窗

        // The callback is attached once but reads bindingNewPhone and the input when the result
        // arrives, so later mode changes from refresh are still honoured.
        if (verificationDialog == null) {

            verificationDialog = new VerificationDialog(this);
            verificationDialog.setCallback(new VerificationDialog.Callback() {
                @Override
                public void onResult(boolean success, String verifyResult) {

                    if (success) {
                        // Modify mode sends the stored full number; bind mode sends whatever is
                        // typed.
                        String phone = !bindingNewPhone ? phoneNumber : phoneNumInput
                                .getText().toString();

                        mPresenter.getVerifyCode(phone, verifyResult, bindingNewPhone);
                    }
                }
            });
        }
        verificationDialog.getVerifyCodeAndShow();
    }

    @Override
    public void onClick(View v) {
        // Both buttons are ignored while FastClickUtil reports a rapid repeat tap.
        if (!com.lornelia.cloudpcsdk.cloudpc.utils.FastClickUtil.isFastClick()) {//快速点击
            if (v.getId() == R.id.bindPhoneAct_OkBtn) {//确认按钮
                String phoneNum;
                if (!bindingNewPhone) {
                    phoneNum = phoneNumber;
                } else {
                    phoneNum = phoneNumInput.getText().toString();
                }
                // The only local check is length 11; the verification code is passed as typed,
                // even when empty.
                if (TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11) {//没输入11位电话号码
                    showTipMsg(getString(R.string.dl_input_phoneNum),
                            2, -1);
                    return;
                }

                mPresenter.ok(phoneNum, verifyCodeInput.getText().toString(), bindingNewPhone);

            } else if (v.getId() == R.id.bindPhoneAct_getVerifyCode) {//获取验证码
                // Taps during a running countdown are ignored, so no second code request starts.
                if (!mPresenter.isCountingDown()) {//不是正在倒计时

                    if (!com.lornelia.cloudpcsdk.sunmoonlib.util.NetworkUtil.isNetworkAvailable(this)) {//检测网络
                        showTipMsg(getString(R.string.dl_no_net), 2, -1);
                        return;
                    }

                    String phone = phoneNumInput.getText().toString();
                    if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                        showTipMsg(getString(R.string.dl_input_phoneNum),
                                2, -1);
                        return;
                    }

                    // The callback's error flag is not read; msg and type alone choose the dialog.
                    mPresenter.partnerBoundsCheck(phone, bindingNewPhone, new Contract.IBindPhonePartnerCallback() {
                        @Override
                        public void onResult(boolean error, String msg,int type) {
                            showHintDialog(msg,type);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the presenter's countdown when the screen is destroyed.
        mPresenter.stopCountdown();
        super.onDestroy();
    }

    @Override
    public void refresh(boolean checkExist, String phone) {
        pendingPhone = phone;
        // The countdown restarts from scratch for the next code request in either mode.
        mPresenter.resetCountdown();
        if (checkExist) {
            bindingNewPhone = true;
            phoneNumInput.getText().clear();
            phoneNumInput.setHint(getstring(R.string.dl_hint_new_phone_number));
            phoneNumInput.setEnabled(true);
            phoneNumInput.requestFocus();

            verifyCodeInput.getText().clear();
            verifyCodeInput.setHint(getstring(R.string.dl_input_verifyCode));

            okButton.setText(getstring(R.string.dl_ok));
            titleBar.setTitle(getstring(R.string.dl_bindPhone));
        } else {
            bindingNewPhone = false;
            okButton.setText(getstring(R.string.dl_next_step));
            titleBar.setTitle(getstring(R.string.dl_modifyPhone));
        }
    }

    @Override
    public void setVerifyCodeText(String content) {
        verifyCodeButton.setText(content);
    }

    @Override
    public void showTipMsg(String msg, int type, int LENGTH_SHORT) {
        // The type and duration arguments are ignored here; empty messages are dropped and others
        // show as a toast.
        if (!TextUtils.isEmpty(msg)) {
            ToastHelper.showToast(this, msg);
        }
    }

    @Override
    public void verifyCodeRequestFocus() {
        if (verifyCodeInput != null) {
            verifyCodeInput.requestFocus();
        }
    }
}
