/*
 * Handles a resource-ready notification only through dialogs; it sets no layout. When launched
 * with key_processing_notification set to value_wait_success, it reads the waiting data cached by
 * WebSocketUtil and shows either a countdown dialog or, when the notify flag is false, a timeout
 * dialog. Confirming the countdown dialog posts a signed ensureUse request through confirmUse,
 * which retries transport failures and passes the returned Meal to ServiceInfoActivityP.connect.
 * Cancelling posts cancelResource and closes the screen. finish and onCreate pair custom enter and
 * exit animations.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.Connect;
import com.lornelia.cloudpcsdk.cloudpc.bean.SimpleResult;
import com.lornelia.cloudpcsdk.cloudpc.mode.ApiResponse;
import com.lornelia.cloudpcsdk.cloudpc.mode.RetrofitUtil;
import com.lornelia.cloudpcsdk.cloudpc.presenter.ServiceInfoActivityP;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.SignUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.cloudpc.websocket.DataBean;
import com.lornelia.cloudpcsdk.cloudpc.websocket.WebSocketUtil;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.HintDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.LoadingDialog;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProcessingNotificationActivity extends Activity {
    private HintDialog waitDialog;
    private LoadingDialog loadingDialog;
    /**
     * Counts consecutive transport failures of ensureUse; any HTTP response resets it to 0.
     */
    private int retryCount;


    /**
     * Every button id closes the screen, because the listener ignores the id.
     */
    private void showServerErrorDialog() {
        final HintDialog hintDialog = new HintDialog(this);
        hintDialog.setBtnName(getString(R.string.dl_cancel), getResources().getString(R.string.dl_ok));
        hintDialog.setHint(getString(R.string.dl_serverInfo_err));
        hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
            @Override
            public void onHintBtnClicked(int id) {
                finish();
            }
        });
        hintDialog.show();
    }

    /**
     * Builds the signed ensureUse request from the waiting data. time_slot_in is sent as its
     * decimal string (1 becomes "1"), and auth covers all the fields put before it.
     */
    private void confirmUse(final DataBean.WaitSucc waitData) {
        Map<String, String> map = new HashMap<>();
        map.put("uname", (String) SPUtils.get(this, "UserPhoneNum", ""));
        map.put("pcode", waitData.getPcode());
        map.put("productcode", waitData.getProductcode());
        map.put("resourceid", waitData.getResourceid());
        map.put("product_vip", waitData.getProduct_vip());
        map.put("login_name", waitData.getLogin_name());
        map.put("time_slot_in",waitData.getTime_slot_in()+"");
        map.put("auth", StringCodec.md5(SignUtil.sign(map)));
        RetrofitUtil.createApi().ensureUse(map)
                .enqueue(new Callback<ApiResponse<Connect.Meal>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Connect.Meal>> call, Response<ApiResponse<Connect.Meal>> response) {

                        // The loading dialog is created only by the countdown dialog's button 2,
                        // so the null check covers calls made before it exists.
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        // The counter is reset even for error statuses, so only back-to-back
                        // network failures count toward the limit.
                        retryCount = 0;
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<Connect.Meal> apiResponse = response.body();
                            if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                                Connect.Meal meal = apiResponse.getData();
                                // Copies game_mark from the waiting data onto the returned Meal
                                // before it is passed to connect.
                                meal.setGame_mark(waitData.getGame_mark());
                                ServiceInfoActivityP.connect(ProcessingNotificationActivity.this, meal);
                            } else {
                                showToast(apiResponse.getMsg());
                            }
                        } else {
                            showServerErrorDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Connect.Meal>> call, Throwable t) {
                        // Trace: the first failure makes 1 and the second makes 2, and both retry;
                        // the third makes 3 > 2, which dismisses the loading dialog and shows the
                        // error. That allows at most three attempts. Retries read the data from
                        // waitDialog's tag, not from the waitData argument.
                        retryCount++;
                        if (retryCount > 2) {
                            if (loadingDialog != null)
                                loadingDialog.dismiss();

                            showServerErrorDialog();
                        } else {
                            confirmUse((DataBean.WaitSucc) waitDialog.getTag());
                        }
                    }
                });
    }

    /**
     * Null or empty messages are dropped, so a response with no message produces no toast.
     */
    private void showToast(String str) {
        if (!TextUtils.isEmpty(str))
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reuses one dialog and does nothing while it is showing. The WaitSucc is stored as the
     * dialog's tag so that the button listener and confirmUse retries can read it. Hint: if txt is
     * non-empty, time_slot_txt is used when time_slot_in is 1 and txt otherwise. If txt is empty,
     * the stored product name (default dl_service) is formatted into dl_waiting_have_resource.
     */
    public void showWaitSuccDialog(final DataBean.WaitSucc waitSucc, int timeParam) {
        if (waitDialog == null) {
            waitDialog = new HintDialog(this);
        }
        if (!waitDialog.isShowing()) {
            waitSucc.getProduct_vip();
            waitDialog.setTag(waitSucc);
            waitDialog.setCancelable(false);
            if (!TextUtils.isEmpty(waitSucc.getTxt())) {
                if (waitSucc.getTime_slot_in() == 1) {
                    waitDialog.setHint(waitSucc.getTime_slot_txt());
                } else {
                    waitDialog.setHint(waitSucc.getTxt());
                }
            } else {
                String productName = (String) SPUtils.get(this, "Wait_ProductName", getString(R.string.dl_service));
                waitDialog.setHint(String.format(getString(R.string.dl_waiting_have_resource), productName));
            }
            waitDialog.setIsCountTime(true);
            waitDialog.setCountTime(timeParam);
            waitDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
                @Override
                public void onHintBtnClicked(int id) {
                    // Reads the tag at click time rather than the captured argument, and returns
                    // early if no data is attached.
                    DataBean.WaitSucc waitSucc = (DataBean.WaitSucc) waitDialog.getTag();
                    if (waitSucc == null) {
                        return;
                    }
                    if (id == 2) {
                        //点击”确定“连接桌面
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(ProcessingNotificationActivity.this);
                        }
                        loadingDialog.show();
                        confirmUse(waitSucc);
                    } else if (id == 3) {
                        // Button id 3 replaces the flow with the timeout dialog for this product
                        // code.
                        showTimeoutDialog(waitSucc.getProductcode());
                    } else if (id == 1) {
                        // While time_slot_in is 1, cancelling clears it and shows the dialog again
                        // with getOldCountTime, so the hint switches to txt and a later cancel
                        // takes the cancel path. The re-show happens only if the dialog is no
                        // longer showing, because showWaitSuccDialog skips a showing dialog.
                        if (waitSucc.getTime_slot_in() == 1) {
                            waitSucc.setTime_slot_in(0);
                            showWaitSuccDialog(waitSucc, waitDialog.getOldCountTime());
                        } else {
                            //点击“取消预约”时取消预约记录
                            cancelResource(waitSucc.getResourceid());
                            // Closes right away without waiting for the cancel request, whose
                            // result is only logged.
                            finish();
                        }
                    }
                }
            });
            waitDialog.show();
        }
    }

    /**
     * 已超时未连接对话框
     */
    public void showTimeoutDialog(final String productCode) {
        // The dialog cannot be cancelled, so the user must press a button. Button 2 opens the
        // service info screen for the product code and closes this one; button 1 only closes it.
        final HintDialog hintDialog = new HintDialog(this);
        hintDialog.setHint(getString(R.string.dl_wait_user_notClick_timeout));
        hintDialog.setCancelable(false);
        hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
            @Override
            public void onHintBtnClicked(int id) {
                if (id == 2) {
                    ServiceInfoActivity.start(ProcessingNotificationActivity.this, productCode, false);
                    finish();
                } else if (id == 1) {
                    finish();
                }
            }
        });
        hintDialog.show();

    }


    /**
     * Signs only the resource id. A successful cancel is just logged and a failure is ignored, so
     * callers get no result.
     */
    public void cancelResource(String resourceId) {
        Map<String, String> map = new HashMap<>();
        map.put("resourceid", resourceId);
        map.put("auth", StringCodec.md5(SignUtil.sign(map)));
        RetrofitUtil.createApi().cancelServer(map).enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    LogUtil.log("dev", "cancel succ");
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {

            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the hold and fade-exit animations, the mirror of the fade-enter and hold pair set
        // in onCreate.
        overridePendingTransition(com.lornelia.gamestream.core.R.anim.dl_anim_hold,
                com.lornelia.gamestream.core.R.anim.dl_fade_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(com.lornelia.gamestream.core.R.anim.dl_fade_enter,
                com.lornelia.gamestream.core.R.anim.dl_anim_hold);
        // Any other flag, or no cached waiting data, leaves the screen with no dialog shown.
        String flag = getIntent().getStringExtra("key_processing_notification");
        if ("value_wait_success".equals(flag)) {
            if (WebSocketUtil.getWaitSucData() != null) {
                // When the notify flag is true, the countdown starts from the socket's current
                // time value; when it is false, the timeout dialog is shown for the cached product
                // code.
                if (WebSocketUtil.getWaitSucNofifyFlag()) {
                    showWaitSuccDialog(WebSocketUtil.getWaitSucData(), WebSocketUtil.getNowTimeValue());
                } else {
                    showTimeoutDialog(WebSocketUtil.getWaitSucData().getProductcode());
                }
            }
        }

    }


}
