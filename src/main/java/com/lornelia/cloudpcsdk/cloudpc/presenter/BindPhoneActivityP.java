/*
 * Presenter for the phone-binding screen. It requests an SMS code while running a 60-second
 * countdown on a thread of its own, and it submits the phone number and code in a signed bind
 * request. secondsLeft is shared by the countdown thread, the network callbacks and the view. A
 * value of 60 means idle, any other value means counting, and counting blocks further code
 * requests. Countdown text reaches the view through LooperUtil, which calls setVerifyCodeTextUI.
 * onCreate must run before ok, because ok uses the loading dialog that onCreate creates.
 */
package com.lornelia.cloudpcsdk.cloudpc.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.SimpleResult;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.mode.RetrofitUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.SdkPartnerStore;
import com.lornelia.cloudpcsdk.cloudpc.utils.SignUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.LoadingDialog;
import com.lornelia.cloudpcsdk.sunmoonlib.basemvp.BasePresenter;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LooperUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.util.NetworkUtil;
import com.lornelia.gamestream.core.computers.IdentityManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindPhoneActivityP extends BasePresenter<Contract.IBindPhoneActView> implements Contract.IBindPhoneActP, Runnable {

    /**
     * 60 is the idle value. run decrements it once per second, and failed code requests set it to
     * 0 so that the next tick ends the countdown.
     */
    private volatile int secondsLeft = 60;

    private Thread countdownThread;

    /**
     * The loop in run checks this flag; it is volatile so that a change made by stopCountdown is
     * seen by the countdown thread.
     */
    private volatile boolean running;

    private LoadingDialog loadingDialog;

    /**
     * Builds a per-hour value from the device's local time, computed as year − month + day − hour.
     * The result lies between year − 34 (month 12, day 1, hour 23) and year + 30 (month 1, day 31,
     * hour 0), and it changes every hour.
     */
    public static String buildDateToken() {
        long ts = System.currentTimeMillis();
        String dateTime = new SimpleDateFormat("yyyy-MM-dd-HH").format(new Date(ts));
        // The pattern yields exactly four numeric fields: year, month, day and hour.
        String[] split = dateTime.split("-");
        int token = Integer.parseInt(split[0]) - Integer.parseInt(split[1])
                + Integer.parseInt(split[2]) - Integer.parseInt(split[3]);
        return StringCodec.encodeWithPrefix(String.valueOf(token));
    }

    public boolean isCounting() {
        return secondsLeft != 60;
    }

    /**
     * This only resets the counter and does not stop the thread. If the thread is still running,
     * its next tick decrements the value to 59 and the countdown carries on.
     */
    public synchronized void resetCountdown() {
        secondsLeft = 60;
    }

    /**
     * SystemClock.sleep ignores interrupts, so the loop ends at its next check of running.
     * secondsLeft is not reset, so a countdown stopped at, say, 45 leaves isCounting true and
     * blocks getVerifyCode until resetCountdown is called.
     */
    public void stopCountdown() {
        if (countdownThread != null) {
            running = false;
            if (countdownThread.isAlive()) {
                countdownThread.interrupt();
            }
            countdownThread = null;
        }
    }

    @Override
    public void getVerifyCode(String phoneNum, String captchaKey, boolean isChangeMode) {
        if (secondsLeft != 60) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
            mView.showToast(getString(R.string.dl_no_net));
            return;
        }
        // The number must be exactly 11 characters long; its content is not checked.
        if (phoneNum == null || phoneNum.equals("") || phoneNum.length() != 11) {
            mView.showToast(getString(R.string.dl_input_phoneNum));
            return;
        }

        // The countdown starts before the request is sent. The failure paths below stop it by
        // forcing secondsLeft to 0.
        running = true;
        countdownThread = new Thread(this);
        countdownThread.start();
        // The mode selects which verification policy the server applies.
        String policy = isChangeMode ? "yzm_mobile_myop" : "yzm_mobile_modify";

        String uuid = IdentityManager.getUniqueId();
        String token = buildDateToken();
        Call<SimpleResult> call = RetrofitUtil.createYunApi()
                .getVerifyCode(phoneNum, policy, captchaKey, uuid, token);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                // Only an HTTP failure or an empty body stops the countdown. A business-level
                // rejection shows the server message and lets the countdown continue.
                if (response.isSuccessful() && response.body() != null) {
                    SimpleResult simpleResult = response.body();
                    if (simpleResult.isSuccess()) {
                        mView.showToast(getString(R.string.dl_verifyCode_send_success));
                    } else {
                        mView.showToast(simpleResult.getMsg());
                    }
                } else {
                    // Setting the value to 0 makes the next tick compute −1, which ends the loop
                    // and restores 60.
                    synchronized (BindPhoneActivityP.this) {
                        secondsLeft = 0;
                    }
                    mView.showToast(getString(R.string.dl_server_err));
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                loadingDialog.dismiss();
                synchronized (BindPhoneActivityP.this) {
                    secondsLeft = 0;
                }
                mView.showToast(getString(R.string.dl_net_timeOut));
            }
        });
    }

    @Override
    public void ok(String phoneNum, String verifyCode, boolean isChangeMode) {
        if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
            mView.showToast(getString(R.string.dl_no_net));
            return;
        }
        if (phoneNum == null || phoneNum.equals("") || phoneNum.length() != 11) {
            mView.showToast(getString(R.string.dl_input_phoneNum));
            return;
        }
        if (verifyCode == null || verifyCode.equals("")) {
            mView.showToast(getString(R.string.dl_input_verifyCode));
            return;
        }

        // The account falls back to an empty string when no partner user name has been stored.
        String account = (String) SPUtils.get(mView.getContext(), "SDK_PartnerUserName", "");
        String partnerToken = SdkPartnerStore.getAuthSignature(mView.getContext());
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("token", partnerToken);
        params.put("mobile", phoneNum);
        params.put("yzm", verifyCode);
        // auth is added last so that it signs the four entries above it.
        params.put("auth", StringCodec.md5(SignUtil.sign(params)));

        loadingDialog.show();
        Call<SimpleResult> call = RetrofitUtil.createYunApi().bindPhone(params);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                loadingDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    SimpleResult simpleResult = response.body();
                    if (simpleResult.isSuccess()) {
                        if (!isChangeMode) { // the screen passes its bind mode: false while the old number is confirmed
                            mView.refresh(true, phoneNum);
                            return;
                        }
                        // 绑定成功后把输入的手机号写入本地缓存
                        UserSettings.setPhone(phoneNum);
                        mView.showToast(getString(R.string.dl_bind_success));
                        // Other components can listen for this broadcast action; the bound number
                        // travels in the phoneNum extra.
                        Intent intent = new Intent("com.lornelia.cloudpc.ACTION_BIND_PHONE_OK");
                        intent.putExtra("phoneNum", phoneNum);
                        mView.getContext().sendBroadcast(intent);
                        // The cast requires the view's context to be an Activity.
                        Activity activity = (Activity) mView.getContext();
                        activity.finish();
                    } else {
                        mView.showToast(simpleResult.getMsg());
                    }
                } else {
                    mView.showToast(getString(R.string.dl_server_err));
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                loadingDialog.dismiss();
                LogUtil.log("nova", "bindPhoneNum err:" + t.getMessage());
                mView.showToast(getString(R.string.dl_net_timeOut));
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadingDialog = new LoadingDialog(mView.getContext());
    }

    @Override
    public void run() {
        // Each pass decrements the counter under the lock, shows the seconds left, and sleeps one
        // second. Starting from 60 the view shows 59 down to 1; the next decrement yields 0, which
        // restores the idle state and the fixed label.
        while (running) {
            int left;
            synchronized (this) {
                left = --secondsLeft;
            }
            if (left > 0) {
                // The view method is named here by string, so setVerifyCodeTextUI must keep that
                // name and its single String parameter.
                LooperUtil.call(this, "setVerifyCodeTextUI", left + getString(R.string.dl_second));
            } else {
                running = false;
                // Restoring 60 makes isCounting false again and lets getVerifyCode run.
                secondsLeft = 60;
                LooperUtil.call(this, "setVerifyCodeTextUI", "\u53d1\u9001\u9a8c\u8bc1");
                break;
            }
            SystemClock.sleep(1000);
        }
    }

    protected void setVerifyCodeTextUI(String text) {
        mView.setVerifyCodeText(text);
    }

}
