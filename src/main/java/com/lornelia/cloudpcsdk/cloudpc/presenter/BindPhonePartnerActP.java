/*
 * Drives the screen that binds a mobile number to a partner account. It validates input, requests
 * SMS codes, asks the server about a number's binding state and submits the binding through
 * Retrofit calls that report back to the view. The countdown field is also the resend lock: 60
 * means idle, and getVerifyCode starts a thread on run() that lowers it once a second and pushes
 * the button label through LooperUtil. When ok is called with phoneChanged true, it stores the
 * number, broadcasts it and logs the partner user in again through bindAndLogin. onCreate must run
 * before ok or partnerBoundsCheck, because both show the loading dialog it creates.
 */
package com.lornelia.cloudpcsdk.cloudpc.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.PartnerUserInfo;
import com.lornelia.cloudpcsdk.cloudpc.bean.SimpleResult;
import com.lornelia.cloudpcsdk.cloudpc.bean.UserDetail;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.mode.RetrofitUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.SignUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.CloudpcSdkProvider;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.SdkPartnerStore;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.HintDialog;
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

/**
 * Implements Runnable so the presenter itself is the body of the countdown thread; run() and the
 * network callbacks share countdown and synchronize its writes on this object.
 */
public class BindPhonePartnerActP extends BasePresenter<Contract.IBindPhoneActView> implements Contract.IBindPhonePartnerActP, Runnable {

    private LoadingDialog loadingDialog;
    private HintDialog hintDialog;

    // Hour-based token: year - month + day - hour, then encoded
    public static String buildDateToken() {
        // Formats the current hour in the default time zone, splits it into four integers and
        // combines them as year - month + day - hour; the value changes whenever the local hour
        // changes, so it is built fresh for each request.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd-HH");
        String time1 = format1.format(new Date(System.currentTimeMillis()));
        String[] times = time1.split("-");
        // Month and hour are subtracted and day is added, so month 3, day 10 and hour 8 add -3 +
        // 10 - 8 = -1 to the year before the sum becomes decimal text.
        String ps = (Integer.parseInt(times[0]) - Integer.parseInt(times[1]) + Integer.parseInt(times[2]) - Integer.parseInt(times[3])) + "";
        return StringCodec.encodeWithPrefix(ps);
    }

    /**
     * Rebuilds the partner identity from the user name saved under SDK_PartnerUserName, which is
     * empty if none was saved, and logs it in again; on success the host Activity is finished, so
     * the view's context must be an Activity.
     */
    private void bindAndLogin() {
        PartnerUserInfo partnerUserInfo = new PartnerUserInfo();
        String username = (String) SPUtils.get(mView.getContext(), "SDK_PartnerUserName", "");
        partnerUserInfo.setUserName(username);
        CloudpcSdkProvider.registerLoginSdk(mView.getContext(), partnerUserInfo, true, new CloudpcSdkProvider.LoginCallBack() {
            @Override
            public void onResult(boolean isSuceess, String msg, UserDetail args1) {
                if (isSuceess) {
                    mView.showToast(BindPhonePartnerActP.this.getString(R.string.dl_bind_success));
                    ((Activity) mView.getContext()).finish();
                } else {
                    mView.showToast(BindPhonePartnerActP.this.getString(R.string.dl_net_timeOut));
                }
            }
        });
    }

    /**
     * Seconds left before another code may be requested; 60 is the idle value, so any other number
     * means a countdown is running or was cut short.
     */
    private volatile int countdown = 60;
    /**
     * Loop flag for run(), cleared by stopCountdown or when the count reaches zero.
     */
    private volatile boolean running;
    private Thread timerThread;

    /**
     * True whenever countdown differs from 60, including after stopCountdown, which leaves the
     * value where it stopped until resetCountdown restores 60.
     */
    public boolean isCountingDown() {
        return this.countdown != 60;
    }

    public synchronized void resetCountdown() {
        countdown = 60;
    }

    /**
     * Clears the loop flag and interrupts the thread; SystemClock.sleep does not end early on
     * interrupt, so the thread can finish its current one-second sleep before it sees running
     * false and leaves the loop.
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
     * Does nothing unless countdown is 60, so taps during a countdown are silently ignored. The
     * timer starts before the request is sent.
     */
    @Override
    public void getVerifyCode(String phoneNum, String pictureCode, boolean bindPsw) {
        if (countdown == 60) {
            if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
                mView.showToast(getString(R.string.dl_no_net));
                return;
            }
            // Only the length is tested, so any 11-character string passes.
            if (phoneNum == null || phoneNum.equals("") || phoneNum.length() != 11) {
                mView.showToast(getString(R.string.dl_input_phoneNum));
                return;
            }
            running = true;
            timerThread = new Thread(this);
            timerThread.start();
            // bindPsw picks which of the two scene keys goes with the request.
            String scene = bindPsw ? "yzm_mobile_myop" : "yzm_mobile_modify";
            Call<SimpleResult> call = RetrofitUtil.createYunApi().getVerifyCode(phoneNum, scene, pictureCode, IdentityManager.getUniqueId(), buildDateToken());
            call.enqueue(new Callback<SimpleResult>() {
                @Override
                public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        SimpleResult result = response.body();
                        // A refusal reported in the body lets the countdown run on, unlike HTTP or
                        // network failures, which release it below.
                        if (result.isSuccess()) {
                            // verify code get succeed
                            mView.showToast(getString(R.string.dl_verifyCode_send_success));
                        } else {
                            mView.showToast(result.getMsg());
                        }
                    } else {
                        // Setting 0 under the same lock that run() takes makes its next decrement
                        // reach -1, which resets to 60 and restores the label within about a
                        // second.
                        synchronized (BindPhonePartnerActP.this) {
                            countdown = 0;
                        }
                        mView.showToast(getString(R.string.dl_server_err));
                    }
                }

                @Override
                public void onFailure(Call<SimpleResult> call, Throwable t) {
                    loadingDialog.dismiss();
                    synchronized (BindPhonePartnerActP.this) {
                        countdown = 0;
                    }
                    mView.showToast(getString(R.string.dl_net_timeOut));
                }
            });
        }

    }

    @Override
    public void ok(final String phoneNum, String pictureCode, boolean phoneChanged) {
        if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
            mView.showToast(getString(R.string.dl_no_net));
            return;
        }
        if (phoneNum == null || phoneNum.equals("") || phoneNum.length() != 11) {
            mView.showToast(getString(R.string.dl_input_phoneNum));
            return;
        }
        if (pictureCode == null || pictureCode.equals("")) {
            mView.showToast(getString(R.string.dl_input_verifyCode));
            return;
        }
        Map<String, String> map = new HashMap<>();
        // An empty account is sent when no partner user name was saved.
        String account = (String) SPUtils.get(mView.getContext(), "SDK_PartnerUserName", "");
        map.put("account", account);
        map.put("token", SdkPartnerStore.getAuthSignature(mView.getContext()));
        map.put("mobile", phoneNum);
        map.put("yzm", pictureCode);
        // The map is signed before auth is added, so auth covers account, token, mobile and yzm
        // but not itself.
        String signStr = SignUtil.sign(map);
        String auth = StringCodec.md5(signStr);
        map.put("auth", auth);
        loadingDialog.show();
        Call<SimpleResult> call = RetrofitUtil.createYunApi().bindPhonePartner(map);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                loadingDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    SimpleResult result = response.body();
                    if (result.isSuccess()) {
                        if (!phoneChanged) { // false while the old number is confirmed: go on to the new one
                            mView.refresh(true, phoneNum);
                            return;
                        }
                        // Only this path saves the number, broadcasts it with phoneNum as an extra
                        // and then logs in again.
                        UserSettings.setPhone(phoneNum);
                        //broadcast
                        Intent intent = new Intent("com.lornelia.cloudpc.ACTION_BIND_PHONE_OK");
                        intent.putExtra("phoneNum", phoneNum);
                        mView.getContext().sendBroadcast(intent);
                        bindAndLogin();
                    } else {
                        mView.showToast(result.getMsg());
                    }
                } else {
                    mView.showToast(getString(R.string.dl_the_server_is_busy));
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                loadingDialog.dismiss();
                LogUtil.logError("devlog", "bindPhoneNum err:" + t.getMessage());
                mView.showToast(getString(R.string.dl_net_timeOut));
            }
        });
    }

    /**
     * Creates the dialogs that ok, partnerBoundsCheck and the callbacks use.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        hintDialog = new HintDialog(mView.getContext());
        loadingDialog = new LoadingDialog(mView.getContext());
    }

    /**
     * Reports success, the message and the server status to callback. When validation fails, or
     * when the response is non-2xx or has no body, only a toast is shown and callback is not
     * called. A network failure calls callback with false and status 0.
     */
    @Override
    public void partnerBoundsCheck(String phoneNum, boolean bindPsw, final Contract.IBindPhonePartnerCallback callback) {
        if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
            mView.showToast(getString(R.string.dl_no_net));
            return;
        }
        if (phoneNum == null || phoneNum.equals("") || phoneNum.length() != 11) {
            mView.showToast(getString(R.string.dl_input_phoneNum));
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", SdkPartnerStore.getAuthSignature(mView.getContext()));
        map.put("mobile", phoneNum);
        String account = (String) SPUtils.get(mView.getContext(), "SDK_PartnerUserName", "");
        map.put("account", account);
        String signStr = SignUtil.sign(map);
        String auth = StringCodec.md5(signStr);
        map.put("auth", auth);
        loadingDialog.show();
        Call<SimpleResult> call = RetrofitUtil.createYunApi().PartnerBoundsCheckApi(map);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                loadingDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    SimpleResult result = response.body();
                    if (result.isSuccess()) {
                        LogUtil.logDebug("PartnerBoundsCheckApi===========status", result.getStatus() + "");
                        callback.onResult(true, result.getMsg(), result.getStatus());
                    } else {
                        callback.onResult(false, result.getMsg(), result.getStatus());
                    }
                } else {
                    mView.showToast(getString(R.string.dl_server_err));
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                loadingDialog.dismiss();
                LogUtil.logError("devlog", "bindPhoneNum err:" + t.getMessage());
                callback.onResult(false, getString(R.string.dl_net_timeOut), 0);
            }
        });
    }

    /**
     * Counts down from the current value once per second. Starting at 60, the label shows 59 down
     * to 1, and on the 60th tick the count reaches 0, resets to 60 and shows the fixed initial
     * label.
     */
    @Override
    public void run() {
        while (running) {
            synchronized (this) {
                countdown--;
            }
            if (countdown <= 0) {
                running = false;
                // Restoring 60 here is what lets getVerifyCode act again and makes isCountingDown
                // false.
                countdown = 60;
                // The target method is named as a string, so renaming setVerifyCodeTextUI breaks
                // the label updates without a compile error.
                LooperUtil.call(this, "setVerifyCodeTextUI", "发送验证");
                break;
            }
            LooperUtil.call(this, "setVerifyCodeTextUI", countdown + getString(R.string.dl_second));
            SystemClock.sleep(1000);
        }
    }

    /**
     * Keep this name and its single String parameter, because run() refers to the method by its
     * name.
     */
    protected void setVerifyCodeTextUI(String text) {
        mView.setVerifyCodeText(text);
    }
}
