/*
 * Drives the service detail screen: it loads a product's info, handles adding and buying the
 * product, and runs the multi-step flow that ends in launching a stream session. A connect passes
 * through these steps in order: a network check, a login check, a service-authority request, an
 * optional phone-binding check, and line selection, which is either automatic through
 * TestNetManager or a manual latency test. The connect request comes last, and its status code
 * picks the next step: queueing, confirm or consume prompts, switching lines, recharge hints, or
 * the static connect that starts GameStreamActivity. Most requests sign their parameter map by
 * putting "auth" last, as the MD5 of SignUtil.sign over the other entries. The shared
 * loadingDialog and hintDialog fields carry state between steps, so onCreate must run before any
 * other method, and each prompt that reuses hintDialog overwrites its text, buttons, tag and
 * listener.
 */
package com.lornelia.cloudpcsdk.cloudpc.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.activity.BindPhonePartnerActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.HomeActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.ServiceInfoActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.ServiceListActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.WaitActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.WebViewActivity;
import com.lornelia.cloudpcsdk.cloudpc.bean.Connect;
import com.lornelia.cloudpcsdk.cloudpc.bean.PayComfirm;
import com.lornelia.cloudpcsdk.cloudpc.bean.ServiceInfo;
import com.lornelia.cloudpcsdk.cloudpc.bean.ServiceInfoAd;
import com.lornelia.cloudpcsdk.cloudpc.bean.SimpleResult;
import com.lornelia.cloudpcsdk.cloudpc.bean.TestDelayServerData;
import com.lornelia.cloudpcsdk.cloudpc.bean.TestServerInfo;
import com.lornelia.cloudpcsdk.cloudpc.bean.UsableIdc;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.mode.Api;
import com.lornelia.cloudpcsdk.cloudpc.mode.ApiResponse;
import com.lornelia.cloudpcsdk.cloudpc.mode.RetrofitUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.CloudPcCache;
import com.lornelia.cloudpcsdk.cloudpc.utils.PackageUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.SdkFlags;
import com.lornelia.cloudpcsdk.cloudpc.utils.ServerLatencyTester;
import com.lornelia.cloudpcsdk.cloudpc.utils.SignUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.cloudpc.utils.TestNetManager;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.CloudpcSdkProvider;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.SdkPartnerStore;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.BuyMealDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.HintDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.LoadingDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.MealChooseDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.OneBtnDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.TestNetResultDialog;
import com.lornelia.cloudpcsdk.kf5lib.im.ui.KF5ChatActivity;
import com.lornelia.cloudpcsdk.sunmoonlib.basemvp.BasePresenter;
import com.lornelia.cloudpcsdk.sunmoonlib.util.ActivityStack;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LooperUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.util.NetworkUtil;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for the service info view, and also the listener for the buy dialog (onBuyBtnClicked,
 * registered in onCreate) and the meal chooser (onItemClicked, registered in connectWithMeals).
 */
public class ServiceInfoActivityP extends BasePresenter<Contract.IServiceInfoActView> implements Contract.IServiceInfoActP
        , BuyMealDialog.OnBuyListener, MealChooseDialog.OnItemClickedListener {

    /**
     * Shared spinner for most requests. It is often dismissed several calls after it is shown:
     * getServiceAuthority shows it, and fetchUsableIdcs, requestConnect or uploadUsableIdcList
     * dismiss it.
     */
    private LoadingDialog     loadingDialog;
    /**
     * One dialog reused by the bind-phone, cancel-queue, confirm-connect, consume-confirm and
     * join-queue prompts, each setting its own hint, buttons, tag and listener before show.
     * Network failures in confirmConnect, confirmConsume and joinQueue call show again, which
     * brings back whichever prompt configured it last.
     */
    private HintDialog        hintDialog;
    private BuyMealDialog     buyMealDialog;
    /**
     * Client from RetrofitUtil.createApi, made in onCreate; several calls use
     * RetrofitUtil.createYunApi instead.
     */
    private Api               api;
    /**
     * Product every request refers to; set by setProductCode, or by getServiceInfo when the
     * network is available.
     */
    private String            productCode;
    private int               serviceType;
    private MealChooseDialog  mealChooseDialog;
    /**
     * Countdown carried from a retry countdown dialog into the next consume prompt. Zero means
     * nothing is carried, and any button on a consume prompt resets it to zero.
     */
    private int countTime;
    /**
     * Game mark copied onto each meal before connecting; the static connect turns its first
     * comma-separated number into the app id.
     */
    private String            gameMark;
    /**
     * Latency tester created on first use and reused; testServerDelays installs a fresh listener
     * on each run.
     */
    private ServerLatencyTester serverTester;
    /**
     * Created on first need in showBindPhoneHint and kept for later calls.
     */
    private OneBtnDialog      oneBtnDialog;

    /**
     * Asks the yun API whether the stored user has a bound phone. It is only called from
     * getServiceAuthority, for partners with their own account system, while that method's spinner
     * is still showing.
     */
    private void checkPhoneBound() {
        Map<String, String> map = new HashMap<>(4);
        map.put("username", (String) SPUtils.get(mView.getContext(), "UserPhoneNum", ""));
        map.put("product_code", productCode);
        map.put("token", SdkPartnerStore.getAuthSignature(mView.getContext()));
        // Must be put last: auth is the MD5 of the signature over the entries already in the map,
        // so a parameter added after this line would not be covered.
        map.put("auth", StringCodec.md5(SignUtil.sign(map)));
        RetrofitUtil.createYunApi()
                .checkMobile(map)
                .enqueue(new Callback<SimpleResult>() {
                    @Override
                    public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            SimpleResult result = response.body();
                            // A success leaves the spinner up for line selection to dismiss; every
                            // other branch here dismisses it itself.
                            if (result.isSuccess()) {
                                //绑定了手机号
                                fetchUsableIdcs();
                            } else {
                                loadingDialog.dismiss();
                                showBindPhoneHint(result.getMsg());
                            }
                        } else {
                            loadingDialog.dismiss();
                            mView.showToast(getString(R.string.dl_server_err));
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleResult> call, Throwable throwable) {
                        loadingDialog.dismiss();
                        mView.showToast(getString(R.string.dl_net_timeOut));
                    }
                });
    }

    /**
     * 合作版账号授权，请求连接层异常弹窗
     */
    private void showServiceErrorHint(int status, String msg) {
        // Builds a fresh dialog for statuses 111 and 112 from handleConnectResult. Only button 2
        // acts: it opens the meal list for 111 and the pre-sale web page for any other status.
        HintDialog dialog = new HintDialog(mView.getContext());
        dialog.setHint(msg);
        dialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
            @Override
            public void onHintBtnClicked(int which) {
                if (which == 2) {
                    if (status == 111) {
                        //我的套餐
                        ServiceListActivity.start(mView.getContext(), "", false);
                    } else {
                        //去预售活动
                        WebViewActivity.start(mView.getContext(), getString(R.string.dl_get_authority),
                                "http://portal.example/activity.php?mod=preSellPay");
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * 使用套餐连接
     */
    private void connectWithMeals(Connect.DataBean data) {
        // Each meal is tagged with gameMark first so the static connect can set the app id. Then
        // zero meals gives a toast, one meal connects at once, and two or more open the chooser,
        // whose pick arrives in onItemClicked.
        if (data != null && data.getSer_data() != null) {
            List<Connect.Meal> mList = data.getSer_data();
            for (Connect.Meal meal : mList) {
                meal.setGame_mark(gameMark);
            }
            if (mList.size() == 0) {
                //没有可用套餐，去购买
                mView.showToast(getString(R.string.dl_please_buy_meal));
            } else if (mList.size() == 1) {
                //只有1个套餐，直接连接
                connect(mView.getContext(), mList.get(0));
            } else {
                //多个套餐让用户选择
                if (mealChooseDialog == null) {
                    // Built once and kept; later calls only replace its data, so the product name
                    // set here stays from the first call.
                    mealChooseDialog = new MealChooseDialog(mView.getContext());
                    mealChooseDialog.setOnItemClickedListener(this);
                    mealChooseDialog.setProductName(mView.getServiceName());
                }
                mealChooseDialog.setData(mList);
                mealChooseDialog.show();
            }
        } else {
            mView.showToast(getString(R.string.dl_server_err));
        }
    }

    /**
     * 处理连接结果
     * 100：继续建立连接
     * 102：登录过期
     * 103：排队中
     * 104：提示连接失败信息
     * 105：加入排队
     * 106：消耗连接
     * 107：确认连接
     * 108：服务器列表
     * 109：需要充值
     * 110：按量计时
     * 111：无可用套餐
     * 112：未授权
     * 113: 倒计时提示，可进入时长模式
     * 114：倒计时提示，可切换状态
     */
    private void handleConnectResult(Connect connect) {
        // Every status is ignored when the body carries no data, even 102 and 104, which read no
        // data themselves. Otherwise the status selects one step from the list above, and unknown
        // codes do nothing.
        if (connect.getData() != null) {
            switch (connect.getStatus()) {
                case 100:
                    connectWithMeals(connect.getData());
                    break;
                case 102:
                    CloudpcSdkProvider.loginExpired(mView.getContext());
                    break;
                case 103:
                    if (connect.getData().getQue_data() != null) {
                        int queNum = connect.getData().getQue_data().getOrder();
                        //note:排队时保存当前已购买套餐的商品名字，在排队到当前套餐时使用这个名字
                        SPUtils.put(mView.getContext(), "Wait_ProductName", mView.getServiceName());
                        SPUtils.put(mView.getContext(), "Wait_ServiceCode", mView.getServiceCode());
                        WaitActivity.start(mView.getContext(), queNum + "");
                    }
                    break;
                case 104:
                    mView.showToast(connect.getMsg());
                    break;
                case 105:
                    showJoinQueueHint(connect.getData().getC_data(), connect.getMsg());
                    break;
                case 106:
                    showConsumeConfirmHint(connect.getData().getC_data(), connect.getMsg());
                    break;
                case 107:
                    showConfirmConnectHint(connect.getData().getC_data(), connect.getMsg());
                    break;
                case 108:
                    onServerListLoaded(connect.getData().getIdc_data(), connect.getMsg());
                    break;
                case 109:
                    showRechargeHint(connect.getMsg());
                    break;
                case 110:
                    showAnliangHint(connect.getData().getC_data(), connect.getMsg());
                    break;
                case 112:
                    // Statuses 112 and 111 share one dialog, which tells them apart by the status
                    // passed in.
                    showServiceErrorHint(connect.getStatus(), connect.getMsg());
                    break;
                case 111:
                    showServiceErrorHint(connect.getStatus(), connect.getMsg());
                    break;
                case 113:
                    showCountdownHintWithRetry(connect.getMsg(), connect.getData().getC_data());
                    break;
                case 114:
                    showCountdownHint(connect.getMsg(), connect.getData().getC_data());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the reply to confirmAnliang. Its codes are its own: 103 offers joining the queue
     * with the cque data and 104 connects at once with the returned meal, unlike 103 and 104 in
     * handleConnectResult.
     */
    private void handlePayConfirm(PayComfirm payComfirm) {
        switch (payComfirm.getStatus()) {
            case 103:
                if (payComfirm.getData() != null) {
                    showJoinQueueHint(payComfirm.getData().getCque_data(), payComfirm.getMsg());
                }
                break;
            case 104:
                if (payComfirm.getData() != null && payComfirm.getData().getSer_data() != null) {
                    payComfirm.getData().getSer_data().setGame_mark(gameMark);
                    connect(mView.getContext(), payComfirm.getData().getSer_data());
                }
                break;
            case 105:
                mView.showToast(payComfirm.getMsg());
                break;
            default:
                break;
        }
    }

    /**
     * The loadingDialog parameter is the local spinner from testServerDelays and hides the field
     * of the same name. A null best server, a failed change request or a non-success body each
     * dismiss it and show the result dialog in mode 2. A successful change starts the connect
     * request with no time slot.
     */
    private void onBestServerTested(TestServerInfo bestServerInfo, LoadingDialog loadingDialog) {
        TestNetResultDialog testNetResultDialog = new TestNetResultDialog(mView.getContext());
        if (bestServerInfo == null) {
            loadingDialog.dismiss();
            testNetResultDialog.show(2);
        } else {
            //切换到延迟最低的线路，成功后连接
            requestChangeServer(bestServerInfo.getId(), new Callback<SimpleResult>() {
                @Override
                public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                    loadingDialog.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().isSuccess()) {
                            startConnect(null);
                        } else {
                            testNetResultDialog.show(2);
                        }
                    } else {
                        testNetResultDialog.show(2);
                    }
                }

                @Override
                public void onFailure(Call<SimpleResult> call, Throwable t) {
                    loadingDialog.dismiss();
                    testNetResultDialog.show(2);
                }
            });
        }
    }

    /**
     * An empty message falls back to a default string. Pocket partner logins get the shared
     * two-button hint, which can open the partner binding screen with an empty phone-number extra.
     * All other logins get a one-button notice with a fixed text that ignores msg.
     */
    private void showBindPhoneHint(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.dl_goto_bindPhone);
        }
        if (CloudpcSdkProvider.isPocketPartnerLogin) {
            hintDialog.setBtnName(getString(R.string.dl_cancel), getString(R.string.dl_ok));
            hintDialog.setHint(msg);
            hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
                @Override
                public void onHintBtnClicked(int what) {
                    if (what == 2) {//绑定手机
                        Intent intent = new Intent(mView
                                .getContext(), BindPhonePartnerActivity.class);
                        intent.putExtra("com.lornelia.cloudpcsdk.cloudpc.activity.BindPhonePartnerActivity.PHONE_NUMBER_KEY", "");
                        mView.getContext().startActivity(intent);
                    }
                }
            });
            hintDialog.show();
        } else {
            if (oneBtnDialog == null) {
                oneBtnDialog = new OneBtnDialog(mView.getContext());
            }
            oneBtnDialog.setHint(getString(R.string.dl_tip_bindPhone));
            oneBtnDialog.setOkBtnName(getString(R.string.dl_i_know));
            oneBtnDialog.show();
        }
    }

    /**
     * Sends the connect request and passes the body to handleConnectResult. The spinner is
     * dismissed on every outcome here, which closes the one left up by the line-selection steps.
     * Callers pass wellRes "1" after a successful line switch, "2" when the user forces a new
     * queue, and null otherwise; timeSlot is "false" from the countdown prompts.
     */
    private void requestConnect(String timeSlot, String wellRes) {
        Map<String, String> map = new HashMap<>();
        map.put("uname", (String) SPUtils.get(mView.getContext(), "UserPhoneNum", ""));
        map.put("token", (String) SPUtils.get(mView.getContext(), "UserToken", ""));
        map.put("productcode", productCode);
        // Empty or null optional values are left out of the map, so they are neither sent nor
        // signed.
        if (!TextUtils.isEmpty(wellRes)) {
            map.put("isWellRes", wellRes);
        }
        map.put("vip", UserSettings.getVip());
        map.put("versionNum", "1");
        if (!TextUtils.isEmpty(timeSlot)) {
            map.put("time_slot_in", timeSlot);
        }
        // The host app's version code is sent as a string, read from the package of the current
        // context.
        int versionCode = PackageUtil.getVersionCode(mView.getContext(), mView.getContext().getPackageName());
        map.put("version_code", versionCode + "");
        // Computed after the optional fields so that they are covered by the signature too.
        map.put("auth", StringCodec.md5(SignUtil.sign(map)));
        api.connect(map)
                .enqueue(new Callback<Connect>() {
                    @Override
                    public void onResponse(Call<Connect> call, Response<Connect> response) {
                        loadingDialog.dismiss();
                        if (response.isSuccessful() && response.body() != null) {
                            Connect connect = response.body();
                            handleConnectResult(connect);
                        } else {
                            mView.showToast(getString(R.string.dl_server_err));
                        }
                    }

                    @Override
                    public void onFailure(Call<Connect> call, Throwable t) {
                        loadingDialog.dismiss();
                        mView.showToast(getString(R.string.dl_net_timeOut));
                    }
                });
    }

    /**
     * Asks the server to move the user to the given line. The caller supplies the callback, so
     * onBestServerTested and switchServer each decide what follows.
     */
    private void requestChangeServer(String idcId, Callback<SimpleResult> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("uname", (String) SPUtils.get(mView.getContext(), "UserPhoneNum", ""));
        map.put("idc_id", idcId);
        map.put("auth", StringCodec.md5(SignUtil.sign(map)));
        api.changeServer(map).enqueue(callback);
    }

    /**
     * Shows its own non-cancelable spinner and collects one result per server, keeping the lowest
     * numeric delay as best. For delays "40", "" and "25", the empty one is counted but skipped,
     * bestDelay drops from 100000 to 40 and then to 25, and the third server wins.
     */
    private void testServerDelays(List<TestServerInfo> data) {
        LoadingDialog loadingDialog = new LoadingDialog(mView.getContext());
        loadingDialog.setCancelable(false);
        loadingDialog.show(getString(R.string.dl_testing_selectIdc));
        if (serverTester == null) {
            serverTester = new ServerLatencyTester();
        }
        // Fixed from the list passed in; completion is detected when exactly this many callbacks
        // have arrived.
        int count = data.size();
        serverTester.setListener(new ServerLatencyTester.ServerTestListener() {
            //服务器列表轮询结束时最优的服务器
            TestServerInfo bestServerInfo;
            //最优的服务器的延迟时间
            int bestDelay = 100000;
            //测试后的所有服务器
            List<TestServerInfo> testedServers = new ArrayList<>();

            @Override
            public void onServerTested(TestServerInfo info) {
                testedServers.add(info);
                if (!TextUtils.isEmpty(info.getDelay())) {
                    // parseInt throws on text that is not a whole number, so delays must arrive as
                    // plain integers.
                    int d = Integer.parseInt(info.getDelay());
                    if (d < bestDelay) {
                        bestDelay = d;
                        bestServerInfo = info;
                    }
                }
                if (testedServers.size() == count) {
                    //轮询完毕
                    TestDelayServerData result = new TestDelayServerData();
                    result.setData(testedServers);
                    // Results are cached only when at least one server reported a delay.
                    // onBestServerTested runs either way, with null when none did.
                    if (bestServerInfo != null) {
                        //存储网络检测数据
                        CloudPcCache.saveTestDelayData(result);
                    }
                    onBestServerTested(bestServerInfo, loadingDialog);
                }
            }
        });
        serverTester.start(data);
    }

    /**
     * Reached through status 108. With auto selection on, the list goes to TestNetManager and line
     * selection runs again; with it off, the device measures latencies itself through
     * testServerDelays. A null list only shows a toast.
     */
    private void onServerListLoaded(List<TestServerInfo> data, String msg) {
        if (data == null) {
            mView.showToast(getString(R.string.dl_server_err));
        } else {
            if (UserSettings.isAutoSelectIdc()) {
                //保存服务器列表
                TestDelayServerData result = new TestDelayServerData();
                result.setData(data);
                // The same changed flag that toReTestNetUI sets, raised before the new list is
                // handed over.
                TestNetManager.getInstance().setUserIpChanged(true);
                TestNetManager.getInstance().onServerListReceived(result);
                //开始扫描可用的IDC
                fetchUsableIdcs();
            } else {
                //主动测试网络延迟
                testServerDelays(data);
            }
        }
    }

    /**
     * 优选线路
     */
    private void fetchUsableIdcs() {
        // With auto selection off, this goes straight to the connect request. With it on,
        // TestNetManager reports progress codes: 2 swaps the request spinner for a second
        // line-testing spinner, 3 delivers the usable lines, and 4 ends with a retest prompt. Any
        // other code is ignored.
        if (UserSettings.isAutoSelectIdc()) {
            TestNetManager.getInstance().start(mView.getContext(), new TestNetManager.IdcSelectListener() {

                // Belongs to this one listener, so each fetch has its own second spinner and start
                // time.
                private LoadingDialog loadingDialog2;
                private long startTime = 0;

                @Override
                public void onIdcSelected(int result, int error, List<UsableIdc> ipList) {
                    if (result == 3) {
                        //获取线路列表结束
                        if (ipList == null || ipList.size() == 0) {
                            // An empty list triggers one silent retest per presenter, since
                            // idcRetryCount returns to zero only in onCreate. A later empty result
                            // falls through to the upload with the empty list.
                            if (idcRetryCount < 1) {
                                idcRetryCount++;
                                //没有可用线路，直接重测网络延迟
                                if (loadingDialog2 != null) {
                                    loadingDialog2.dismiss();
                                }
                                // toReTestNetUI is referred to here by its name, passed as a
                                // string to LooperUtil.call.
                                LooperUtil.call(ServiceInfoActivityP.this, "toReTestNetUI");
                                return;
                            }
                        }
                        // Keeps the second spinner up for at least 3000 ms. If code 2 set
                        // startTime to 1000 and the lines arrive at 2200, delta is 1200 and the
                        // upload is posted 1800 ms later. If code 2 never came, startTime is 0,
                        // delta is the whole clock value, and the upload runs at once; it also
                        // runs at once when the view has no root.
                        long delta = System.currentTimeMillis() - startTime;
                        if (mView.getView() != null && delta < 3000) {
                            mView.getView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startTime = 0;
                                    if (loadingDialog2 != null) {
                                        loadingDialog2.dismiss();
                                    }
                                    //处理获取线路结果
                                    uploadUsableIdcList(ipList);
                                }
                            }, 3000 - delta);
                        } else {
                            startTime = 0;
                            if (loadingDialog2 != null) {
                                loadingDialog2.dismiss();
                            }
                            //处理获取线路结果
                            uploadUsableIdcList(ipList);
                        }
                    } else if (result == 2) {//探测网络类型
                        //控制loading最短显示时间，最少3s
                        if (startTime == 0) {
                            startTime = System.currentTimeMillis();
                        }
                        // This is the presenter field, the spinner shown by getServiceAuthority,
                        // not the listener's second one.
                        loadingDialog.dismiss();//请求获取services loading
                        if (loadingDialog2 == null) {
                            loadingDialog2 = new LoadingDialog(mView.getContext());
                        }
                        loadingDialog2.setCancelable(false);
                        if (!loadingDialog2.isShowing()) {
                            loadingDialog2.show(getString(R.string.dl_testing_selectIdc));
                        }
                    } else if (result == 4) {
                        //网络有问题，提示重测网络
                        loadingDialog.dismiss();
                        if (loadingDialog2 != null) {
                            loadingDialog2.dismiss();
                        }
                        showRetestHint(getString(R.string.dl_netQuestion_needTestNet));
                    }
                }
            });
        } else {
            startConnect(null);
        }
    }

    /**
     * Drops the cached user IP list and usable line list, marks the IP as changed so
     * TestNetManager tests again, and restarts line selection. Called after an empty line list,
     * from the retest prompt, and from the status 106 prompt of the upload.
     */
    protected void toReTestNetUI() {
        //清除之前使用过的可用列表
        CloudPcCache.removeString("UserIpList_Key");
        CloudPcCache.removeString("UsableIdc_Key");
        //标记需要重新测试线路
        TestNetManager.getInstance().setUserIpChanged(true);
        //开始测网络
        fetchUsableIdcs();
    }

    /**
     * A new dialog per call, with a cancel button and a retest button; only button 2 acts.
     */
    private void showRetestHint(String msg) {
        HintDialog hintDialog = new HintDialog(mView.getContext());
        hintDialog.setHint(msg);
        hintDialog.setBtnName(getString(R.string.dl_cancel), getString(R.string.dl_retest_netDelay));
        hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
            @Override
            public void onHintBtnClicked(int what) {
                if (what == 2) {
                    //重新测网络
                    toReTestNetUI();
                }
            }
        });
        hintDialog.show();
    }

    /**
     * Status 114 prompt with a countdown. Button 2 switches the service status using c_data; any
     * other code restarts the connect request with time slot "false".
     */
    private void showCountdownHint(String msg, String c_data) {
        HintDialog hintDialog = new HintDialog(mView.getContext());
        hintDialog.setHint(msg);
        hintDialog.setIsCountTime(true);
        hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
            @Override
            public void onHintBtnClicked(int what) {
                if (what == 2) {
                    //切换状态
                    switchServiceStatus(c_data);
                } else {
                    startConnect("false");
                }
            }
        });
        hintDialog.show();
    }

    /**
     * Shown when a countdown prompt reports code 3.
     */
    private void showWaitTimeoutDialog() {
        OneBtnDialog.show(mView.getContext(),
                getString(R.string.dl_wait_user_notClick_timeout));
    }

    /**
     * 切换线路
     */
    private void switchServer(String idcId) {
        // Keeps the spinner up through both requests, the line change and then the connect with
        // wellRes "1", whose response dismisses it. Failures of the change request dismiss it
        // here.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        requestChangeServer(idcId, new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                if (response.isSuccessful() && response.body() != null) {
                    SimpleResult result = response.body();
                    if (result.isSuccess()) {
                        requestConnect(null, "1");//已经切换线路成功
                    } else {
                        loadingDialog.dismiss();
                        mView.showToast(result.getMsg());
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

    /**
     * Status 113 prompt. Button 1 saves the dialog's old countdown into countTime before
     * reconnecting with time slot "false", so a following consume prompt can continue from that
     * count. Button 2 enters time-length mode with c_data, and code 3 shows the timeout notice.
     */
    private void showCountdownHintWithRetry(String msg, String c_data) {
        HintDialog hintDialog = new HintDialog(mView.getContext());
        hintDialog.setHint(msg);
        hintDialog.setIsCountTime(true);
        hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
            @Override
            public void onHintBtnClicked(int what) {
                if (what == 2) {
                    //切换成时长模式
                    enterTimeLengthMode(c_data);
                } else if (what == 1) {
                    countTime = hintDialog.getOldCountTime();
                    startConnect("false");
                } else if (what == 3) {
                    showWaitTimeoutDialog();
                }
            }
        });
        hintDialog.show();
    }

    /**
     * 连接
     */
    public static void connect(Context context, Connect.Meal bean) {
        // Static so that any screen holding a meal can launch it. A null meal is ignored. A
        // "dlflow" meal becomes a GStreamApp that launches only when cid, c type, ip and session
        // key are non-empty and all three ports are non-zero; otherwise a short toast is shown,
        // whose text depends on debug mode. A meal whose pcode TypeContainsRdp accepts is only
        // logged, and other pcodes do nothing.
        if (bean != null) {
            if ("dlflow".equals(bean.getPcode())) {
                //flow
                GStreamApp app = new GStreamApp();
                app.setHost(bean.getIp());
                app.setControlPort(bean.getCentport());
                app.setVideoPort(bean.getVideoport());
                app.setAudioPort(bean.getAudioport());
                app.setSessionKey(bean.getSession_key());
                app.setCid(bean.getCid());
                app.setcType(bean.getC_type());
                app.setTestNetDelayPort(bean.getSpeed_port());
                app.setUseTip(bean.getMsg());
                app.setUserType(bean.getProduct_vip());
                // Ad links come from the cache entries that updateAdInfo writes.
                app.setAdUrl(CloudPcCache.getString("Ad_Url_Key"));
                app.setAdPicUrl(CloudPcCache.getString("Ad_ImgUrl_Key"));
                app.setUserName((String) SPUtils.get(context, "UserPhoneNum", ""));
                //取第一个数字
                if (!TextUtils.isEmpty(bean.getGame_mark())) {
                    if (bean.getGame_mark().contains(",")) {
                        String[] array = bean.getGame_mark().split(",");
                        if (array.length > 0 && array[0] != null) {
                            app.setAppId(Integer.parseInt(array[0]));
                        }
                    } else {
                        app.setAppId(Integer.parseInt(bean.getGame_mark()));
                    }
                }

                // One empty or zero field out of these eight blocks the launch.
                if ((bean.getCid() == null) || (bean.getCid().equals(""))
                        || (bean.getC_type() == null) || (bean.getC_type().equals(""))
                        || (bean.getIp() == null) || (bean.getIp().equals(""))
                        || (bean.getCentport() == 0) || (bean.getVideoport() == 0) || (bean.getAudioport() == 0)
                        || (bean.getSession_key() == null) || (bean.getSession_key().equals(""))) {//数据不完整
                    if (LogUtil.isDebug()) {
                        Toast.makeText(context, "连接缺少参数", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "服务器地址异常", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    LogUtil.log("sdk", "flow connect ip:" + app.getHost() + ",vp:" + app.getVideoPort() + ",ap:" + app.getAudioPort() + ",cp:" + app.getControlPort() +
                            ",key:***");
                    // After launching, the wait screen is finished through ActivityStack and
                    // SdkFlags.isEnabled is set.
                    GameStreamActivity.launchForGameStreamActivity(context, app);
                    ActivityStack.getInstance().finishActivity("WaitActivity");
                    SdkFlags.isEnabled = true;
                }
            } else if (Connect.Meal.TypeContainsRdp(bean.getPcode())) {
                //rdp
                LogUtil.log("sdk", "rdp connect name:" + bean.getLogin_name() + ",psw:***,ip:" + bean.getIp() +
                        ",port:" + bean.getRdpport());
            }
        }
    }


    /**
     * Reuses the shared dialog and names the product saved under Wait_ProductName when the user
     * queued. Button 2 cancels the queue.
     */
    private void showCancelQueueDialog() {
        String pName = (String) SPUtils.get(mView.getContext(), "Wait_ProductName", "");
        hintDialog.setHint(String.format(getString(R.string.dl_hint_cancelQue), pName));
        hintDialog.setBtnName(getString(R.string.dl_nocancel_for_wait), getString(R.string.dl_cancel_que));
        hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
            @Override
            public void onHintBtnClicked(int what) {
                if (what == 2) {//取消排队

                    cancelQueue();
                }
            }
        });
        hintDialog.show();
    }

    /**
     * Shown for authority statuses 102 and 103; button 2 opens the pre-sale web page.
     */
    private void showPreSellHint(String msg) {
        HintDialog hintDialog = new HintDialog(mView.getContext());
        hintDialog.setHint(msg);
        hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
            @Override
            public void onHintBtnClicked(int what) {
                if (what == 2) {//跳转预购活动
                    WebViewActivity.start(mView.getContext(), getString(R.string.dl_get_authority),
                            "http://portal.example/activity.php?mod=preSellPay");

                }
            }
        });
        hintDialog.show();
    }

    /**
     * Status 110 prompt; button 2 sends c_data to confirmAnliang.
     */
    private void showAnliangHint(String c_data, String msg) {
        HintDialog hintDialog = new HintDialog(mView.getContext());
        hintDialog.setHint(msg);
        hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
            @Override
            public void onHintBtnClicked(int what) {
                if (what == 2) {
                    //确认按量连接
                    confirmAnliang(c_data);
                }
            }
        });
        hintDialog.show();
    }

    /**
     * Leaves the queue. On success it restarts the whole flow through connect(), so the network,
     * login and authority checks run again.
     */
    private void cancelQueue() {
        Map<String, String> map = new HashMap<>();
        map.put("uname", (String) SPUtils.get(mView.getContext(), "UserPhoneNum", ""));
        map.put("auth", StringCodec.md5(SignUtil.sign(map)));
        loadingDialog.show();
        api.cancelQue(map)
                .enqueue(new Callback<SimpleResult>() {
                    @Override
                    public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                        loadingDialog.dismiss();
                        if (response.isSuccessful() && response.body() != null) {
                            SimpleResult result = response.body();
                            if (result.isSuccess()) {
                                mView.showToast(getString(R.string.dl_cancel_succ));
                                //取消排队成功，去连接
                                connect();
                            } else {
                                mView.showToast(result.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleResult> call, Throwable t) {
                        loadingDialog.dismiss();
                        mView.showToast(getString(R.string.dl_net_timeOut));
                    }
                });
    }

    /**
     * Entry to the connect request with no well-resource flag.
     */
    private void startConnect(String timeSlot) {
        requestConnect(timeSlot, null);
    }

    /**
     * Status 107 prompt on the shared dialog, with a countdown. The confirm data is kept as the
     * dialog tag and read back in the listener. Button 2 confirms, button 1 releases the resource
     * through cancelServer3, and code 3 shows the timeout notice.
     */
    private void showConfirmConnectHint(String confirmData, String msg) {
        hintDialog.setBtnName(getString(R.string.dl_cancel), getString(R.string.dl_ok));
        hintDialog.setHint(msg);
        hintDialog.setTag(confirmData);
        hintDialog.setIsCountTime(true);
        hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
            @Override
            public void onHintBtnClicked(int what) {
                if (what == 2) { //确认连接
                    confirmConnect((String) hintDialog.getTag());
                } else if (what == 3) {
                    showWaitTimeoutDialog();
                } else if (what == 1){
                    cancelServer3((String) hintDialog.getTag());
                }
            }
        });
        hintDialog.show();
    }

    /**
     * Caches the ad click and image URLs only when both are present and clears both otherwise, so
     * the static connect never pairs a new link with an old picture. Runs before connecting, after
     * confirmConnect and joinQueue succeed.
     */
    private void updateAdInfo() {
        ServiceInfoAd serviceInfo_ad = mView.getServiceInfoAd();
        if (serviceInfo_ad != null && serviceInfo_ad.getPic_url() != null && serviceInfo_ad.getClick_url() != null) {
            CloudPcCache.putString("Ad_Url_Key", serviceInfo_ad.getClick_url());
            CloudPcCache.putString("Ad_ImgUrl_Key", serviceInfo_ad.getPic_url());
        } else {
            CloudPcCache.removeString("Ad_Url_Key");
            CloudPcCache.removeString("Ad_ImgUrl_Key");
        }
    }

    /**
     * Switches the status for the given cid with switch_type "1". A success carrying a meal
     * connects, status 101 offers the recharge page, and anything else toasts the server message.
     */
    private void switchServiceStatus(String cid) {
        Map<String, String> map = new HashMap<>();
        map.put("cid", cid);
        map.put("switch_type", "1");
        map.put("auth", StringCodec.md5(SignUtil.sign(map)));
        loadingDialog.show();
        api.switchStatus(map).enqueue(
                new Callback<ApiResponse<Connect.Meal>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Connect.Meal>> call,
                                           Response<ApiResponse<Connect.Meal>> response) {
                        loadingDialog.dismiss();
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isSuccess() && response.body().getData() != null) {
                                //连接
                                response.body().getData().setGame_mark(gameMark);
                                connect(mView.getContext(), response.body().getData());
                            } else if (response.body().getStatus() == 101) {
                                //按量套餐余额不足
                                HintDialog hintDialog = new HintDialog(mView.getContext());
                                hintDialog.setHint(response.body().getMsg());
                                hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
                                    @Override
                                    public void onHintBtnClicked(int what) {
                                        if (what == 2) {//去充值
                                            WebViewActivity.start(mView.getContext(), getString(R.string.dl_charge),
                                                    "http://portal.example/alipay.php?mod=addmoney");
                                        }
                                    }
                                });
                                hintDialog.show();

                            } else {
                                mView.showToast(response.body().getMsg());
                            }
                        } else {
                            mView.showToast(getString(R.string.dl_server_err));
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Connect.Meal>> call, Throwable t) {
                        loadingDialog.dismiss();
                        mView.showToast(getString(R.string.dl_net_timeOut));
                    }
                });
    }

    /**
     * Status 106 prompt. The shared dialog is made non-cancelable, and when countTime is non-zero
     * its countdown starts from the value saved by showCountdownHintWithRetry. Every button resets
     * countTime to 0, so the carried value is used only once.
     */
    private void showConsumeConfirmHint(String c_data, String msg) {
        hintDialog.setBtnName(getString(R.string.dl_cancel), getString(R.string.dl_ok));
        hintDialog.setHint(msg);
        hintDialog.setTag(c_data);
        hintDialog.setCancelable(false);
        hintDialog.setIsCountTime(true);
        if (countTime != 0) {
            hintDialog.setCountTime(countTime);
        }
        hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
            @Override
            public void onHintBtnClicked(int what) {
                countTime = 0;
                if (what == 2) { //消耗连接
                    confirmConsume((String) hintDialog.getTag());
                } else if (what == 3) {
                    showWaitTimeoutDialog();
                }
            }
        });
        hintDialog.show();
    }

    /**
     * 更新按钮状态
     */
    private void onBuySucceeded() {
        // Called after a successful purchase; the view then refreshes its buy button through
        // changeBuyBtnState.
        Iterator<Activity> iterator = ActivityStack.getInstance().getActivities().iterator();
        while (iterator.hasNext() && !(iterator.next() instanceof HomeActivity)) {
        }
        mView.changeBuyBtnState();
    }

    /**
     * Sends the countdown data to enter time-length mode and handles the reply like
     * switchServiceStatus: it connects on a meal, offers recharge on 101, and toasts otherwise.
     */
    private void enterTimeLengthMode(String c_data) {
        Map<String, String> map = new HashMap<>();
        map.put("uname", (String) SPUtils.get(mView.getContext(), "UserPhoneNum", ""));
        map.put("consume_data", c_data);
        map.put("auth", StringCodec.md5(SignUtil.sign(map)));
        loadingDialog.show();
        api.enterTimeLenMode(map).enqueue(
                new Callback<ApiResponse<Connect.Meal>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Connect.Meal>> call,
                                           Response<ApiResponse<Connect.Meal>> response) {
                        loadingDialog.dismiss();
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isSuccess() && response.body().getData() != null) {
                                //连接
                                response.body().getData().setGame_mark(gameMark);
                                connect(mView.getContext(), response.body().getData());
                            } else if (response.body().getStatus() == 101) {
                                //余额不足
                                HintDialog hintDialog = new HintDialog(mView.getContext());
                                hintDialog.setHint(response.body().getMsg());
                                hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
                                    @Override
                                    public void onHintBtnClicked(int what) {
                                        if (what == 2) {//去充值
                                            WebViewActivity.start(mView.getContext(), getString(R.string.dl_charge),
                                                    "http://portal.example/alipay.php?mod=addmoney");
                                        }
                                    }
                                });
                                hintDialog.show();

                            } else {
                                mView.showToast(response.body().getMsg());
                            }
                        } else {
                            mView.showToast(getString(R.string.dl_server_err));
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Connect.Meal>> call, Throwable t) {
                        loadingDialog.dismiss();
                        mView.showToast(getString(R.string.dl_net_timeOut));
                    }
                });
    }

    /**
     * Status 105 prompt on the shared dialog; the queue data rides on the tag, and button 2 passes
     * it to joinQueue.
     */
    private void showJoinQueueHint(String c_data, String msg) {
        hintDialog.setBtnName(getString(R.string.dl_cancel), getString(R.string.dl_ok));
        hintDialog.setHint(msg);
        hintDialog.setTag(c_data);
        hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
            @Override
            public void onHintBtnClicked(int what) {
                if (what == 2) { //加入排队
                    joinQueue((String) hintDialog.getTag());
                }
            }
        });
        hintDialog.show();
    }


    /**
     * 按量连接确认接口
     */
    private void confirmAnliang(String data) {
        // Sends the per-use confirmation data and hands the reply to handlePayConfirm.
        Map<String, String> map = new HashMap<>();
        map.put("uname", (String) SPUtils.get(mView.getContext(), "UserPhoneNum", ""));
        map.put("anliang_confirm_data", data);
        map.put("auth", StringCodec.md5(SignUtil.sign(map)));
        loadingDialog.show();
        api.anliangConfirm(map).enqueue(new Callback<PayComfirm>() {
            @Override
            public void onResponse(Call<PayComfirm> call, Response<PayComfirm> response) {
                loadingDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    handlePayConfirm(response.body());
                } else {
                    mView.showToast(getString(R.string.dl_server_err));
                }
            }

            @Override
            public void onFailure(Call<PayComfirm> call, Throwable t) {
                loadingDialog.dismiss();
                mView.showToast(getString(R.string.dl_net_timeOut));
            }
        });
    }

    /**
     * Status 109 prompt; button 2 opens the recharge page.
     */
    private void showRechargeHint(String msg) {
        HintDialog hintDialog = new HintDialog(mView.getContext());
        hintDialog.setHint(msg);
        hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
            @Override
            public void onHintBtnClicked(int what) {
                if (what == 2) {//去充值
                    WebViewActivity.start(mView.getContext(), getString(R.string.dl_charge),
                            "http://portal.example/alipay.php?mod=addmoney");

                }
            }
        });
        hintDialog.show();
    }

    /**
     * 取消服务器资源
     */
    private void cancelServer3(String resourceid) {
        // Releases a resource when the user declines a confirm-connect prompt. The result is only
        // logged and failures are ignored, so the user sees nothing either way.
        Map<String, String> map = new HashMap<>();
        map.put("resourceid", resourceid);
        map.put("auth", StringCodec.md5(SignUtil.sign(map)));
        RetrofitUtil.createApi().cancelServer(map).enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                if (response.isSuccessful() && response.body() != null) {
                    SimpleResult result = response.body();
                    if (result.isSuccess()) {
                        LogUtil.log("sdk", "cancel succ");
                    }
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {

            }
        });
    }

    /**
     * Confirms a connection with the confirm data. On a returned meal, the ad cache is refreshed
     * and the session launched; a non-success body toasts its message. On network failure, the
     * shared dialog, which still holds this prompt, is shown again.
     */
    private void confirmConnect(String confirm_data) {
        Map<String, String> map = new HashMap<>();
        map.put("uname", (String) SPUtils.get(mView.getContext(), "UserPhoneNum", ""));
        map.put("confirm_data", confirm_data);
        map.put("auth", StringCodec.md5(SignUtil.sign(map)));
        loadingDialog.show();
        api.ensureConnect(map).enqueue(
                new Callback<ApiResponse<Connect.Meal>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Connect.Meal>> call,
                                           Response<ApiResponse<Connect.Meal>> response) {
                        loadingDialog.dismiss();
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<Connect.Meal> result = response.body();
                            if (result.isSuccess() && result.getData() != null) {
                                //连接
                                updateAdInfo();
                                result.getData().setGame_mark(gameMark);
                                connect(mView.getContext(), result.getData());
                            } else {
                                mView.showToast(result.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Connect.Meal>> call, Throwable t) {
                        loadingDialog.dismiss();
                        mView.showToast(getString(R.string.dl_net_timeOut));
                        //连接失败，弹窗让用户选择！
                        hintDialog.show();
                    }
                });
    }

    /**
     * Same as confirmConnect for the consume step, without the ad refresh.
     */
    private void confirmConsume(String confirm_data) {
        Map<String, String> map = new HashMap<>();
        map.put("uname", (String) SPUtils.get(mView.getContext(), "UserPhoneNum", ""));
        map.put("consume_data", confirm_data);
        map.put("auth", StringCodec.md5(SignUtil.sign(map)));
        loadingDialog.show();
        api.ensureConsume(map).enqueue(
                new Callback<ApiResponse<Connect.Meal>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Connect.Meal>> call,
                                           Response<ApiResponse<Connect.Meal>> response) {
                        loadingDialog.dismiss();
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<Connect.Meal> result = response.body();
                            if (result.isSuccess() && result.getData() != null) {
                                //连接
                                result.getData().setGame_mark(gameMark);
                                connect(mView.getContext(), result.getData());
                            } else {
                                mView.showToast(result.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Connect.Meal>> call, Throwable t) {
                        loadingDialog.dismiss();
                        mView.showToast(getString(R.string.dl_net_timeOut));
                        //连接失败，弹窗让用户选择！
                        hintDialog.show();
                    }
                });
    }

    /**
     * The vip level is appended to the queue data before signing, so "abc" becomes "abc&vip="
     * followed by UserSettings.getVip(). gameMark is joined with an empty string, so a null mark
     * is sent as the text "null". On success, the product name and service code are saved and the
     * wait screen opens with the queue position; status 103 asks whether to leave the queue.
     */
    private void joinQueue(String cque_data) {
        String data = cque_data + "&vip=" + UserSettings.getVip();
        Map<String, String> map = new HashMap<>();
        map.put("uname", (String) SPUtils.get(mView.getContext(), "UserPhoneNum", ""));
        map.put("cque_data", data);
        map.put("game_mark", gameMark + "");
        map.put("auth", StringCodec.md5(SignUtil.sign(map)));
        loadingDialog.show();
        api.joinQue(map).enqueue(new Callback<ApiResponse<Connect.QueBean>>() {
            @Override
            public void onResponse(Call<ApiResponse<Connect.QueBean>> call, Response<ApiResponse<Connect.QueBean>>
                    response) {
                loadingDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<Connect.QueBean> result = response.body();
                    if (result.isSuccess()) {
                        updateAdInfo();
                        //note:排队时保存当前已购买套餐的商品名字，在排队到当前套餐时使用这个名字
                        SPUtils.put(mView.getContext(), "Wait_ProductName", mView.getServiceName());
                        SPUtils.put(mView.getContext(), "Wait_ServiceCode", mView.getServiceCode());
                        WaitActivity.start(mView.getContext(), result.getData().getOrder() + "");
                    } else {
                        if (result.getStatus() == 103) {
                            showCancelQueueDialog();
                        } else {
                            mView.showToast(result.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Connect.QueBean>> call, Throwable t) {
                loadingDialog.dismiss();
                mView.showToast(getString(R.string.dl_net_timeOut));
                hintDialog.show();
            }
        });
    }

    /**
     * Sends visitors to the login screen through CloudpcSdkProvider.
     */
    public void hintLogin() {
        CloudpcSdkProvider.toLogin(mView.getContext());
    }

    /**
     * 添加服务
     */
    @Override
    public void addService() {
        // Adds the product for the stored user, sending visitors to log in first. A success sets
        // SdkFlags.isEnabled.
        if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
            mView.showToast(getString(R.string.dl_no_net));
        } else {

            // The visitor check compares the user type string exactly.
            if ("visitor".equals(UserSettings.getUserType())) {
                hintLogin();
            } else {
                LogUtil.log("sdk", "productCode:" + productCode);
                Map<String, String> map = new HashMap<>();
                map.put("uname", (String) SPUtils.get(mView.getContext(), "UserPhoneNum", ""));
                map.put("productcode", productCode);
                map.put("auth", StringCodec.md5(SignUtil.sign(map)));
                api.addService(map)
                        .enqueue(new Callback<SimpleResult>() {
                            @Override
                            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                                if (response.isSuccessful() && response.body() != null) {
                                    SimpleResult result = response.body();
                                    if (result.isSuccess()) {
                                        mView.showToast(getString(R.string.dl_add_success));
                                        SdkFlags.isEnabled = true;
                                    } else {
                                        mView.showToast(result.getMsg());
                                    }
                                } else {
                                    mView.showToast(getString(R.string.dl_server_err));
                                }
                            }

                            @Override
                            public void onFailure(Call<SimpleResult> call, Throwable t) {
                                mView.showToast(getString(R.string.dl_net_timeOut));
                            }
                        });
            }
        }
    }

    /**
     * 购买服务
     */
    @Override
    public void buy() {
        // Opens the meal purchase dialog; the user's choice comes back through onBuyBtnClicked.
        if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
            mView.showToast(getString(R.string.dl_no_net));
        } else {
            if ("visitor".equals(UserSettings.getUserType())) {
                hintLogin();
            } else {
                buyMealDialog.show();
            }
        }
    }

    /**
     * 查看是否含有体验套餐
     */
    public void checkExperience() {
        // Reports the first experience item to the view, or null on a failed call, a non-100
        // status or an empty list. Visitors get no callback at all.
        if (!"visitor".equals(UserSettings.getUserType())) {
            Map<String, String> map = new HashMap<>();
            map.put("uname", (String) SPUtils.get(mView.getContext(), "UserPhoneNum", ""));
            map.put("explain_type", "1");
            map.put("auth", StringCodec.md5(SignUtil.sign(map)));
            api.checkExperience(map).enqueue(new Callback<ApiResponse<List<String>>>() {
                @Override
                public void onResponse(Call<ApiResponse<List<String>>> call,
                                       Response<ApiResponse<List<String>>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        ApiResponse<List<String>> result = response.body();
                        // Both isSuccess and status 100 are required before the list is read.
                        if (result.isSuccess() && result.getStatus() == 100) {
                            List<String> list = result.getData();
                            if (list != null && list.size() > 0) {
                                mView.experience(list.get(0));
                                return;
                            }
                        }
                    }
                    mView.experience(null);
                }

                @Override
                public void onFailure(Call<ApiResponse<List<String>>> call, Throwable t) {
                    mView.experience(null);
                }
            });
        }
    }

    /**
     * 连接
     */
    @Override
    public void connect() {
        // Start of the connect flow; the overload connect(String) sets gameMark first.
        if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
            mView.showToast(getString(R.string.dl_no_net));
        } else {
            if ("visitor".equals(UserSettings.getUserType())) {
                hintLogin();
            } else {
                //合作版用户，去验证授权状态，如果授权了则连接
                getServiceAuthority();
            }
        }
    }

    @Override
    public void connect(String gameMark) {
        // setGameMarkList sets the same field without starting a connect.
        this.gameMark = gameMark;
        connect();
    }

    @Override
    public void getServiceAuthority() {
        // The spinner shown here stays up after a success so later steps can dismiss it; every
        // failure branch in this callback dismisses it. A success goes to checkPhoneBound when the
        // partner has its own account system, and to line selection otherwise. Failure statuses
        // 102 and 103 show the pre-sale hint, and 104 shows a one-button notice.
        loadingDialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("op_type", "judge_userAstrict");
        map.put("uname", (String) SPUtils.get(mView.getContext(), "UserPhoneNum", ""));
        map.put("product_code", productCode);
        map.put("auth", StringCodec.md5(SignUtil.sign(map)));
        RetrofitUtil.createYunApi()
                .getServiceAuthority(map)
                .enqueue(new Callback<SimpleResult>() {
                    @Override
                    public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            SimpleResult result = response.body();
                            if (result.isSuccess()) {
                                //是合作账号 则需要去判断绑定手机
                                if (SdkPartnerStore.hasAccountSystem(mView.getContext())) {
                                    checkPhoneBound();
                                } else {
                                    fetchUsableIdcs();
                                }
                            } else {
                                loadingDialog.dismiss();
                                if (result.getStatus() == 102 || result.getStatus() == 103) {
                                    showPreSellHint(result.getMsg());
                                } else if (result.getStatus() == 104) {
                                    //弹窗
                                    OneBtnDialog.show(mView.getContext(), result.getMsg(), getString(R.string.dl_i_know));
                                } else {
                                    mView.showToast(result.getMsg());
                                }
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

    /**
     * 获取服务详情
     */
    @Override
    public void getServiceInfo(String productCode) {
        // A null code does nothing. Without a network, the error page and a toast are shown and
        // productCode stays unchanged. Otherwise the code is stored before the request, so later
        // calls use it even if this request fails.
        if (productCode != null) {
            if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
                mView.showErrPageView();
                mView.showToast(getString(R.string.dl_no_net));
            } else {
                this.productCode = productCode;
                Map<String, String> map = new HashMap<>();
                map.put("op_type", "get_productsInfo");
                map.put("product_code", productCode);
                map.put("source", "1");
                map.put("auth", StringCodec.md5(SignUtil.sign(map)));
                loadingDialog.show();
                RetrofitUtil.createYunApi().getServiceInfo(map)
                        .enqueue(new Callback<ApiResponse<ServiceInfo>>() {
                            @Override
                            public void onResponse(Call<ApiResponse<ServiceInfo>> call,
                                                   Response<ApiResponse<ServiceInfo>> response) {
                                loadingDialog.dismiss();
                                if (response.isSuccessful() && response.body() != null) {
                                    ApiResponse<ServiceInfo> result = response.body();
                                    if (result.isSuccess()) {
                                        if (result.getData() == null) {
                                            mView.showToast(getString(R.string.dl_server_err));
                                        } else {
                                            // The service type is kept in serviceType, and the
                                            // view receives the whole info object.
                                            serviceType = result.getData().getService_type();
                                            mView.setServiceInfo(result.getData());
                                        }
                                    } else {
                                        mView.showToast(result.getMsg());
                                    }
                                } else {
                                    mView.showToast(getString(R.string.dl_server_err));
                                }
                            }

                            @Override
                            public void onFailure(Call<ApiResponse<ServiceInfo>> call, Throwable t) {
                                loadingDialog.dismiss();
                                LogUtil.log("sdk", "getServiceInfo err:" + t.getMessage());
                                mView.showErrPageView();
                                mView.showToast(getString(R.string.dl_net_timeOut));
                            }
                        });
            }
        }
    }

    /**
     * 套餐管理
     */
    @Override
    public void mealManager() {
        // Finishes every ServiceListActivity on the stack and then the current screen, whose
        // context must be an Activity for the cast to hold.
        if ("visitor".equals(UserSettings.getUserType())) {
            hintLogin();
        } else {
            List<Activity> activityList = ActivityStack.getInstance().getActivities();
            for (Activity a : activityList) {
                if (!(a instanceof ServiceInfoActivity)) {
                    if (a instanceof HomeActivity) {
                        HomeActivity h = (HomeActivity) a;
                    }
                    if (a instanceof ServiceListActivity) {
                        a.finish();
                    }
                }
            }
            ((Activity) mView.getContext()).finish();
        }
    }

    /**
     * Places an order for one unit of the chosen meal. The spinner is non-cancelable while the
     * order runs. On success a notice is shown and the buy button refreshed. Otherwise a dialog
     * shows the server message, and clicking it with status 109 opens the recharge page.
     */
    @Override
    public void onBuyBtnClicked(ServiceInfo.ServiceMealInfo mealInfo) {
        if (mealInfo != null) {
            Map<String, String> params = new HashMap<>();
            params.put("type", "buy_cOrder");
            params.put("uname", (String) SPUtils.get(mView.getContext(), "UserPhoneNum", ""));
            params.put("productcode", productCode);
            params.put("product_attr_code", mealInfo.getProduct_attr_code());
            params.put("num", "1");
            params.put("stype", "ext_buy");
            loadingDialog.show();
            loadingDialog.setCancelable(false);
            RetrofitUtil.createYunApi()
                    .buy(params)
                    .enqueue(new Callback<SimpleResult>() {
                        @Override
                        public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                            // Restored before dismissing, so the shared spinner is cancelable
                            // again for later requests.
                            loadingDialog.setCancelable(true);
                            loadingDialog.dismiss();
                            if (response.isSuccessful() && response.body() != null) {
                                SimpleResult result = response.body();
                                if (result.isSuccess()) {
                                    OneBtnDialog.show(mView.getContext(),
                                            getString(R.string.dl_buy_succ));
                                    onBuySucceeded();
                                } else {
                                    OneBtnDialog.show(mView.getContext(), result.getMsg(), new OneBtnDialog.OCallBack() {
                                        @Override
                                        public void oneBtnClicked() {
                                            if (result.getStatus() == 109) {
                                                //去充值
                                                WebViewActivity.start(mView.getContext(), getString(R.string.dl_charge),
                                                        "http://portal.example/alipay.php?mod=addmoney");
                                            }
                                        }
                                    });

                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<SimpleResult> call, Throwable t) {
                            loadingDialog.dismiss();
                            OneBtnDialog.show(mView.getContext(), getString(R.string.dl_buy_failed));
                        }
                    });
        }
    }

    @Override
    public void onCreate() {
        // Must run before any other method: it creates the dialogs and the API used everywhere and
        // resets the counters. It is the only place idcRetryCount and netTestFailCount return to
        // zero.
        super.onCreate();
        loadingDialog = new LoadingDialog(mView.getContext());
        hintDialog = new HintDialog(mView.getContext());
        buyMealDialog = new BuyMealDialog(mView.getContext());
        buyMealDialog.setOnBuyListener(this);
        api = RetrofitUtil.createApi();
        countTime = 0;
        idcRetryCount = 0;
        netTestFailCount = 0;
    }

    @Override
    public void onItemClicked(Connect.Meal m) {
        // Pick from the meal chooser; the meal already carries gameMark, set in connectWithMeals.
        connect(mView.getContext(), m);
    }

    @Override
    public void setBuyMealData(List<ServiceInfo.ServiceMealInfo> meals) {
        buyMealDialog.setData(meals);
    }

    public void setGameMarkList(String gameMark) {
        this.gameMark = gameMark;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }


    /**
     * Counts silent retests after an empty line list; fetchUsableIdcs allows only one.
     */
    private int idcRetryCount = 0;

    /**
     * Counts the retests offered after upload status 106; after two, the prompt offers support
     * chat instead.
     */
    private int netTestFailCount = 0;

    /**
     * Sends the usable line list and acts on the reply status. 100 clears the changed-IP flag and
     * connects. 102 means the server already holds a line: its prompt either forces a new queue
     * with wellRes "2" or switches to the returned line. 105 turns auto selection off and
     * connects, so later fetches skip line testing, and 106 offers a retest. On 100 and 105, the
     * spinner is left for requestConnect to dismiss.
     */
    @Override
    public void uploadUsableIdcList(List<UsableIdc> usableIdcs) {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Map<String, String> map = new HashMap<>();
        map.put("uname", (String) SPUtils.get(mView.getContext(), "UserPhoneNum", ""));
        // Gson serializes the list as given, so an empty list is sent as an empty JSON array.
        map.put("idc_list", new Gson().toJson(usableIdcs));
        map.put("productCode", productCode);
        map.put("auth", StringCodec.md5(SignUtil.sign(map)));
        api.uploadUsableIdcList(map)
                .enqueue(new Callback<ApiResponse<UsableIdc>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<UsableIdc>> call, Response<ApiResponse<UsableIdc>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<UsableIdc> result = response.body();
                            if (result.isSuccess()) {
                                if (result.getStatus() == 100) {//连接
                                    // Clears the changed-IP flag raised by toReTestNetUI and
                                    // onServerListLoaded once the server accepts the lines.
                                    TestNetManager.getInstance().setUserIpChanged(false);
                                    startConnect(null);
                                } else if (result.getStatus() == 102) {
                                    loadingDialog.dismiss();
                                    if (result.getData() == null) {
                                        mView.showToast(getString(R.string.dl_server_err));
                                        return;
                                    }
                                    TestNetManager.getInstance().setUserIpChanged(false);
                                    //服务器端已存在线路
                                    HintDialog hintDialog = new HintDialog(mView.getContext());
                                    hintDialog.setHint(result.getMsg());
                                    hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
                                        @Override
                                        public void onHintBtnClicked(int what) {
                                            if (what == 2) {//去连接
                                                //用户强制重新排队
                                                requestConnect(null, "2");
                                            } else if (what == 1) {
                                                //切换线路
                                                switchServer(result.getData().getId());
                                            }
                                        }
                                    });
                                    hintDialog.show();
                                } else if (result.getStatus() == 105) {//弹窗后修改状态为关并走连接流程
                                    UserSettings.setAutoSelectIdc(false);
                                    startConnect(null);
                                } else if (result.getStatus() == 106) {//重测网络
                                    loadingDialog.dismiss();
                                    HintDialog hintDialog = new HintDialog(mView.getContext());
                                    hintDialog.setHint(result.getMsg());
                                    String rightName = getString(R.string.dl_retest_netDelay);
                                    // With netTestFailCount at 0 or 1, the button retests and
                                    // increments the count; at 2, the label and the action switch
                                    // to support chat. So within one presenter, the first two 106
                                    // prompts retest and the third offers support.
                                    if (netTestFailCount > 1) {
                                        rightName = getString(R.string.dl_contact_us);

                                    }
                                    hintDialog.setBtnName(getString(R.string.dl_cancel), rightName);
                                    hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
                                        @Override
                                        public void onHintBtnClicked(int what) {
                                            if (what == 2) {//多次失败后联系客服，否则重新测网络
                                                if (netTestFailCount >1) {
                                                    mView.getContext().startActivity(new Intent(mView
                                                            .getContext(), KF5ChatActivity.class));
                                                } else {
                                                    netTestFailCount++;
                                                    toReTestNetUI();
                                                }
                                            }
                                        }
                                    });
                                    hintDialog.show();
                                } else {
                                    loadingDialog.dismiss();
                                    mView.showToast(result.getMsg());
                                }
                            } else {
                                loadingDialog.dismiss();
                                mView.showToast(result.getMsg());
                            }
                        } else {
                            loadingDialog.dismiss();
                            mView.showToast(getString(R.string.dl_server_err));
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<UsableIdc>> call, Throwable t) {
                        loadingDialog.dismiss();
                        mView.showToast(getString(R.string.dl_net_timeOut));
                    }
                });
    }
}
