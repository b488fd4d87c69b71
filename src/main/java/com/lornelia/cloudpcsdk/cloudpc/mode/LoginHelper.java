/*
 * Runs the account-and-password login and reports the outcome through a LoginCallback. login2
 * checks its inputs and posts the signed parameters from buildLoginParams. A response is accepted
 * only when it carries a token and a uname; the helper then clears the cached state if the
 * identity changed, stores the credentials, and starts several follow-up requests. Of those, only
 * fetchUserInfo reports back to the caller, and its success is what yields state 2. syncSpeedMode
 * and reportLoginLog run independently, and their failures are dropped. Every request is enqueued,
 * so results arrive asynchronously.
 */
package com.lornelia.cloudpcsdk.cloudpc.mode;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.lornelia.base.components.AppInfo;
import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.LoginBean;
import com.lornelia.cloudpcsdk.cloudpc.bean.SimpleResult;
import com.lornelia.cloudpcsdk.cloudpc.bean.UserDetail;
import com.lornelia.cloudpcsdk.cloudpc.bean.UserInfo;
import com.lornelia.cloudpcsdk.cloudpc.bean.UserSettingData;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.CloudPcCache;
import com.lornelia.cloudpcsdk.cloudpc.utils.CustomServiceLogin;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.SdkPartnerStore;
import com.lornelia.cloudpcsdk.cloudpc.utils.SignUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.utils.MacAddressUtil;
import com.lornelia.cloudpcsdk.cloudpc.websocket.WebSocketUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.lornelia.gamestream.core.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录链路 Helper：账号密码登录、拉取用户信息、同步加速模式、上报登录日志。
 */
public class LoginHelper {

    /**
     * 登录结果回调。
     */
    public interface LoginCallback {
        /**
         * @param state  结果状态（1=失败，2=成功，3=服务端要求弹框提示）
         * @param msg    提示信息 / 错误信息（成功时为空串）
         * @param detail UserDetail，失败时为 null
         */
        void onResult(int state, String msg, UserDetail detail);
    }

    /**
     * 构建登录 POST 参数并签名。
     */
    public static Map<String, String> buildLoginParams(Context context, String phoneNum, String userPsw) {
        // The signature is computed over the whole map, so auth must be the last entry added; any
        // key put after it would be sent unsigned.
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("uname", phoneNum);
        hashMap.put("upasswd", userPsw);
        hashMap.put("mark", "1");
        hashMap.put("mac", MacAddressUtil.getMacAddress(context));
        hashMap.put("platform", "0");
        hashMap.put("trunk", "sdk");
        // Concatenating with "" turns the channel id into a string value.
        hashMap.put("channel_code", "" + SdkPartnerStore.getChannelId2(context));
        hashMap.put("token", SdkPartnerStore.getAuthSignature(context));
        hashMap.put("auth", StringCodec.md5(SignUtil.sign(hashMap)));
        return hashMap;
    }

    /**
     * 账号 + 密码登录。
     */
    public static void login2(Context context, String phoneNum, String userPsw,
                              final LoginCallback callback) {
        // Without a callback the method returns at once and no request is sent.
        if (callback == null) {
            return;
        }
        if (context == null) {
            callback.onResult(1, "context = null", null);
            return;
        }
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(userPsw)) {
            callback.onResult(1, "userName or userPsw = null", null);
            return;
        }
        final String finalPhoneNum = phoneNum;
        final String finalUserPsw = userPsw;
        RetrofitUtil.createApi().login(buildLoginParams(context, phoneNum, userPsw))
                .enqueue(new Callback<ApiResponse<LoginBean>>() {
                    @Override
                    public void onFailure(Call<ApiResponse<LoginBean>> call, Throwable t) {
                        // This path runs when the transport fails and no HTTP response exists. It
                        // always maps to the timeout text with state 1.
                        callback.onResult(1,
                                getResString(context, R.string.dl_net_timeOut), null);
                    }

                    @Override
                    public void onResponse(Call<ApiResponse<LoginBean>> call,
                                           Response<ApiResponse<LoginBean>> response) {
                        // An HTTP error status or an empty body both become the generic
                        // server-error message.
                        if (!response.isSuccessful() || response.body() == null) {
                            callback.onResult(1,
                                    getResString(context, R.string.dl_server_err), null);
                            return;
                        }
                        ApiResponse<LoginBean> body = response.body();
                        // This is a business-level failure. When show equals "box" the callback
                        // gets state 3, so the caller can present the server message in a dialog;
                        // any other value gives state 1.
                        if (!body.isSuccess()) {
                            if ("box".equals(body.getShow())) {
                                callback.onResult(3, body.getMsg(), null);
                            } else {
                                callback.onResult(1, body.getMsg(), null);
                            }
                            return;
                        }
                        LoginBean data = body.getData();
                        // The response counts as failed if the token or uname is missing, even
                        // when the server flagged success.
                        if (data == null || TextUtils.isEmpty(data.getToken())
                                || TextUtils.isEmpty(data.getUname())) {
                            callback.onResult(1,
                                    getResString(context, R.string.dl_server_err), null);
                            return;
                        }

                        // 身份切换时清缓存（同号重登保留；不同号清上一份登录态）
                        String cachePhone = (String) SPUtils.get(context, "UserPhoneNum", "");
                        String cacheName = (String) SPUtils.get(context, "UserInputName", "");
                        // The cache is cleared only when both cached values exist and the typed
                        // name matches neither of them. For example, with cached phone P and
                        // cached input name N, logging in as P or N keeps the cache, while logging
                        // in as Q clears it.
                        if (!TextUtils.isEmpty(cachePhone) && !TextUtils.isEmpty(cacheName)) {
                            if (!(cachePhone.equals(finalPhoneNum) || cacheName.equals(finalPhoneNum))) {
                                CloudPcCache.clearCache();
                            }
                        }
                        // 写 SPUtils
                        SPUtils.put(context, "UserInputName", finalPhoneNum);
                        SPUtils.put(context, "UserPhoneNum", data.getUname());
                        SPUtils.put(context, "UserToken", data.getToken());
                        SPUtils.put(context, "UserPsw", finalUserPsw);

                        // 写 UserSettings
                        UserSettings.setUserType("member");
                        UserSettings.setPushTag(data.getPush_tag());
                        LogUtil.log("nova", "loginsucc pushTag:" + data.getPush_tag());

                        // 附属登录链路
                        CustomServiceLogin.loginCustomService(data.getUname());
                        // The websocket is given the application context, not the caller's
                        // context.
                        WebSocketUtil.startConnect(context.getApplicationContext());
                        // The caller's callback is not called at this point. Login reports success
                        // only once fetchUserInfo succeeds, and a failure there yields state 1
                        // even though the credentials above are already stored.
                        fetchUserInfo(context, data.getUname(), finalUserPsw, callback);
                        // This and the next call run alongside fetchUserInfo, and nothing they
                        // return reaches the callback.
                        syncSpeedMode(data.getUname());
                        reportLoginLog(context, data.getUname());
                    }
                });
    }

    /**
     * Wi-Fi 是否可用
     *
     * @param context 上下文
     * @return true Wi-Fi 可用；false 不可用或 context 为空
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The check asks whether the Wi-Fi network is available; it does not check whether Wi-Fi
        // is the active connection.
        return ni != null && ni.isAvailable();
    }

    /**
     * No null check is made here, so callers must pass a non-null context; login2 has already
     * rejected a null one.
     */
    private static String getResString(Context context, int id) {
        return context.getResources().getString(id);
    }

    /**
     * 上报登录日志（fire-and-forget，失败不影响登录结果）。
     */
    private static void reportLoginLog(Context context, String uname) {
        if (context == null) {
            return;
        }
        // partner/channelcode 从 SdkPartnerStore 读取
        com.lornelia.cloudpcsdk.cloudpc.bean.PartnerData partnerData =
                SdkPartnerStore.getPartnerData(context);
        // Without partner data the report is skipped entirely.
        if (partnerData == null) {
            return;
        }
        // The capacity matches the seven entries this map ends up holding, auth included.
        Map<String, String> params = new HashMap<>(7);
        params.put("uname", uname);
        params.put("partner", "" + partnerData.getPartnerId());
        params.put("channelcode", "" + partnerData.getChannelId());
        // nstatus：1=Wi-Fi / 2=其他
        String nstatus = isWifiConnected(context) ? "1" : "2";
        params.put("nstatus", nstatus);
        params.put("device", CommonUtils.getDeviceModelName());
        params.put("version", "" + AppInfo.getVersionCode());
        // auth is added last so that it signs the six entries above it.
        params.put("auth", StringCodec.md5(SignUtil.sign(params)));

        RetrofitUtil.createLogApi().logLoginLog(params)
                .enqueue(new Callback<SimpleResult>() {
                    @Override
                    public void onFailure(Call<SimpleResult> call, Throwable t) {
                        // 登录日志上报失败不影响用户登录态
                    }

                    @Override
                    public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                        // fire-and-forget，无结果处理
                    }
                });
    }

    /**
     * 同步加速模式到 UserSettings（fire-and-forget）。
     */
    private static void syncSpeedMode(String uname) {
        Map<String, String> params = new HashMap<>(2);
        params.put("uname", uname);
        // The signature covers only uname.
        params.put("auth", StringCodec.md5(SignUtil.sign(params)));

        RetrofitUtil.createApi().getAutoSelectIdcMode(params)
                .enqueue(new Callback<ApiResponse<UserSettingData>>() {
                    @Override
                    public void onFailure(Call<ApiResponse<UserSettingData>> call, Throwable t) {
                        // 查询失败不影响登录主路径
                    }

                    @Override
                    public void onResponse(Call<ApiResponse<UserSettingData>> call,
                                           Response<ApiResponse<UserSettingData>> response) {
                        // Every failure path simply returns, leaving the current auto-select
                        // setting unchanged.
                        if (!response.isSuccessful() || response.body() == null) {
                            return;
                        }
                        ApiResponse<UserSettingData> body = response.body();
                        if (!body.isSuccess() || body.getData() == null) {
                            return;
                        }
                        // speed_mode == 1 时关闭自动选线路，其余开启
                        if (body.getData().getSpeed_mode() == 1) {
                            UserSettings.setAutoSelectIdc(false);
                        } else {
                            UserSettings.setAutoSelectIdc(true);
                        }
                    }
                });
    }

    /**
     * 拉取用户信息 → 写入 VIP 等级并回调用户详情。
     */
    private static void fetchUserInfo(Context context, String uname, String psw,
                                      final LoginCallback callback) {
        // The request sends the uname returned by the server together with the password as the
        // user typed it.
        RetrofitUtil.createYunApi().getUserInfo(uname, psw)
                .enqueue(new Callback<ApiResponse<UserInfo>>() {
                    @Override
                    public void onFailure(Call<ApiResponse<UserInfo>> call, Throwable t) {
                        callback.onResult(1,
                                getResString(context, R.string.dl_net_timeOut), null);
                    }

                    @Override
                    public void onResponse(Call<ApiResponse<UserInfo>> call,
                                           Response<ApiResponse<UserInfo>> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            callback.onResult(1,
                                    getResString(context, R.string.dl_server_err), null);
                            return;
                        }
                        ApiResponse<UserInfo> body = response.body();
                        if (!body.isSuccess() || body.getData() == null) {
                            callback.onResult(1,
                                    getResString(context, R.string.dl_server_err), null);
                            return;
                        }
                        // The VIP grade is stored before the callback fires, so the caller can
                        // already read it on success. UserDetail is filled with the phone number
                        // only.
                        UserSettings.setVip(body.getData().getVipGrade());
                        UserDetail userDetail = new UserDetail();
                        userDetail.setPhoneNumber(body.getData().getPhone());
                        // This is the only place in the login flow that reports state 2, always
                        // with an empty message.
                        callback.onResult(2, "", userDetail);
                    }
                });
    }
}
