/*
 * Base activity for the cloud PC screens. It styles the status bar, adds slide transitions to
 * every activity start and finish, and, while resumed, registers as a data observer on the
 * websocket handle stub so that server pushes reach handlePushData. A queue-order push updates the
 * position shown by WaitActivity. A single-queueing push opens a countdown wait dialog whose tag
 * carries the current WaitSucc. From that dialog the user can request a signed connection, which
 * is retried on network failure and then handed to ServiceInfoActivityP.connect, or can cancel the
 * queued resource on the server.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lornelia.base.communication.websocket.WebSocketClientWrapper;
import com.lornelia.base.io.data.BackgroundDataObserver;
import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.Connect;
import com.lornelia.cloudpcsdk.cloudpc.bean.SimpleResult;
import com.lornelia.cloudpcsdk.cloudpc.mode.ApiResponse;
import com.lornelia.cloudpcsdk.cloudpc.mode.RetrofitUtil;
import com.lornelia.cloudpcsdk.cloudpc.presenter.ServiceInfoActivityP;
import com.lornelia.cloudpcsdk.cloudpc.utils.CloudPcCache;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.SignUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.cloudpc.websocket.DataBean;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.HintDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.LoadingDialog;
import com.lornelia.cloudpcsdk.sunmoonlib.basemvp.BaseActivity;
import com.lornelia.cloudpcsdk.sunmoonlib.basemvp.BasePresenter;
import com.lornelia.cloudpcsdk.sunmoonlib.basemvp.IBaseView;
import com.lornelia.cloudpcsdk.sunmoonlib.util.DimenTable;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.util.StatusBarUtil;
import com.lornelia.gamestream.core.tools.OSTools;
import com.lornelia.gamestream.core.utils.SystemBarHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The generic view and presenter types are passed straight through to BaseActivity, so subclasses
 * such as BindPhoneActivity keep their own MVP contract.
 */
public class BActivity<V extends IBaseView, P extends BasePresenter<V>> extends BaseActivity<V, P> implements BackgroundDataObserver {
    /**
     * Reused for every wait push. Its tag holds the WaitSucc being acted on, and the network retry
     * reads the tag back.
     */
    private HintDialog hintDialog;
    private LoadingDialog loadingDialog;
    /**
     * Counts consecutive failed connect calls. Any HTTP response resets it, even an error
     * response.
     */
    private int retryCount;

    /**
     * Parameter order matters here. auth is computed over the map as it stands at that point, so
     * every field must be added before it and auth itself is not part of the signed input.
     */
    private void requestConnect(final DataBean.WaitSucc waitSucc) {

        Map<String, String> map = new HashMap<>();
        // Reads the stored user phone number, which defaults to an empty string when nothing has
        // been saved.
        String phoneNum = (String) SPUtils.get(this, "UserPhoneNum", "");
        map.put("uname", phoneNum);
        map.put("pcode", waitSucc.getPcode());
        map.put("productcode", waitSucc.getProductcode());
        map.put("resourceid", waitSucc.getResourceid());
        map.put("product_vip", waitSucc.getProduct_vip());
        map.put("login_name", waitSucc.getLogin_name());
        map.put("time_slot_in", waitSucc.getTime_slot_in() + "");//消耗时间计费类型的排队参数
        map.put("auth", StringCodec.md5(SignUtil.sign(map)));


        RetrofitUtil.createApi().ensureUse(map).enqueue(new Callback<ApiResponse<Connect.Meal>>() {
            @Override
            public void onResponse(Call<ApiResponse<Connect.Meal>> call, Response<ApiResponse<Connect.Meal>> response) {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
                // Resetting on any response means a later network failure gets the full set of
                // retries again.
                retryCount = 0;
                if (response.isSuccessful() && null != response.body()) {
                    ApiResponse<Connect.Meal> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        Connect.Meal meal = apiResponse.getData();
                        // Copies game_mark from the push onto the returned meal before the
                        // presenter uses it to connect.
                        meal.setGame_mark(waitSucc.getGame_mark());
                        ServiceInfoActivityP.connect(BActivity.this, meal);
                    } else {
                        showToast(apiResponse.getMsg());
                    }
                } else {
                    // Covers a non-2xx status and an empty body. An application-level failure is
                    // shown as a toast instead.
                    showServerInfoError();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Connect.Meal>> call, Throwable t) {
                // Worked trace: the first failure gives 1 and a retry, the second gives 2 and a
                // retry, the third gives 3, which is more than 2. The error dialog therefore
                // appears after the initial call plus two retries.
                retryCount++;
                if (retryCount > 2) {
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    showServerInfoError();
                } else {
                    // The retry uses the WaitSucc taken from the wait dialog's tag, not the one
                    // this call was given.
                    requestConnect((DataBean.WaitSucc) hintDialog.getTag());
                }
            }
        });
    }

    /**
     * True once a style branch has run. While it is false, setContentView falls back to a grey
     * status bar colour.
     */
    public boolean statusBarApplied;


    /**
     * Runs from onCreate, before the subclass calls setContentView. If neither style branch
     * applies (API below 23 and OSTools.isMIUI6Later() false), the flag stays false and the grey
     * fallback is used.
     */
    private void applyStatusBarStyle() {
        if (!statusBarApplied) {
            clearSemiTransparentStatusBar();
            // HomeActivity is marked as styled without any changes, so it also skips the grey
            // fallback.
            if (this instanceof HomeActivity) {
                statusBarApplied = true;
            } else if (OSTools.isMIUI6Later()) {//是否是小米的miui6以后的版本
                //将状态栏文字设置为黑色
                SystemBarHelper.setStatusBarDarkModeForMIUI6(getWindow(), true);
                statusBarApplied = true;
            } else if (Build.VERSION.SDK_INT >= 23) {
                //取消半透明状态栏,并将状态栏文字设置为黑色
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // LAYOUT_FULLSCREEN lets content draw under the status bar, and LIGHT_STATUS_BAR
                // switches the status bar icons to dark.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                statusBarApplied = true;
            }
        }
    }


    /**
     * On API 24 and above, uses reflection to set an internal DecorView colour field to
     * transparent. Any exception is swallowed, which leaves the default scrim in place.
     */
    private void clearSemiTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Class<?> decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
            } catch (Exception e) {

            }
        }
    }


    /**
     * Builds a separate dialog each time, independent of the wait dialog field. Either button
     * finishes the screen only when it is a WaitActivity.
     */
    private void showServerInfoError() {
        HintDialog hintDialog = new HintDialog(this);
        hintDialog.setBtnName(BActivity.this.getString(R.string.dl_cancel), getstring(R.string.dl_ok));
        hintDialog.setHint(BActivity.this.getString(R.string.dl_serverInfo_err));
        hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
            @Override
            public void onHintBtnClicked(int btn) {
                if (BActivity.this instanceof WaitActivity) {
                    BActivity.this.finish();
                }
            }
        });
        hintDialog.show();
    }

    /**
     * Looks up a resource id in DimenTable.pxDimenIds. An index outside that array throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getDimensionByIndex(int index) {
        int resId = DimenTable.pxDimenIds[index];
        return getContext().getResources().getDimensionPixelSize(resId);
    }

    public void applyEnterTransition() {
        overridePendingTransition(com.lornelia.gamestream.core.R.anim.dl_slide_right_hold_enter, com.lornelia.gamestream.core.R.anim.dl_anim_hold);
    }

    public void showWaitDialog(DataBean.WaitSucc waitSucc, int countTime) {
        if (hintDialog == null) {
            hintDialog = new HintDialog(BActivity.this);
        }
        // Returns early while the dialog is showing, so a repeated push neither replaces its tag
        // nor restarts its countdown.
        if (hintDialog.isShowing()) {
            return;
        }
        hintDialog.setTag(waitSucc);
        // Chooses the hint text. A non-empty txt is used, or time_slot_txt when time_slot_in is 1.
        // An empty txt falls back to a formatted message using the stored product name, or the
        // default service string if none is stored.
        if (!TextUtils.isEmpty(waitSucc.getTxt())) {
            if (waitSucc.getTime_slot_in() == 1) {//消耗时间计费类型的排队提示
                hintDialog.setHint(waitSucc.getTime_slot_txt());
            } else {
                hintDialog.setHint(waitSucc.getTxt());
            }
        } else {
            String productname = (String) SPUtils.get(BActivity.this, "Wait_ProductName", getString(R.string.dl_service));
            hintDialog.setHint(String.format(getString(R.string.dl_waiting_have_resource), productname));
        }
        hintDialog.setIsCountTime(true);
        hintDialog.setCountTime(countTime);
        hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
            @Override
            public void onHintBtnClicked(int i) {
                DataBean.WaitSucc waitSucc = (DataBean.WaitSucc) hintDialog.getTag();
                if (waitSucc != null) {
                    if (i == 2) {//立即连接|继续连接
                        // The loading dialog is created once. Both requestConnect callbacks
                        // dismiss it when they stop.
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(BActivity.this);
                        }
                        loadingDialog.show();
                        requestConnect(waitSucc);
                    } else if (i == 3) {//等待超时
                        showTimeoutDialog(waitSucc.getProductcode());
                    } else if (i == 1) {//取消
                        if (waitSucc.getTime_slot_in() == 1) { //消耗时长的情况,继续等待
                            // In time-slot mode, the first cancel clears the flag and shows the
                            // dialog again with its earlier count. A second cancel then goes to
                            // the else branch and cancels the resource, and any later connect
                            // sends time_slot_in as 0.
                            waitSucc.setTime_slot_in(0);
                            showWaitDialog(waitSucc, hintDialog.getOldCountTime());
                        } else {
                            cancelServer2(waitSucc.getResourceid());
                            if (BActivity.this instanceof WaitActivity) {
                                BActivity.this.finish();
                            }
                        }
                    }
                }
            }
        });
        hintDialog.show();
    }

    /**
     * Opens a new dialog for each timeout. Button 2 reopens ServiceInfoActivity for the same
     * product code with false as its third argument, and button 1 finishes only a WaitActivity.
     */
    public void showTimeoutDialog(final String productCode) {
        HintDialog timeoutDialog = new HintDialog(this);
        timeoutDialog.setHint(BActivity.this.getString(R.string.dl_wait_user_notClick_timeout));
        timeoutDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
            @Override
            public void onHintBtnClicked(int index) {
                if (index == 2) {
                    ServiceInfoActivity.start(BActivity.this, productCode,false);
                } else if (index == 1) { //取消
                    if (BActivity.this instanceof WaitActivity) {
                        BActivity.this.finish();
                    }
                }
            }
        });
        timeoutDialog.show();
    }

    /**
     * A null map does nothing. Only the two keys below are handled and any other key is ignored.
     */
    public void handlePushData(HashMap<String, Object> mObjects) {
        if (mObjects != null) {
            Iterator<String> keys = mObjects.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                if ("queueing_order".equals(key)) {
                        DataBean userNumObj = (DataBean) mObjects.get("queueing_order");
                        if (userNumObj != null && userNumObj.getData() != null) {
                            // The raw queue position is shown as a toast only in debug builds.
                            if (LogUtil.isDebug()) {
                                Toast.makeText(BActivity.this, ((DataBean.UserNum) userNumObj.getData()).getOrder() + "", Toast.LENGTH_SHORT).show();
                            }
                            if (this instanceof WaitActivity) {
                                ((WaitActivity) this).setUserNum(((DataBean.UserNum) userNumObj.getData()).getOrder());
                            }
                        }
                } else if ("push_single_queueing".equals(key)) {
                        DataBean waitSucObj = (DataBean) mObjects.get("push_single_queueing");
                        if (waitSucObj != null && waitSucObj.getData() != null) {
                            // Starts the wait dialog with a count of 60.
                            showWaitDialog(((DataBean.WaitSucc) waitSucObj.getData()), 60);
                        }
                }
            }
        }
    }


    public void applyExitTransition() {
        overridePendingTransition(com.lornelia.gamestream.core.R.anim.dl_anim_hold, com.lornelia.gamestream.core.R.anim.dl_slide_right_hold_exit);
    }

    /**
     * Signs only resourceid. Success is just logged, and failures are ignored, so the caller goes
     * on as if the cancel had worked.
     */
    public void cancelServer2(String resourceId) {
        Map<String, String> map = new HashMap<>();
        map.put("resourceid", resourceId);
        map.put("auth", StringCodec.md5(SignUtil.sign(map)));
        RetrofitUtil.createApi().cancelServer(map).enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                if (response.isSuccessful() && null != response.body() && response.body().isSuccess()) {
                    LogUtil.log("cloudpc", "cancel succ");
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable throwable) {

            }
        });
    }

    @Override
    public void finish() {
        // The exit animation is set after super.finish(), because overridePendingTransition
        // applies to the transition that was just requested.
        super.finish();
        applyExitTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        // Stores the package name in CloudPcCache each time a screen is created.
        CloudPcCache.setPackageName(this);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every startActivity call through this activity gets the slide-in transition, including
        // calls from the static start helpers that receive it as their Context.
        super.startActivity(intent);
        applyEnterTransition();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (!statusBarApplied) {
            // Grey fallback used when applyStatusBarStyle did not mark the bar as styled.
            StatusBarUtil.setStatusBarColor(this, Color.parseColor("#bbbbbb"));
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        if (!statusBarApplied) {
            StatusBarUtil.setStatusBarColor(this, Color.parseColor("#bbbbbb"));
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The observer is removed on pause and added on resume under ActName. As a result, only
        // the foreground screen receives pushes, and nothing is registered when the stub is null.
        if (WebSocketClientWrapper.getInstance().getWebSocketHandleStub() != null) {
            WebSocketClientWrapper.getInstance().getWebSocketHandleStub().removeObserver(ActName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (WebSocketClientWrapper.getInstance().getWebSocketHandleStub() != null) {
            // Passes -1 as the third argument to addObserver, unchanged.
            WebSocketClientWrapper.getInstance().getWebSocketHandleStub().addObserver(ActName, this, -1);
        }
    }

    @Override
    public void preRefresh(int msgCode) {

    }

    @Override
    public void refresh(int MSG_TYPE, HashMap<String, Object> mObjects) {
        // Only message type 2 is handled here; every other type is ignored.
        switch (MSG_TYPE){
            case 2: //服务器推送消息
                handlePushData(mObjects);
                break;
        }
    }
}
