/*
 * Asks the SDK server whether this app's package and partner signature are authorised. It reports
 * one of three states to a CheckCallback: 1 passed, 2 network or server problem, 3 rejected with
 * the server's message. With no network it reports state 2 at once, before any request is built.
 * Otherwise the request goes asynchronously through RetrofitUtil, so the callback fires after
 * checkAppKey has returned.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp;

import android.content.Context;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.SimpleResult;
import com.lornelia.cloudpcsdk.cloudpc.mode.RetrofitUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.SignUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
合作商包名和appkey校验
 */
public class AppKeyChecker {

    //state: 1 校验通过，2 网络或服务器错误，3 appkey异常
    public interface CheckCallback {
        void onCheckResult(int state, String result);
    }

    public static void checkAppKey(final Context context, final CheckCallback callback) {

        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onCheckResult(2, getStringSafe(context, R.string.dl_no_net));
            }
            return;
        }

        Map<String, String> params = new HashMap<>();
        // getAuthSignature needs partner data saved by CloudpcSdkProvider.init; without it
        // SdkPartnerStore throws NullPointerException here.
        params.put("token", SdkPartnerStore.getAuthSignature(context));
        params.put("pkg", context.getPackageName());
        // SignUtil.sign is called while the map holds only token and pkg, so auth is not part of
        // what it signs.
        params.put("auth", StringCodec.md5(SignUtil.sign(params)));

        RetrofitUtil.createSdkApi().checkAppkey(params).enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                // An HTTP error status or an empty body counts as a server error (state 2),
                // distinct from a body whose isSuccess is false (state 3).
                if (response.isSuccessful() && response.body() != null) {
                    SimpleResult result = response.body();
                    if (result.isSuccess()) {
                        if (callback != null) {
                            callback.onCheckResult(1, "");
                        }
                    } else {
                        //appkey异常
                        LogUtil.d("SdkLog", "checkAppKey NoAuthority:" + result.getMsg());
                        if (callback != null) {
                            callback.onCheckResult(3, result.getMsg());
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onCheckResult(2, getStringSafe(context, R.string.dl_server_err));
                    }
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                if (callback != null) {
                    callback.onCheckResult(2, getStringSafe(context, R.string.dl_net_timeOut));
                }
            }
        });
    }

    private static String getStringSafe(Context context, int id) {
        // Returns an empty string for a null context, so the callback message is not null on that
        // path.
        return context == null ? "" : context.getString(id);

    }
}
