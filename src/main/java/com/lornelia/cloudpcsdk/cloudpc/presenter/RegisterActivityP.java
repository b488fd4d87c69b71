/*
 * Handles account registration: it requests an SMS code under the registration scene, validates
 * and completes the sign-up form, and posts it through Retrofit, reporting results as view tips.
 * It uses the same countdown scheme as the binding presenter: countdown 60 means idle,
 * getVerifyCode starts a thread on run() that lowers it each second, and failed code requests
 * force it to 0 so the timer ends early. After a successful register call, logoutToLogin replaces
 * the current screen with the login screen. onCreate must run first because the callbacks use the
 * loading dialog it creates.
 */
package com.lornelia.cloudpcsdk.cloudpc.presenter;

import android.app.Activity;
import android.os.SystemClock;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.activity.LoginActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.RegisterActivity;
import com.lornelia.cloudpcsdk.cloudpc.bean.SimpleResult;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.mode.RetrofitUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.SdkPartnerStore;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.LoadingDialog;
import com.lornelia.cloudpcsdk.sunmoonlib.basemvp.BasePresenter;
import com.lornelia.cloudpcsdk.sunmoonlib.util.ActivityStack;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LooperUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.util.NetworkUtil;
import com.lornelia.gamestream.core.computers.IdentityManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The presenter is its own countdown thread body; run() and the callbacks write countdown under
 * this object's monitor.
 */
public class RegisterActivityP extends BasePresenter<Contract.IRegisterActView> implements Contract.IRegisterActP, Runnable {

    private LoadingDialog loadingDialog;

    // Hour-based token: year - month + day - hour, then encoded
    public static String buildDateToken() {
        // Same hourly value as in the binding presenter, built at each call, so requests on either
        // side of an hour change carry different tokens.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd-HH");
        String time1 = format1.format(new Date(System.currentTimeMillis()));
        String[] times = time1.split("-");
        String ps = (Integer.parseInt(times[0]) - Integer.parseInt(times[1]) + Integer.parseInt(times[2]) - Integer.parseInt(times[3])) + "";
        return StringCodec.encodeWithPrefix(ps);
    }

    /**
     * True while countdown differs from 60; this class has no reset method, so only run() brings
     * it back to 60.
     */
    public boolean isCountingDown() {
        return this.countdown != 60;
    }

    /**
     * Ignored while a countdown runs. The timer starts before the request; HTTP errors and network
     * failures set countdown to 0 so the next tick ends it, while a refusal reported in the body
     * lets it continue.
     */
    @Override
    public void getVerifyCode(String phoneNum, String pictureCode) {
        if (countdown == 60) {
            if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
                // As used here, success tips pass 1 and error tips pass 2 as the second argument,
                // and every call passes -1 as the third.
                mView.showTipMsg(getString(R.string.dl_no_net), 2, -1);
                return;
            }
            if (phoneNum == null || phoneNum.equals("") || phoneNum.length() != 11) {
                mView.showTipMsg(getString(R.string.dl_input_phoneNum), 2, -1);
                return;
            }
            running = true;
            timerThread = new Thread(RegisterActivityP.this);
            timerThread.start();
            // yzm_reg is the scene key sent for registration codes, together with the picture
            // code, the IdentityManager id and the hourly token.
            Call<SimpleResult> call = RetrofitUtil.createYunApi().getVerifyCode(phoneNum, "yzm_reg", pictureCode, IdentityManager.getUniqueId(), buildDateToken());
            call.enqueue(new Callback<SimpleResult>() {
                @Override
                public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                    loadingDialog.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        SimpleResult result = response.body();
                        if (result.isSuccess()) {
                            // verify code get succeed
                            mView.showTipMsg(getString(R.string.dl_verifyCode_send_success), 1, -1);
                        } else {
                            mView.showTipMsg(result.getMsg(), 2, -1);
                        }
                    } else {
                        synchronized (RegisterActivityP.this) {
                            countdown = 0;
                        }
                        mView.showTipMsg(getString(R.string.dl_server_err), 2, -1);
                    }
                }

                @Override
                public void onFailure(Call<SimpleResult> call, Throwable t) {
                    loadingDialog.dismiss();
                    synchronized (RegisterActivityP.this) {
                        countdown = 0;
                    }
                    mView.showTipMsg(getString(R.string.dl_net_timeOut), 2, -1);
                }
            });
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadingDialog = new LoadingDialog(mView.getContext());
    }

    /**
     * Checks the caller's map and then writes into it: once validation passes, that map holds the
     * scrambled password, channel_code and token.
     */
    @Override
    public void register(Map<String, String> body) {
        if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
            mView.showTipMsg(getString(R.string.dl_no_net), 2, -1);
            return;
        }
        String phone = body.get("mobile");

        // Fields are checked in form order, so only the first problem is reported.
        if ("".equals(phone) || phone.length() != 11) {
            mView.showTipMsg(getString(R.string.dl_input_phoneNum), 2, -1);
            return;
        }
        if ("".equals(body.get("yzm"))) {
            mView.showTipMsg(getString(R.string.dl_input_verifyCode), 2, -1);
            return;
        }
        if ("".equals(body.get("uname"))) {
            mView.showTipMsg(getString(R.string.dl_input_userName), 2, -1);
            return;
        }
        String pwd = body.get("pwd");
        if ("".equals(pwd)) {
            mView.showTipMsg(getString(R.string.dl_input_userPsw), 2, -1);
            return;
        }
        body.put("pwd", StringCodec.scramble(pwd));
        // The channel id is turned into text by concatenation with an empty string.
        body.put("channel_code", "" + SdkPartnerStore.getChannelId2(mView.getContext()));
        body.put("token", SdkPartnerStore.getAuthSignature(mView.getContext()));
        loadingDialog.show();

        Call<SimpleResult> call = RetrofitUtil.createYunApi().register(body);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                loadingDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    SimpleResult result = response.body();
                    if (result.isSuccess()) {
                        // The tip is shown before logoutToLogin finishes this activity.
                        mView.showTipMsg(getString(R.string.dl_register_success), 1, -1);
                        logoutToLogin();

                    } else {
                        mView.showTipMsg("" + result.getMsg(), 2, -1);
                    }
                } else {
                    mView.showTipMsg(getString(R.string.dl_server_err), 2, -1);
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                loadingDialog.dismiss();
                LogUtil.logError("devlog", "register err:" + t.getMessage());
                mView.showTipMsg(getString(R.string.dl_net_timeOut), 2, -1);
            }
        });
    }

    /**
     * With visitor mode allowed, every stacked activity that is not a RegisterActivity is finished
     * first; without it, the other screens stay open. LoginActivity then starts with the same
     * visitor flag, and the view's context, cast to Activity, is finished.
     */
    private void logoutToLogin() {
        if (mView.getIsAllowVisitorMode()) {
            for (Activity act : ActivityStack.getInstance().getActivities()) {
                if (!(act instanceof RegisterActivity)) {
                    act.finish();
                }
            }
        }
        LoginActivity.start(mView.getContext(), mView.getIsAllowVisitorMode());
        ((Activity) mView.getContext()).finish();
    }

    /**
     * 60 is the idle value; any other number means a countdown is live or was cut short by a
     * failed request.
     */
    private volatile int countdown = 60;
    private volatile boolean running;
    private Thread timerThread;

    /**
     * Stops the loop after the current SystemClock.sleep at the latest, since that sleep does not
     * end on interrupt; countdown keeps its current value.
     */
    public void stopCountdown() {
        if (timerThread != null) {
            running = false;
            if (timerThread.isAlive()) {
                timerThread.interrupt();
            }
            timerThread = null;
        }
    }

    /**
     * From 60 the label shows 59 down to 1; the 60th tick reaches 0, restores 60 and shows the
     * fixed initial label.
     */
    @Override
    public void run() {
        while (running) {
            synchronized (this) {
                countdown--;
            }
            if (countdown <= 0) {
                running = false;
                countdown = 60;
                // setVerifyCodeTextUI is passed to LooperUtil by name, so that method must keep
                // its name and its single String parameter.
                LooperUtil.call(this, "setVerifyCodeTextUI", "发送验证");
                break;
            }
            LooperUtil.call(this, "setVerifyCodeTextUI", countdown + getString(R.string.dl_second));
            SystemClock.sleep(1000);
        }
    }

    protected void setVerifyCodeTextUI(String text) {
        mView.setVerifyCodeText(text);
    }
}
