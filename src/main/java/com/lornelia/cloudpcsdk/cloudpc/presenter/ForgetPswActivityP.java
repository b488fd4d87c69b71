/*
 * Presenter for the password-reset screen. It requests an SMS code while running a 60-second
 * countdown on its own thread, with secondsLeft at 60 meaning idle. Submitting is a chain of two
 * requests: ok validates the form and checks the code with the server, and that check returns a
 * key in its message field. resetPassword then sends the form together with that key, and on
 * success stores the scrambled new password and closes the screen. onCreate must run first,
 * because it creates the loading dialog that the requests show and dismiss.
 */
package com.lornelia.cloudpcsdk.cloudpc.presenter;

import android.app.Activity;
import android.os.SystemClock;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.SimpleResult;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.mode.RetrofitUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.LoadingDialog;
import com.lornelia.cloudpcsdk.sunmoonlib.basemvp.BasePresenter;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LooperUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.util.NetworkUtil;
import com.lornelia.gamestream.core.computers.IdentityManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPswActivityP extends BasePresenter<Contract.IForgetPswActView> implements Contract.IForgetPswActP, Runnable {

    /**
     * Any value other than 60 blocks new code requests. The countdown thread decrements it, and
     * failed requests set it to 0 to end the countdown at the next tick.
     */
    private volatile int secondsLeft = 60;

    private Thread countdownThread;

    /**
     * Set by getVerifyCode and cleared by run or stopCountdown; it is volatile so that the
     * countdown thread sees the change.
     */
    private volatile boolean running;

    private LoadingDialog loadingDialog;

    /**
     * Produces the same hourly value as the bind screen: year − month + day − hour in local time,
     * always within year − 34 to year + 30.
     */
    public static String buildDateToken() {
        long ts = System.currentTimeMillis();
        String dateTime = new SimpleDateFormat("yyyy-MM-dd-HH").format(new Date(ts));
        String[] split = dateTime.split("-");
        int token = Integer.parseInt(split[0]) - Integer.parseInt(split[1])
                + Integer.parseInt(split[2]) - Integer.parseInt(split[3]);
        return StringCodec.encodeWithPrefix(String.valueOf(token));
    }

    public boolean isCounting() {
        return secondsLeft != 60;
    }

    /**
     * The thread exits after its current one-second sleep, since interrupts do not cut
     * SystemClock.sleep short. secondsLeft keeps its value, so a stopped countdown still blocks
     * getVerifyCode.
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
    public void getVerifyCode(String phoneNum, String captchaKey) {
        // Returning here while a countdown runs prevents a second SMS request from the same
        // screen.
        if (secondsLeft != 60) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
            mView.showToast(getString(R.string.dl_no_net));
            return;
        }
        // Only the length of 11 characters is checked; the characters themselves are not.
        if (phoneNum == null || phoneNum.equals("") || phoneNum.length() != 11) {
            mView.showToast(getString(R.string.dl_input_phoneNum));
            return;
        }

        // The countdown starts before the request is sent, so the button counts down immediately.
        running = true;
        countdownThread = new Thread(this);
        countdownThread.start();
        // This flow always uses the password-reset policy.
        String policy = "yzm_pwd";

        String uuid = IdentityManager.getUniqueId();
        String token = buildDateToken();
        Call<SimpleResult> call = RetrofitUtil.createYunApi()
                .getVerifyCode(phoneNum, policy, captchaKey, uuid, token);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                loadingDialog.dismiss();
                // A business-level rejection leaves the countdown running. Only an HTTP error, an
                // empty body or a transport failure zero the counter.
                if (response.isSuccessful() && response.body() != null) {
                    SimpleResult simpleResult = response.body();
                    if (simpleResult.isSuccess()) {
                        mView.showToast(getString(R.string.dl_verifyCode_send_success));
                    } else {
                        mView.showToast(simpleResult.getMsg());
                    }
                } else {
                    synchronized (ForgetPswActivityP.this) {
                        secondsLeft = 0;
                    }
                    mView.showToast(getString(R.string.dl_server_err));
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                loadingDialog.dismiss();
                synchronized (ForgetPswActivityP.this) {
                    secondsLeft = 0;
                }
                mView.showToast(getString(R.string.dl_net_timeOut));
            }
        });
    }

    @Override
    public void ok(final Map<String, String> params) {
        if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
            mView.showToast(getString(R.string.dl_no_net));
            return;
        }

        String mobile = params.get("mobile");
        if ("".equals(mobile) || mobile.length() != 11) {
            mView.showToast(getString(R.string.dl_input_phoneNum));
            return;
        }

        String yzm = params.get("yzm");
        if ("".equals(yzm)) {
            mView.showToast(getString(R.string.dl_input_verifyCode));
            return;
        }

        String pwd = params.get("pwd");
        if ("".equals(pwd)) {
            mView.showToast(getString(R.string.dl_input_userPsw));
            return;
        }

        String pwd2 = params.get("pwd2");
        if ("".equals(pwd2)) {
            mView.showToast(getString(R.string.dl_input_comform_userPsw));
            return;
        }
        // Both password fields are checked for emptiness first, so this comparison runs only on
        // two non-empty strings.
        if (!pwd.equals(pwd2)) {
            mView.showToast(getString(R.string.dl_userPsw_not_equl));
            return;
        }

        // The dialog stays up across both requests. It is dismissed on each failure path here, or
        // by resetPassword when the chain continues.
        loadingDialog.show();
        Call<SimpleResult> call = RetrofitUtil.createYunApi()
                .checkVerifyCode("resetPwdMobile", mobile, yzm);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                if (response.isSuccessful() && response.body() != null) {
                    SimpleResult simpleResult = response.body();
                    if (simpleResult.isSuccess()) {
                        // On success the server puts the verification key in the message field
                        // instead of human-readable text.
                        String verifyCodeKey = simpleResult.getMsg();
                        // The caller's own map is modified and sent in full to resetPsw, pwd2 and
                        // yzm included.
                        params.put("key", verifyCodeKey);
                        resetPassword(params);
                    } else {
                        loadingDialog.dismiss();
                        mView.showToast(simpleResult.getMsg());
                    }
                } else {
                    loadingDialog.dismiss();
                    mView.showToast(getString(R.string.dl_server_err));
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                loadingDialog.dismiss();
                mView.showToast(getString(R.string.dl_net_timeOut));
            }
        });
    }

    private void resetPassword(final Map<String, String> params) {
        // When reached from ok the dialog is already showing, so it is not shown a second time.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Call<SimpleResult> call = RetrofitUtil.createYunApi().resetPsw(params);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                loadingDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    SimpleResult simpleResult = response.body();
                    if (simpleResult.isSuccess()) {
                        mView.showToast(getString(R.string.dl_resetPsw_success));
                        // The new password is stored in scrambled form under UserPsw, the same key
                        // that LoginHelper fills with the password as typed.
                        SPUtils.put(mView.getContext(), "UserPsw",
                                StringCodec.scramble(params.get("pwd")));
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
        while (running) {
            int left;
            // The decrement runs under the same lock that the failure callbacks use when zeroing,
            // so a reset and a tick never interleave.
            synchronized (this) {
                left = --secondsLeft;
            }
            if (left > 0) {
                LooperUtil.call(this, "setVerifyCodeTextUI", left + getString(R.string.dl_second));
            } else {
                running = false;
                // Restoring 60 marks the presenter idle, so isCounting turns false and code
                // requests are accepted again.
                synchronized (this) {
                    secondsLeft = 60;
                }
                // The fixed label restores the button text once counting ends.
                LooperUtil.call(this, "setVerifyCodeTextUI", "\u53d1\u9001\u9a8c\u8bc1");
                break;
            }
            SystemClock.sleep(1000);
        }
    }

    /**
     * LooperUtil calls this method by name, so its name and String parameter must stay as they
     * are.
     */
    protected void setVerifyCodeTextUI(String text) {
        mView.setVerifyCodeText(text);
    }

}
