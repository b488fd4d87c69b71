/*
 * Runs the client side of account sessions against a remote service: third-party partner login or
 * registration, phone-and-password login, logout, loading user details and usage time, and
 * checking connection status. Most requests are Retrofit calls enqueued asynchronously, and their
 * results return through the callback interfaces declared in CloudpcSdkProvider. Partner login
 * runs as a chain: loginPartnerUser either reuses stored credentials or calls partnerLogin, which
 * then goes through loginWithAccount, loginByPhone and syncPartnerInfo. The static
 * CloudpcSdkProvider.isPocketPartnerLogin flag picks the endpoint at two points in that chain.
 * Session values sit in SPUtils keys such as "UserPhoneNum", "UserPsw", "UserToken" and
 * "SDK_PartnerUserName"; later calls read them and logout removes them. Each signed request puts
 * "auth" (md5 of SignUtil.sign over the other params) into the map last, so "auth" is never part
 * of what it signs.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp;

import android.content.Context;
import android.text.TextUtils;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.CheckUserData;
import com.lornelia.cloudpcsdk.cloudpc.bean.PartnerLoginData;
import com.lornelia.cloudpcsdk.cloudpc.bean.PartnerUserInfo;
import com.lornelia.cloudpcsdk.cloudpc.bean.PaternerUserCheckRes;
import com.lornelia.cloudpcsdk.cloudpc.bean.SimpleResult;
import com.lornelia.cloudpcsdk.cloudpc.bean.UsedTimeLen;
import com.lornelia.cloudpcsdk.cloudpc.bean.UserDetail;
import com.lornelia.cloudpcsdk.cloudpc.bean.UserInfo;
import com.lornelia.cloudpcsdk.cloudpc.mode.ApiResponse;
import com.lornelia.cloudpcsdk.cloudpc.mode.LoginHelper;
import com.lornelia.cloudpcsdk.cloudpc.mode.RetrofitUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.CloudPcCache;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.SignUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.CloudpcSdkProvider.CallBack;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.CloudpcSdkProvider.GetConnectStatusCallback;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.CloudpcSdkProvider.LoginCallBack;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.CloudpcSdkProvider.SimpleCallback;
import com.lornelia.cloudpcsdk.cloudpc.websocket.WebSocketUtil;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.LoadingDialog;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance holds a single loading dialog that every method shares, so callers normally keep
 * one helper per screen context.
 */
public class SdkLoginHelper {
    /**
     * Used for SPUtils storage, string resources and network checks; getStringRes tolerates it
     * being null, while getConnectStatus2's failure path reads it directly.
     */
    private Context context;
    /**
     * Shown at the start of a request and dismissed on each terminal callback; in chained calls a
     * later step dismisses it, so overlapping requests share and hide the same dialog.
     */
    private LoadingDialog loadingDialog;

    public SdkLoginHelper(Context context) {
        this.context = context;
        loadingDialog = new LoadingDialog(context);
    }

    /**
     * Starts a partner login without the stored-user shortcut of loginPartnerUser. The endpoint
     * still depends on whatever value isPocketPartnerLogin holds at the time, because this method
     * does not set it.
     */
    public void registerPartnerUser(PartnerUserInfo userInfo, boolean isLoading,
                                    final LoginCallBack loginCallBack) {
        if (isLoading) {
            loadingDialog.show();
        }
        // Drops cached data before logging in a different account, the same step loginPartnerUser
        // takes for a new user.
        CloudPcCache.clearCache();
        partnerLogin(userInfo, loginCallBack);
    }

    /**
     * 检查三方用户名是否唯一
     *
     * @param context       上下文
     * @param userInfo      三方传过来的用户信息
     * @param loginCallBack 满足条件后login的回调
     */
    public void checkPartnerUnique(Context context, final PartnerUserInfo userInfo, boolean isLoading,
                                   final LoginCallBack loginCallBack) {
        // Uses the context parameter, not the field, for the channel id and signature.
        // getStringRes in the callbacks still uses the field. The four plain fields are signed
        // first and "auth" is added afterwards.
        Map<String, String> params = new HashMap<>();
        params.put("account", userInfo.getUserName());
        params.put("channel_code", SdkPartnerStore.getChannelId2(context));
        params.put("mobile", userInfo.getUserPhoneNum());
        params.put("token", SdkPartnerStore.getAuthSignature(context));
        params.put("auth", StringCodec.md5(SignUtil.sign(params)));
        if (isLoading) {
            loadingDialog.show();
        }
        RetrofitUtil.createYunApi().checkParternerUnique(params).enqueue(new Callback<ApiResponse<PaternerUserCheckRes>>() {
            @Override
            public void onResponse(Call<ApiResponse<PaternerUserCheckRes>> call, Response<ApiResponse<PaternerUserCheckRes>> response) {
                // The dialog is dismissed before any branch runs, so every outcome below hides it.
                loadingDialog.dismiss();
                if (!response.isSuccessful()) {
                    loginCallBack.onResult(false, getStringRes(R.string.dl_server_err), null);
                    return;
                }
                ApiResponse<PaternerUserCheckRes> apiResponse = response.body();
                // Success requires all three: API success, non-null data and a non-empty account.
                // For example, a successful reply with an empty account still reports failure,
                // carrying the server's message.
                if (!apiResponse.isSuccess() || apiResponse.getData()==null || TextUtils.isEmpty(apiResponse.getData().getAccount())) {
                    loginCallBack.onResult(false, apiResponse.getMsg(), null);
                } else {
                    // The UserDetail returned on success carries only the account; no other
                    // profile fields are filled.
                    UserDetail userDetail = new UserDetail();
                    userDetail.setAcount(apiResponse.getData().getAccount());
                    loginCallBack.onResult(true, "", userDetail);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<PaternerUserCheckRes>> call, Throwable t) {
                loadingDialog.dismiss();
                // Any transport failure is reported with the timeout string, whatever the actual
                // cause was.
                loginCallBack.onResult(false, getStringRes(R.string.dl_net_timeOut), null);
            }
        });

    }

    /**
     * Returns "" instead of throwing when no context is held, so callbacks still receive a
     * non-null message.
     */
    private String getStringRes(int resId) {
        if (context == null) {
            return "";
        } else {
            return context.getString(resId);
        }
    }


    /**
     * 登录主入口
     *
     * @param userInfo      三方传过来的用户信息
     * @param loginCallBack 登录结果回调
     */
    public void loginPartnerUser(PartnerUserInfo userInfo, boolean isLoading, final LoginCallBack loginCallBack) {
        // With no callback there is nothing to report to, so the method returns without showing
        // the dialog or sending a request.
        if (loginCallBack == null) {
            return;
        }
        // Rejected synchronously with a literal message, because the username keys both the
        // stored-user check and the partner request.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserName())) {
            loginCallBack.onResult(false, "userName is null", null);
            return;
        }
        // Setting this static flag makes partnerLogin use the bound-login endpoint and makes
        // syncPartnerInfo use setPartnerInfo2, both for this call and for any later call that
        // reads the flag.
        CloudpcSdkProvider.isPocketPartnerLogin = true;
        // The name stored after the last successful partner login (see loginWithAccount); it is ""
        // if none has been stored or after logout removed it.
        String currentUser = (String) SPUtils.get(context, "SDK_PartnerUserName", "");
        if (isLoading) {
            loadingDialog.show();
        }

        // If the stored name equals the incoming one, the stored phone and password are reused and
        // no partner request is sent. For example, stored "alice" with incoming "alice" goes
        // straight to loginWithAccount, while incoming "bob" clears the cache and calls
        // partnerLogin. Empty stored credentials are passed on as "".
        if (!TextUtils.isEmpty(currentUser) && currentUser.equals(userInfo.getUserName())) {        //是否是之前的用户
            String phone = (String) SPUtils.get(context, "UserPhoneNum", "");
            String psw = (String) SPUtils.get(context, "UserPsw", "");
            loginWithAccount(userInfo, phone, psw, loginCallBack);
        } else {            //不是之前登录过的用户

            CloudPcCache.clearCache();
            partnerLogin(userInfo, loginCallBack);
        }
    }

    /**
     * 请求三方登录或注册接口，成功后用返回的账号登录
     */

    private void partnerLogin(final PartnerUserInfo userInfo, final LoginCallBack loginCallBack) {
        // Signs token, channel_code and account. Concatenating "" turns a null channel id into the
        // text "null" rather than a missing value.
        Map<String, String> params = new HashMap<>();
        params.put("token", SdkPartnerStore.getAuthSignature(context));
        params.put("channel_code", SdkPartnerStore.getChannelId2(context) + "");
        params.put("account", userInfo.getUserName());
        params.put("auth", StringCodec.md5(SignUtil.sign(params)));

        // The two branches differ only in the endpoint called; their response handling is
        // identical.
        if (CloudpcSdkProvider.isPocketPartnerLogin) {
            RetrofitUtil.createYunApi().PartnerBoundsLoginApi(params).enqueue(new Callback<ApiResponse<PartnerLoginData>>() {
                @Override
                public void onResponse(Call<ApiResponse<PartnerLoginData>> call, Response<ApiResponse<PartnerLoginData>> response) {
                    // Every failure exit dismisses the dialog here. On success the dialog is left
                    // up and the login chain dismisses it later.
                    if (!response.isSuccessful() || response.body() == null) {
                        loadingDialog.dismiss();
                        loginCallBack.onResult(false, getStringRes(R.string.dl_server_err), null);
                        return;
                    }
                    ApiResponse<PartnerLoginData> apiResponse = response.body();
                    if (!apiResponse.isSuccess() || apiResponse.getData() == null) {
                        loadingDialog.dismiss();
                        loginCallBack.onResult(false, apiResponse.getMsg(), null);
                    } else {
                        // Logs in with the uname and password returned by the server. The login is
                        // asynchronous, so the phone setting below runs before it completes.
                        loginWithAccount(userInfo, apiResponse.getData().getUname(), apiResponse
                                .getData().getPassword(), loginCallBack);
                        String phone = apiResponse.getData().getMobile();
                        // The server's mobile is preferred only when it has exactly 11 characters.
                        // Otherwise the partner-supplied number is stored, even if that one is
                        // empty or null.
                        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                            UserSettings.setPhone(phone);
                        } else {
                            UserSettings.setPhone(userInfo.getUserPhoneNum());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<PartnerLoginData>> call, Throwable t) {
                    loadingDialog.dismiss();
                    loginCallBack.onResult(false, getStringRes(R.string.dl_net_timeOut), null);
                }
            });
        } else {
            // Reached when isPocketPartnerLogin is false, for example when registerPartnerUser
            // runs before any loginPartnerUser call has set the flag.
            RetrofitUtil.createYunApi().partnerRegister(params).enqueue(new Callback<ApiResponse<PartnerLoginData>>() {
                @Override
                public void onResponse(Call<ApiResponse<PartnerLoginData>> call, Response<ApiResponse<PartnerLoginData>> response) {
                    if (!response.isSuccessful() || response.body() == null) {
                        loadingDialog.dismiss();
                        loginCallBack.onResult(false, getStringRes(R.string.dl_server_err), null);
                        return;
                    }
                    ApiResponse<PartnerLoginData> apiResponse = response.body();
                    if (!apiResponse.isSuccess() || apiResponse.getData() == null) {
                        loadingDialog.dismiss();
                        loginCallBack.onResult(false, apiResponse.getMsg(), null);
                    } else {
                        // Same hand-off as the bound-login branch: the returned credentials go
                        // into the phone login, and the phone is stored right after.
                        loginWithAccount(userInfo, apiResponse.getData().getUname(), apiResponse
                                .getData().getPassword(), loginCallBack);
                        String phone = apiResponse.getData().getMobile();
                        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                            UserSettings.setPhone(phone);
                        } else {
                            UserSettings.setPhone(userInfo.getUserPhoneNum());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<PartnerLoginData>> call, Throwable t) {
                    loadingDialog.dismiss();
                    loginCallBack.onResult(false, getStringRes(R.string.dl_net_timeOut), null);
                }
            });
        }
    }

    /**
     * Passes false for isLoading because the caller has already shown the dialog. loginByPhone
     * dismisses the dialog before this callback runs, so the sync request that follows a success
     * runs with it hidden.
     */
    private void loginWithAccount(final PartnerUserInfo info, String phone, String psw, final
    LoginCallBack loginCallBack) {
        loginByPhone(phone, psw, false, new SimpleCallback() {
            @Override
            public void onResult(boolean success, String msg, UserDetail userDetail) {
                if (success) {
                    // The partner name is saved only after a successful login. This is what lets
                    // the next loginPartnerUser with the same name take the stored-credentials
                    // path.
                    SPUtils.put(context, "SDK_PartnerUserName", info.getUserName());
                    syncPartnerInfo(info, userDetail, loginCallBack);
                } else {
                    loadingDialog.dismiss();
                    loginCallBack.onResult(false, msg, userDetail);
                }
            }
        });
    }

    /**
     * Both targets send the same seven fields; only the endpoint differs. The flag is read again
     * here, so it must not change between the login request and this step.
     */
    private void syncPartnerInfo(PartnerUserInfo info, UserDetail userDetail, LoginCallBack loginCallBack) {
        if (!CloudpcSdkProvider.isPocketPartnerLogin) {
            setPartnerDetailInfo(info, userDetail, loginCallBack);
        } else {
            setPartnerInfo2(info, userDetail, loginCallBack);
        }
    }

    /**
     * 手机号密码登录
     *
     * @param phone      手机
     * @param psw        密码
     * @param isLoading  是否显示加载框
     * @param userDetail 成功返回账号信息
     */
    public void loginByPhone(String phone, String psw, boolean isLoading, final SimpleCallback userDetail) {
        // Delegates to LoginHelper.login2 and maps its integer status to a boolean. The callback
        // may be null, in which case the result is dropped after the dialog closes.
        if (isLoading) {
            loadingDialog.show();
        }
        LoginHelper.login2(context, phone, psw, new LoginHelper.LoginCallback() {
            @Override
            public void onResult(int status, String msg, UserDetail data) {
                // Dismissed whatever the status, so partner-login callers that chain further
                // requests continue without the dialog.
                loadingDialog.dismiss();

                if (userDetail != null) {
                    // 状态 2 表示登录成功
                    userDetail.onResult(status == 2, msg, data);
                }
            }
        });
    }

    /**
     * 退出
     *
     * @param isLoading    是否显示加载框
     * @param simpleResult 退出结果
     */
    public void logout(boolean isLoading, final SimpleCallback simpleResult) {
        // With a null callback nothing happens at all: no server logout and no local clearing.
        if (simpleResult == null) {
            return;
        }
        // Signs the stored phone and token. If the user never logged in, both are "", and the
        // server decides the outcome.
        Map<String, String> map = new HashMap<>();
        map.put("uname", (String) SPUtils.get(context, "UserPhoneNum", ""));
        map.put("token", (String) SPUtils.get(context, "UserToken", ""));
        String auth = StringCodec.md5(SignUtil.sign(map));
        map.put("auth", auth);

        // When offline, no request is sent and all stored session data is kept.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            simpleResult.onResult(false, getStringRes(R.string.dl_no_net), null);
        } else {
            if (isLoading) {
                loadingDialog.show();
            }
            RetrofitUtil.createApi().loginOut(map).enqueue(new Callback<SimpleResult>() {
                @Override
                public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                    loadingDialog.dismiss();
                    handleLogoutResponse(response, simpleResult);
                }

                @Override
                public void onFailure(Call<SimpleResult> call, Throwable t) {
                    loadingDialog.dismiss();
                    simpleResult.onResult(false, getStringRes(R.string.dl_net_timeOut), null);
                }
            });
        }
    }

    /**
     * 处理注销返回
     *
     * @param response     返回
     * @param simpleResult 注销结果
     */
    private void handleLogoutResponse(Response<SimpleResult> response, SimpleCallback simpleResult) {
        // Local state is cleared only after the server confirms. An HTTP error, an empty body or a
        // server-side failure leaves the stored credentials in place.
        if (!response.isSuccessful() || response.body() == null) {
            simpleResult.onResult(false, getStringRes(R.string.dl_server_err), null);
            return;
        }
        SimpleResult data = response.body();
        if (!data.isSuccess()) {
            simpleResult.onResult(false, data.getMsg(), null);
        } else {
            // Removes the stored password, phone, token, save-password choice and partner name,
            // clears the cache, disconnects the websocket and marks the user as "visitor". Because
            // the partner name is gone, the next loginPartnerUser takes the partnerLogin path.
            SPUtils.remove(context, "UserPsw");
            SPUtils.remove(context, "UserPhoneNum");
            SPUtils.remove(context, "UserToken");
            SPUtils.remove(context, "IsSavePsw");
            SPUtils.remove(context, "SDK_PartnerUserName");
            CloudPcCache.clearCache();
            WebSocketUtil.disConnect();
            UserSettings.setUserType("visitor");
            simpleResult.onResult(true, getStringRes(R.string.dl_exit_login_succ), null);
        }


    }

    /**
     * 获取用户信息（正常用户）
     */
    public void getUserDetailInfo(boolean isLoading, final boolean isGetTime, final CallBack userDetail) {
        // With no context, the method returns without calling the callback; with no network, it
        // reports the no-network string if a callback was given.
        if (context == null) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (userDetail != null) {
                userDetail.onResult(false, getStringRes(R.string.dl_no_net), null);
            }
            return;
        }
        if (isLoading) {
            loadingDialog.show();
        }

        // Sends the stored phone and password directly as arguments to getUserInfo; both are ""
        // when nothing is stored.
        String uname = (String) SPUtils.get(context, "UserPhoneNum", "");
        String pwd = (String) SPUtils.get(context, "UserPsw", "");

        RetrofitUtil.createYunApi().getUserInfo(uname, pwd).enqueue(new Callback<ApiResponse<UserInfo>>() {

            @Override
            public void onResponse(Call<ApiResponse<UserInfo>> call, Response<ApiResponse<UserInfo>> response) {

                if (!response.isSuccessful() || response.body() == null) {
                    loadingDialog.dismiss();
                    if (userDetail != null) {
                        userDetail.onResult(false, getStringRes(R.string.dl_server_err), null);
                    }

                    return;
                }
                ApiResponse<UserInfo> apiResponse = response.body();
                if (!apiResponse.isSuccess() || apiResponse.getData() == null) {
                    loadingDialog.dismiss();
                    if (userDetail != null) {
                        userDetail.onResult(false, apiResponse.getMsg(), null);
                    }
                } else {
                    UserInfo userInfo = apiResponse.getData();
                    // Updates the global UserSettings phone and VIP grade before the detail is
                    // built, so they change even if the used-time step follows.
                    UserSettings.setPhone(userInfo.getPhone());
                    UserSettings.setVip(userInfo.getVipGrade());
                    UserDetail detail = new UserDetail(userInfo.getUname(), userInfo.getAvatar(), userInfo
                            .getVipGrade() + "");
                    detail.setYundou(userInfo.getExt());
                    detail.setGameAuthority(userInfo.getPreSell());

                    // With isGetTime, both dismissing the dialog and calling the callback are
                    // handed to fillUsedTime, which makes one more request.
                    if (isGetTime) {
                        fillUsedTime(userDetail, detail);
                    } else {
                        loadingDialog.dismiss();
                        if (userDetail != null) {
                            userDetail.onResult(true, "", detail);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<UserInfo>> call, Throwable t) {
                loadingDialog.dismiss();

                if (userDetail != null) {
                    userDetail.onResult(false, getStringRes(R.string.dl_net_timeOut), null);
                }
                LogUtil.log("jules", "getUserDetailInfo err:" + t.getMessage());
            }

        });
    }


    /**
     * 获取三方合作用户详细信息
     *
     * @param isGetTime 是否获取使用时长
     */
    public void getPartnerDetailInfo(boolean isLoading, final boolean isGetTime, final CallBack userDetail) {
        // Same guards as getUserDetailInfo: a null context gives silence, and no network gives the
        // no-network string.
        if (context == null) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (userDetail != null) {
                userDetail.onResult(false, getStringRes(R.string.dl_no_net), null);
            }
            return;
        }


        if (isLoading) {
            loadingDialog.show();
        }

        // Sends the stored partner name, which is "" when no partner login has been saved, with
        // the partner signature as token.
        String sdkPartnerUserName = (String) SPUtils.get(context, "SDK_PartnerUserName", "");
        Map<String, String> map = new HashMap<>();
        map.put("account", sdkPartnerUserName);
        map.put("token", SdkPartnerStore.getAuthSignature(context));
        String auth = StringCodec.md5(SignUtil.sign(map));
        map.put("auth", auth);
        RetrofitUtil.createYunApi().getDetailInfo(map).enqueue(new Callback<ApiResponse<CheckUserData>>() {


            @Override
            public void onResponse(Call<ApiResponse<CheckUserData>> call, Response<ApiResponse<CheckUserData>> response) {

                if (!response.isSuccessful() || response.body() == null) {
                    loadingDialog.dismiss();
                    if (userDetail != null) {
                        userDetail.onResult(false, getStringRes(R.string.dl_server_err), null);
                    }
                    return;
                }
                ApiResponse<CheckUserData> checkUserData = response.body();
                // Success here is judged by status code 100, not by isSuccess(). Any other status
                // is reported with the generic data-error string, and the server's message is not
                // used.
                if (checkUserData.getStatus() != 100) {
                    loadingDialog.dismiss();
                    if (userDetail != null) {
                        userDetail.onResult(false, getStringRes(R.string.dl_data_err), null);
                    }
                } else {
                    CheckUserData data = checkUserData.getData();
                    // Both the data and its nested info are required, because nickname and avatar
                    // come from info.
                    if (data == null || data.getInfo() == null) {
                        loadingDialog.dismiss();
                        if (userDetail != null) {
                            userDetail.onResult(false, getStringRes(R.string.dl_data_err), null);
                        }
                    } else {
                        UserSettings.setPhone(data.getMobile());
                        // The VIP grade and ext2 are stored as text by concatenating them with "",
                        // so a numeric 3 becomes "3".
                        UserSettings.setVip(data.getVipGrade() + "");

                        UserDetail detail = new UserDetail(data.getInfo().getNickname(), data.getInfo()
                                .getUseravatar(), data.getVipGrade() + "");
                        detail.setYundou(data.getExt2() + "");
                        detail.setGameAuthority(data.getPreSell());

                        // The same split as in getUserDetailInfo: fillUsedTime finishes the call
                        // when used time is requested.
                        if (isGetTime) {
                            fillUsedTime(userDetail, detail);
                        } else {
                            loadingDialog.dismiss();
                            if (userDetail != null) {
                                userDetail.onResult(true, "", detail);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<CheckUserData>> call, Throwable t) {
                loadingDialog.dismiss();
                if (userDetail != null) {
                    userDetail.onResult(false, getStringRes(R.string.dl_net_timeOut), null);
                }
                LogUtil.log("jules", "getUserDetailInfo err:" + t.getMessage());
            }

        });
    }

    /**
     * 填充使用时长
     */
    private void fillUsedTime(final CallBack userDetail, final UserDetail detail) {
        // Signs only the stored phone; this request carries no token.
        Map<String, String> map = new HashMap<>();
        map.put("uname", (String) SPUtils.get(context, "UserPhoneNum", ""));
        String auth = StringCodec.md5(SignUtil.sign(map));
        map.put("auth", auth);
        RetrofitUtil.createApi().getUsedTime(map).enqueue(new Callback<UsedTimeLen>() {
            @Override
            public void onResponse(Call<UsedTimeLen> call, Response<UsedTimeLen> response) {
                loadingDialog.dismiss();
                // The callback always reports success with the detail. Used-time fields are filled
                // only when the HTTP call, the body and the API result all succeed and data is
                // present. For example, an HTTP 500 still yields success with those fields unset.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    if (response.body().getData() != null) {
                        detail.setTodayUsedTime(response.body().getData().getTodayUseTime() + "");
                        detail.setAllUsedTime(response.body().getData().getUseTime() + "");
                    }
                }
                if (userDetail != null) {

                    userDetail.onResult(true, "", detail);
                }
            }

            @Override
            public void onFailure(Call<UsedTimeLen> call, Throwable t) {
                // A transport failure is treated the same way: the detail is returned as a
                // success, without usage time.
                loadingDialog.dismiss();

                if (userDetail != null) {
                    userDetail.onResult(true, "", detail);
                }
                LogUtil.log("jules", "getUsedTimeLen err:" + t.getMessage());
            }
        });
    }

    /**
     * 查询连接状态
     */
    public void getConnectStatus2(Context context, String productCode, final GetConnectStatusCallback callback) {
        // Shows the dialog unconditionally, unlike the other methods, and reads the stored phone
        // through the context parameter.
        loadingDialog.show();
        Map<String, String> map = new HashMap<>(3);
        map.put("uname", (String) SPUtils.get(context, "UserPhoneNum", ""));
        map.put("productcode", productCode);
        String auth = StringCodec.md5(SignUtil.sign(map));
        map.put("auth", auth);
        RetrofitUtil.createApi().getConnectStatus(map).enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                loadingDialog.dismiss();
                // The dialog is already dismissed before this null check, so a missing callback
                // still leaves no dialog open.
                if (callback == null)
                    return;

                // Result codes: 100 means the server reports success; 101 means the server
                // answered with a failure and gives its message; 102 means an HTTP error or empty
                // body; 103 (below) means a transport failure.
                if (response.isSuccessful() && response.body() != null) {

                    SimpleResult data = response.body();
                    if (data.isSuccess()) {
                        callback.onResult(100, data.getMsg());
                    } else {
                        callback.onResult(101, data.getMsg());
                    }
                } else {
                    callback.onResult(102, getStringRes(R.string.dl_the_server_is_busy));
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                loadingDialog.dismiss();
                if (callback != null) {
                    // Reads the string through the context field directly rather than through
                    // getStringRes.
                    callback.onResult(103, SdkLoginHelper.this.context.getResources().getString(R.string
                            .dl_net_timeOut));
                }

            }
        });
    }

    /**
     * Null or empty profile fields become "", so all seven keys are always present and the
     * signature covers a fixed set of keys.
     */
    private void setPartnerInfo2(PartnerUserInfo userInfo, final UserDetail detail, final LoginCallBack
            callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SdkPartnerStore.getAuthSignature(context));
        params.put("account", TextUtils.isEmpty(userInfo.getUserName()) ? "" : userInfo.getUserName());
        params.put("user_vip", TextUtils.isEmpty(userInfo.getUserVIP()) ? "" : userInfo.getUserVIP());
        params.put("email", TextUtils.isEmpty(userInfo.getUserEmail()) ? "" : userInfo.getUserEmail());
        params.put("mobile", TextUtils.isEmpty(userInfo.getUserPhoneNum()) ? "" : userInfo.getUserPhoneNum());
        params.put("nickname", TextUtils.isEmpty(userInfo.getNickName()) ? "" : userInfo.getNickName());
        params.put("useravatar", TextUtils.isEmpty(userInfo.getUserImgUrl()) ? "" : userInfo.getUserImgUrl());

        String auth = StringCodec.md5(SignUtil.sign(params));
        params.put("auth", auth);

        RetrofitUtil.createYunApi().setPartnerInfo(params).enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                loadingDialog.dismiss();
                // An HTTP error, an empty body and a server failure all collapse into the
                // server-error string; the server's own message is dropped.
                if (!response.isSuccessful() || response.body() == null || !response.body().isSuccess()) {
                    callBack.onResult(false, getStringRes(R.string.dl_server_err), null);
                } else {
                    // Passes through the detail produced by the phone login, completing the
                    // partner login chain.
                    callBack.onResult(true, "", detail);
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                loadingDialog.dismiss();
                callBack.onResult(false, getStringRes(R.string.dl_net_timeOut), null);
            }
        });
    }

    /**
     * Builds the same seven signed parameters as setPartnerInfo2 and sends them to a different
     * endpoint; it is chosen when isPocketPartnerLogin is false.
     */
    private void setPartnerDetailInfo(PartnerUserInfo userInfo, final UserDetail detail, final
    LoginCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SdkPartnerStore.getAuthSignature(context));
        params.put("account", TextUtils.isEmpty(userInfo.getUserName()) ? "" : userInfo.getUserName());
        params.put("user_vip", TextUtils.isEmpty(userInfo.getUserVIP()) ? "" : userInfo.getUserVIP());
        params.put("email", TextUtils.isEmpty(userInfo.getUserEmail()) ? "" : userInfo.getUserEmail());
        params.put("mobile", TextUtils.isEmpty(userInfo.getUserPhoneNum()) ? "" : userInfo.getUserPhoneNum());
        params.put("nickname", TextUtils.isEmpty(userInfo.getNickName()) ? "" : userInfo.getNickName());
        params.put("useravatar", TextUtils.isEmpty(userInfo.getUserImgUrl()) ? "" : userInfo.getUserImgUrl());

        String auth = StringCodec.md5(SignUtil.sign(params));
        params.put("auth", auth);

        RetrofitUtil.createYunApi().setPartnerDetailInfoApi(params).enqueue(new Callback<SimpleResult>() {

            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                loadingDialog.dismiss();
                // Failure handling matches setPartnerInfo2: every non-success result becomes the
                // server-error string.
                if (!response.isSuccessful() || response.body() == null || !response.body().isSuccess()) {
                    callBack.onResult(false, getStringRes(R.string.dl_server_err), null);
                } else {
                    callBack.onResult(true, "", detail);

                }


            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                loadingDialog.dismiss();

                callBack.onResult(false, getStringRes(R.string.dl_net_timeOut), null);
            }
        });
    }
}
