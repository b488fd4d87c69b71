/*
 * Asks the server for an IP string and reports the outcome through one IpCallback. requestIp
 * builds a form map and signs it, then enqueues an asynchronous call on the cached client from
 * RetrofitUtil.createApi. The callback gets either the returned data or an error text looked up
 * through the passed Context, so that Context must stay usable until the call completes.
 */
package com.lornelia.cloudpcsdk.cloudpc.mode;

import android.content.Context;
import android.text.TextUtils;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.SignUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IpRequester {

	public static void requestIp(final Context context, final IpCallback callback) {
		// With no callback nobody could receive the result, so the request is not sent at all.
		if (callback == null) return;
		Map<String, String> params = new HashMap<>();
		// Only member users send uname, taken from the UserPhoneNum preference; if that preference
		// is missing, an empty string is sent.
		if ("member".equals(UserSettings.getUserType())) {
			String phoneNum = (String) SPUtils.get(context, "UserPhoneNum","");
			params.put("uname",phoneNum);
		}
		params.put("type","getIp");
		// The signature is computed before auth is put in, so auth is not among the fields it
		// covers.
		String sign = SignUtil.sign(params);
		String auth = StringCodec.md5(sign);
		params.put("auth", auth);
		RetrofitUtil.createApi().getIp(params).enqueue(new Callback<ApiResponse<String>>() {
			@Override
			public void onResponse(Call<ApiResponse<String>> call
					, Response<ApiResponse<String>> response) {
				if (!response.isSuccessful() || response.body() == null) {
					callback.onResult(false,getString2(context,R.string.dl_server_err));
					return;
				}

				ApiResponse<String> body = response.body();
				String data = body.getData();

				// A successful HTTP reply still counts as a failure when the body reports no
				// success or carries empty data, so onResult(true, …) only ever gets non-empty
				// text.
				if (!body.isSuccess() || TextUtils.isEmpty(data)) {
					callback.onResult(false,getString2(context,R.string.dl_server_err));
					return;
				}
				callback.onResult(true, data);
			}

			@Override
			public void onFailure(Call<ApiResponse<String>> call, Throwable t) {
				// Every transport failure, whatever its cause, is reported with the timeout
				// message.
				callback.onResult(false, getString2(context, R.string.dl_net_timeOut));
			}
		});
	}

	public interface IpCallback{
		void onResult(boolean isSuccess, String msg);
	}

	private static String getString2(Context context,int id){
		return context.getResources().getString(id);
	}

}
