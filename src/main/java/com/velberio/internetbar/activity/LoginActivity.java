/*
 * Drives phone login with an SMS code, plus QQ or WeChat sign-in, then logs the same user into the
 * cloud PC SDK and stores the enriched profile. A phone login runs submitLogin, then
 * InternetBarApi.phoneLogin, onLoginResult, loginCloudpc and saveUserDetail. The last step saves
 * the User through LoginManager, sends a local broadcast and finishes the activity. Third-party
 * sign-in goes through ShareSDK and hands the platform user id to
 * InternetBarApi.thirdPartyRegister. The code button's countdown is state shared by
 * countdownHandler, startCountdown and the request callbacks, and codeState gates it so it only
 * starts after a code request.
 */
package com.velberio.internetbar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qq.TencentSSOClientNotInstalledException;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.lornelia.cloudpcsdk.cloudpc.bean.PartnerUserInfo;
import com.lornelia.cloudpcsdk.cloudpc.bean.UserDetail;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.CloudpcSdkProvider;
import com.google.gson.JsonObject;
import com.velberio.internetbar.R;
import com.velberio.internetbar.manager.LoginManager;
import com.velberio.internetbar.activity.base.BaseActivity;
import com.velberio.internetbar.bean.User;
import com.velberio.internetbar.constant.ResponseItem;
import com.velberio.internetbar.http.InternetBarApi;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {
    @BindView(R.id.phone_et)
    EditText mPhoneEt;
    @BindView(R.id.phone_code)
    EditText mPhoneCode;
    @BindView(R.id.get_code)
    TextView mGetCode;
    @BindView(R.id.login)
    TextView mLogin;
    @BindView(R.id.wechat_login)
    ImageView mWechatLogin;
    @BindView(R.id.qq_login)
    ImageView mQqLogin;

    /**
     * Seconds left on the get-code button. The handler shows this value and then decrements it.
     * Setting it to 0 makes the next tick re-enable the button.
     */
    private int countdown = 60; //获取验证码按钮倒计时

    /**
     * Set to 1 when a code is requested and kept until resetCodeState, otherwise -1. It decides
     * whether startCountdown runs, how onRequestError recovers and whether canGoBack defers to
     * BaseActivity.
     */
    private int codeState = -1; //标识验证码状态

    public static void start(Context context){
        Intent starter = new Intent(context, LoginActivity.class);
        context.startActivity(starter);
    }

    /**
     * Same as start, but adds the caller's Intent flags before launching.
     */
    public static void startWithFlags(Context context, int flags){
        Intent starter = new Intent(context, LoginActivity.class);
        starter.addFlags(flags);
        context.startActivity(starter);
    }

    /**
     * Ticks on message 256. Each tick shows the current value, decrements it and reposts itself
     * one second later. A tick that finds 0 re-enables the button and posts nothing more. Starting
     * at 60, the button shows 60 down to 1 and is enabled again on the 61st message, about 60
     * seconds later.
     */
    private Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 256:
                    if(countdown == 0){
                        mGetCode.setEnabled(true);
                        mGetCode.setText(getResources().getString(R.string.retrieve_text));
                    } else {
                        mGetCode.setText(String.format(getResources().getString(R.string.count_down), countdown));
                        countdown --;
                        countdownHandler.sendEmptyMessageDelayed(256, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {

    }

    @OnClick(R.id.get_code)
    void clickGetAuthCode(){
        sendAuthCode();
    }

    @OnClick(R.id.login)
    void clickLogin(){
        submitLogin();
        MobclickAgent.onEvent(this, "login", "click_login");
    }

    @OnClick(R.id.wechat_login)
    void clickWechatLogin(){
        loginThirdParty(Wechat.NAME);
        MobclickAgent.onEvent(this, "login", "click_wechat");
    }

    @OnClick(R.id.qq_login)
    void clickQqLogin(){
        loginThirdParty(QQ.NAME);
        MobclickAgent.onEvent(this, "login", "click_qq");
    }

    /**
     * 发送验证码
     */
    private void sendAuthCode(){
        // Only the phone field is checked here. An empty one shows a toast and leaves the button
        // enabled.
        if(TextUtils.isEmpty(mPhoneEt.getText().toString())){
            showToast(getResources().getString(R.string.input_phone));
        } else {
            // The code flow is marked active before the request, so startCountdown and
            // onRequestError can see that a code was asked for. In the shown code, only the
            // handler tick that finds countdown at 0 re-enables the button.
            codeState = 1;
            mGetCode.setEnabled(false);
            InternetBarApi.sendPhoneCode(this, mPhoneEt.getText().toString(), 2);
        }
    }

    /**
     * 回调，请求验证码返回结果
     */
    public void onSendCodeResult(ResponseItem<JsonObject> response){
        if(response.isSuccess()){
            showToast(getResources().getString(R.string.send_code_success));
        } else {
            countdown = 0;
            showToast(response.getMessage());
        }
    }

    @Override
    public void onRequestError(Throwable error) {
        super.onRequestError(error);
        if (codeState == 1){
            countdown = 0;
        } else {
            super.resetCodeState();
        }
    }

    /**
     * 提交登录
     */
    private void submitLogin(){
        // Both fields must be non-empty. The code itself is not checked here; it goes to the
        // phoneLogin request.
        if(TextUtils.isEmpty(mPhoneEt.getText().toString())){
            showToast(getResources().getString(R.string.input_phone));
        } else if(TextUtils.isEmpty(mPhoneCode.getText().toString())){
            showToast(getResources().getString(R.string.input_auth_code));
        } else {
            // This calls the BaseActivity startCountdown, not the override, so submitting a login
            // does not restart the code-button countdown.
            super.startCountdown();
            InternetBarApi.phoneLogin(this, mPhoneEt.getText().toString(), mPhoneCode.getText().toString());
        }
    }

    /**
     * 回调，登录请求返回结果
     */
    public void onLoginResult(ResponseItem<User> response){
        if(response.isSuccess()){
            loginCloudpc(response.getData());
        } else {
            showToast(response.getMessage());
            super.resetCodeState();
        }
    }

    /**
     * 登录云电脑sdk
     */
    private void loginCloudpc(final User user){
        PartnerUserInfo info = new PartnerUserInfo();
        info.setUserName(user.getPassport());
        if(!TextUtils.isEmpty(user.getDisplayName())){
            info.setNickName(user.getDisplayName());
        }
        if(!TextUtils.isEmpty(user.getPhone())){
            info.setUserPhoneNum(user.getPhone());
        }
        // On success the partner profile is fetched next. On failure the BaseActivity reset runs
        // and the SDK message is shown.
        CloudpcSdkProvider.loginSdk(this, info, false, new CloudpcSdkProvider.LoginCallBack() {
            @Override
            public void onResult(boolean success, String message, UserDetail detail) {
                if(success){
                    saveUserDetail(user);
                } else {
                    LoginActivity.super.resetCodeState();
                    showToast(message);
                }
            }
        });
    }

    /**
     * Second SDK call. It fetches the partner detail, merges grade, yundou, usage times and game
     * authority into the User, then persists it. The base reset runs first on both outcomes.
     */
    private void saveUserDetail(final User user){
        CloudpcSdkProvider.getPartnerUserInfo(this, false, new CloudpcSdkProvider.CallBack() {
            @Override
            public void onResult(boolean success, String message, UserDetail detail) {
                LoginActivity.super.resetCodeState();
                if (success) {
                    // The grade is stored as text built from the user_grade_vip format string, not
                    // as the raw SDK value.
                    user.setUserGrade(String.format(getResources().getString(R.string.user_grade_vip),
                            detail.getUserGrade()));
                    user.setYundou(detail.getYundou());
                    user.setTodayUsedTime(detail.getTodayUsedTime());
                    user.setAllUsedTime(detail.getAllUsedTime());
                    user.setGameAuthority(String.valueOf(detail.getGameAuthority()));
                    LoginManager.getInstance(LoginActivity.this.getApplicationContext()).saveUser(user);

                    // MainActivity's UpdateLoginReceiver listens for this action and redraws its
                    // header from the saved user. Saving happens before the broadcast so that read
                    // sees the new data.
                    Intent intent = new Intent();
                    intent.setAction("com.velberio.internetbar.broadcast.UpdateLoginReceiver");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    // The activity closes only on full success. On failure the user stays here and
                    // sees a toast.
                    finish();
                } else {
                    showToast(message);
                }
            }
        });
    }

    @Override
    public void startCountdown() {
        if(codeState == 1){
            countdown = 60;
            countdownHandler.sendEmptyMessage(256);
        }
    }

    @Override
    public void resetCodeState() {
        codeState = -1;
    }

    /**
     * 登录第三方qq或者微信
     */
    private void loginThirdParty(final String platformName){
        if (TextUtils.equals(platformName, Wechat.NAME)) {
            // WeChat credentials are registered with ShareSDK before getPlatform so the returned
            // platform uses them. QQ gets no such setup here.
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("AppId", "YOUR_WECHAT_APP_ID");
            hashMap.put("AppSecret", "YOUR_WECHAT_APP_SECRET");
            hashMap.put("BypassApproval", "false");
            hashMap.put("Enable", "true");
            ShareSDK.setPlatformDevInfo(Wechat.NAME, hashMap);
        }
        Platform platform = ShareSDK.getPlatform(platformName);
        // An already valid authorization is removed first, so each tap starts the platform flow
        // from an unauthorized state.
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(final Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
                // An empty platform user id ends the flow silently. Otherwise the request work is
                // posted to the UI thread with runOnUiThread.
                if(!TextUtils.isEmpty(platform.getDb().getUserId())){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoginActivity.super.startCountdown();
                            if (TextUtils.equals(platformName, QQ.NAME)) {
                                // The last argument tells the server which platform the id came
                                // from: 1 for QQ and 2 for WeChat, chosen by platformName.
                                InternetBarApi.thirdPartyRegister(LoginActivity.this, platform.getDb().getUserId(), 1);
                            } else if (TextUtils.equals(platformName, Wechat.NAME)) {
                                InternetBarApi.thirdPartyRegister(LoginActivity.this, platform.getDb().getUserId(), 2);
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                showToast(getResources().getString(R.string.login_cancel));
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // A missing client app is detected by exception type. Any other error falls back
                // to the generic auth_fail message.
                if(throwable instanceof TencentSSOClientNotInstalledException){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getResources().getString(R.string.qq_not_install));
                        }
                    });
                } else if(throwable instanceof WechatClientNotExistException){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getResources().getString(R.string.wechat_not_install));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getResources().getString(R.string.auth_fail));
                        }
                    });
                }
            }
        });
        // SSOSetting(false) is applied before showUser(null). showUser starts the authorization,
        // which ends in one of the listener callbacks above.
        platform.SSOSetting(false);
        platform.showUser(null);
    }

    @Override
    protected boolean canGoBack() {
        if(codeState == 1){
            return super.canGoBack();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Pending 256 messages are dropped so no countdown tick touches the views after the
        // activity is destroyed.
        super.onDestroy();
        countdownHandler.removeMessages(256);
    }
}
