/*
 * Runs a password-reset screen. onCreate inflates the layout, binds views through
 * applyStatusBarStyle and sets the title from the intent; when an 11-character phone extra is
 * present, the field shows it masked and locked. clearSemiTransparentStatusBar supplies the number
 * for every request: the stored full number if there is one, else the typed text. A get-code tap
 * passes countdown, network and length checks, then opens a VerificationDialog whose success asks
 * the presenter for a code. The OK tap packs number, code and both passwords into a parameter map
 * for the presenter's ok.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lornelia.base.widget.dlsnakbar.DLSnackbar;
import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.presenter.ForgetPswActivityP;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.VerificationDialog;
import com.lornelia.cloudpcsdk.sunmoonlib.view.TitleBar;

import java.util.HashMap;
import java.util.Map;

public class ForgetPswActivity extends BActivity<Contract.IForgetPswActView, ForgetPswActivityP> implements View.OnClickListener
, Contract.IForgetPswActView {

  private EditText phoneNumInput;
  private EditText verifyCodeInput;
  private TextView verifyCodeButton;

  private EditText newPswInput;//新的密码
  private EditText newPswConfirmInput;//新的密码确认

  //忘记密码
  private TitleBar titleBar;
  /**
   * Unmasked number from the intent; the field may only show a masked copy, so requests read this
   * instead.
   */
  private String phoneNumber;//手机号
  private VerificationDialog verificationDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.dl_activity_forgetpsw);
    // Must follow setContentView and come before titleBar.setTitle, because it is what assigns
    // titleBar and the other views.
    applyStatusBarStyle();
    String title = getIntent().getStringExtra("TitleKey");//标题
    titleBar.setTitle(title);

    String phoneNum = getIntent().getStringExtra("PhoneNumKey");//手机号码
    this.phoneNumber = phoneNum;
    // Shorter or empty extras leave the field editable, and clearSemiTransparentStatusBar then
    // reads the typed text.
    if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11) {
      String phone = phoneNum.substring(0, 3) + "*****" + phoneNum.substring(8);
      phoneNumInput.setText(phone);
      phoneNumInput.setEnabled(false);
      phoneNumInput.setClickable(false);
    }
  }

  /**
   * Launched from an Activity, so no NEW_TASK flag is added; both extras may be null.
   */
  public static void start(Activity context, String title, String phone) {
    Intent intent = new Intent(context, ForgetPswActivity.class);
    intent.putExtra("TitleKey", title);//标题
    intent.putExtra("PhoneNumKey", phone);//手机号码
    context.startActivity(intent);
  }

  @Override
  protected void onDestroy() {
    // Stops the presenter's countdown when the screen is destroyed.
    mPresenter.stopCountdown();
    super.onDestroy();
  }

  private void applyStatusBarStyle() {
    // Binds all views and attaches click listeners for the get-code and OK buttons.
    titleBar = (TitleBar) findViewById(R.id.forgetPswAct_TitleBar);
    //phoneNumInput:输入手机号
    phoneNumInput = (EditText) findViewById(R.id.forgetPswAct_phoneNum);

    //verifyCodeInput:输入验证码
    verifyCodeInput = (EditText) findViewById(R.id.forgetPswAct_verifyCode);

    newPswInput = (EditText) findViewById(R.id.forgetPswAct_newPsw);//新的密码
    newPswConfirmInput = (EditText) findViewById(R.id.forgetPswAct_newPsw1);//新的密码确认

    verifyCodeButton = (TextView) findViewById(R.id.forgetPswAct_getVerifyCode);//获取验证码
    verifyCodeButton.setOnClickListener(this);//添加监听

    findViewById(R.id.forgetPswAct_OkBtn).setOnClickListener(this);
  }

  private String clearSemiTransparentStatusBar() {//得到手机号
    // A null or empty stored number means the user typed one, so the field's text is returned.
    if (TextUtils.isEmpty(phoneNumber)) {
      return phoneNumInput.getText().toString();
    }
    return phoneNumber;
  }

  @Override
  public void onClick(View v) {
    if (!com.lornelia.cloudpcsdk.cloudpc.utils.FastClickUtil.isFastClick()) {//不是快速点击的
      if (v.getId() == R.id.forgetPswAct_getVerifyCode) {//获取验证码

          // Taps while the countdown is running are ignored.
          if (!mPresenter.isCounting()) {//没有在倒计时

              if (!com.lornelia.cloudpcsdk.sunmoonlib.util.NetworkUtil.isNetworkAvailable(this)) {//检测网络

                  showTipMsg(getString(R.string.dl_no_net), 2, -1);//没有网络
                  return;
              }

              String phone = clearSemiTransparentStatusBar();//得到手机号
              if (TextUtils.isEmpty(phone) || phone.length() != 11) {//得到手机号不是相符合的不11位
                  showTipMsg(getString(R.string.dl_input_phoneNum),
                          2, -1);//输入正确的手机号
                  return;
              }

              // Built once; its callback re-reads the number when the result arrives.
              if (verificationDialog == null) {//验证码弹窗
                  verificationDialog = new VerificationDialog(this);
                  verificationDialog.setCallback(new VerificationDialog.Callback() {
                      @Override
                      public void onResult(boolean success, String verifyResult) {
                          if (success) {
                              mPresenter.getVerifyCode(clearSemiTransparentStatusBar(), verifyResult);
                              //得到验证码，传入请求Presenter
                          }
                      }
                  });
              }
              verificationDialog.getVerifyCodeAndShow();
          }

      } else if (v.getId() == R.id.forgetPswAct_OkBtn) {//button按钮

          Map<String, String> params = new HashMap<>();
          params.put("type", "resetUserMobile");
          // Keys and values go to the presenter as typed, with no local length, empty or match
          // check.
          params.put("mobile",clearSemiTransparentStatusBar());
          params.put("yzm",verifyCodeInput.getText().toString());
          params.put("pwd",newPswInput.getText().toString());
          params.put("pwd2",newPswConfirmInput.getText().toString());
          mPresenter.ok(params);
      }
    }
  }

  @Override
  public void setVerifyCodeText(String content) {
    verifyCodeButton.setText(content);
  }

  @Override
  public void showTipMsg(String msg, int type, int LENGTH_SHORT) {
    // The type selects a predefined snackbar style and LENGTH_SHORT is passed through as the
    // duration; callers here pass 2 and -1.
    DLSnackbar.make(getWindow().getDecorView(), msg, LENGTH_SHORT)
        .setPreDefinedStyle(type)
        .show();
  }
}
