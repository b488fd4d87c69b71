/*
 * Drives the user-info screen. It opens the matching phone-binding screen, loads the user's
 * details with the stored credentials, and handles logout through a confirmation dialog and then a
 * signed logout request. A successful logout clears the stored login values and cached data,
 * closes the other screens, sets the user type to visitor, opens the login screen, disconnects the
 * web socket and finally closes this screen. onCreate must run first, because it builds the
 * dialogs these methods show.
 */
package com.lornelia.cloudpcsdk.cloudpc.presenter;

import android.app.Activity;
import android.content.Intent;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.activity.BindPhoneActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.BindPhonePartnerActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.LoginActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.UserInfoActivity;
import com.lornelia.cloudpcsdk.cloudpc.bean.SimpleResult;
import com.lornelia.cloudpcsdk.cloudpc.bean.UserInfo;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.mode.ApiResponse;
import com.lornelia.cloudpcsdk.cloudpc.mode.RetrofitUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.CloudPcCache;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.SignUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.CloudpcSdkProvider;
import com.lornelia.cloudpcsdk.cloudpc.websocket.WebSocketUtil;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.HintDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.InputDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.LoadingDialog;
import com.lornelia.cloudpcsdk.sunmoonlib.basemvp.BasePresenter;
import com.lornelia.cloudpcsdk.sunmoonlib.util.ActivityStack;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserInfoPresenter extends BasePresenter<Contract.IUserInfoActView> implements Contract.IUserInfoActP {

    private LoadingDialog loadingDialog;
    private InputDialog inputDialog;
    /**
     * A single instance serves every logout prompt.
     */
    private HintDialog hintDialog;

    @Override
    public void changeEmail(String phone) {

    }

    /**
     * The bind screen is chosen by CloudpcSdkProvider.isPocketPartnerLogin. The old phone number
     * is passed under an extra key specific to that screen's class.
     */
    @Override
    public void changePhoneNum(String oldPhone) {
        if (CloudpcSdkProvider.isPocketPartnerLogin) {
            mView.getContext().startActivity(new Intent(mView.getContext(), BindPhonePartnerActivity.class).putExtra("com.lornelia.cloudpcsdk.cloudpc.activity.BindPhonePartnerActivity.PHONE_NUMBER_KEY", oldPhone));
        } else {
            mView.getContext().startActivity(new Intent(mView.getContext(), BindPhoneActivity.class).putExtra("com.lornelia.cloudpcsdk.cloudpc.activity.BindPhoneActivity.PHONE_NUMBER_KEY", oldPhone));
        }
        // The view is asked to refresh as soon as the bind screen is launched, not when a result
        // comes back from it.
        mView.needRefreshData();
        mView.needRefreshData();

    }

    @Override
    public void changePsw(String oldPsw) {


    }

    @Override
    public void getUserInfo() {
        // Both values default to an empty string when nothing is stored, and are passed to
        // getUserInfo as stored, without signing.
        String userName = (String) SPUtils.get(mView.getContext(),"UserPhoneNum","");
        String psw = (String) SPUtils.get(mView.getContext(),"UserPsw","");

        loadingDialog.show();
        final Call<ApiResponse<UserInfo>> call = RetrofitUtil.createYunApi().getUserInfo(userName,psw);
        call.enqueue(new Callback<ApiResponse<UserInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<UserInfo>> call, Response<ApiResponse<UserInfo>> response) {
                // Both callbacks close the loading dialog first. Only a successful body updates
                // the view; otherwise a message is shown.
                loadingDialog.dismiss();
                if (response.isSuccessful() && null != response.body()) {
                    ApiResponse<UserInfo> userInfo = response.body();
                    if (userInfo.isSuccess()){
                        mView.setUserInfo(userInfo.getData());
                    }else{
                        mView.showToast(userInfo.getMsg());
                    }
                }else {
                    mView.showToast(getString(R.string.dl_server_err));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<UserInfo>> call, Throwable t) {
                LogUtil.d("ming", "UserInfoAct getUserInfo err:" + t.getMessage());
                loadingDialog.dismiss();
                mView.showToast(getString(R.string.dl_net_timeOut));
            }
        });
    }

    @Override
    public void loginOut() {
        // Button labels, hint text and listener are set again on every call, so the shared dialog
        // always shows the logout prompt.
        hintDialog.setBtnName(getString(R.string.dl_cancel), getString(R.string.dl_exit_login));
        hintDialog.setHint(getString(R.string.dl_exit_hint));
        hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
            @Override
            public void onHintBtnClicked(int btnType) {
                // 2: 右侧按钮（退出登录）
                if (btnType == 2) {
                    // Only the confirm path sends a request; any other button leaves everything as
                    // is.
                    logout();
                }
            }
        });
        hintDialog.show();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        loadingDialog = new LoadingDialog(mView.getContext());
        inputDialog = new InputDialog(mView.getContext());
        hintDialog = new HintDialog(mView.getContext());
    }

    private void logout() {
        // When offline, logout stops at a toast and the stored login data stays in place.
        if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
            mView.showToast(getString(R.string.dl_no_net));
        } else {
            loadingDialog.show();
            Call<SimpleResult> call = RetrofitUtil.createApi().loginOut(buildAuthParams());
            call.enqueue(new Callback<SimpleResult>() {
                @Override
                public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                    loadingDialog.dismiss();
                    // The dialog is dismissed before the response is handled, since handling may
                    // finish this screen.
                    handleLogoutResponse(response);
                }

                @Override
                public void onFailure(Call<SimpleResult> call, Throwable t) {
                    loadingDialog.dismiss();
                    mView.showToast(getString(R.string.dl_net_timeOut));
                }
            });
        }
    }

    private void handleLogoutResponse(Response<SimpleResult> response) {
        if (response.isSuccessful() && response.body() != null) {
            SimpleResult result = response.body();
            if (result.isSuccess()) {
                // Password, phone number, token and save-password flag are removed only after the
                // server confirms logout. A failed request keeps them stored.
                SPUtils.remove(mView.getContext(), "UserPsw");
                SPUtils.remove(mView.getContext(), "UserPhoneNum");
                SPUtils.remove(mView.getContext(), "UserToken");
                SPUtils.remove(mView.getContext(), "IsSavePsw");

                //清除缓存数据
                CloudPcCache.clearCache();

                //关闭除本页面外的其他页面
                for (Activity activity : ActivityStack.getInstance().getActivities()) {
                    // This screen is spared because its context is needed to start the login
                    // screen. The loop runs before LoginActivity.start, so the new login screen is
                    // not among those finished.
                    if (!(activity instanceof UserInfoActivity)) {
                        activity.finish();
                    }
                }
                // The user type becomes visitor before the login screen opens, so later type
                // checks, such as the member check in the service list request, see the logged-out
                // state.
                UserSettings.setUserType("visitor");
                LoginActivity.start(mView.getContext(), true);
                WebSocketUtil.disConnect();
                ((Activity) mView.getContext()).finish();
            } else {
                mView.showToast(result.getMsg());
            }
        } else {
            mView.showToast(getString(R.string.dl_server_err));
        }
    }

    /**
     * Builds the logout parameters from the stored phone and token, each defaulting to an empty
     * string. The MD5 of the signature is added last so "auth" is not part of the signed input.
     */
    private Map<String, String> buildAuthParams() {
        Map<String, String> params = new HashMap<>();
        String phone = (String) SPUtils.get(mView.getContext(), "UserPhoneNum", "");
        String token = (String) SPUtils.get(mView.getContext(), "UserToken", "");
        params.put("uname", phone);
        params.put("token", token);

        String sign = SignUtil.sign(params);
        String auth = StringCodec.md5(sign);
        params.put("auth", auth);

        return params;
    }
}
