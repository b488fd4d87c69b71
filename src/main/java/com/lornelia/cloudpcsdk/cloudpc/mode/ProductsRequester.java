/*
 * Fetches product entries for a list of product codes from the service behind
 * RetrofitUtil.createYunApi and hands them to a ProductsCallback. The map is signed as in
 * IpRequester: the fields are signed, the signature is hashed, and the hash is added as auth
 * before sending.
 */
package com.lornelia.cloudpcsdk.cloudpc.mode;

import com.lornelia.cloudpcsdk.cloudpc.bean.Products;
import com.lornelia.cloudpcsdk.cloudpc.utils.SignUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductsRequester {

	/**
	 * productCodes goes out unchanged as productCodeList. The callback is not checked for null,
	 * and both handlers use it.
	 */
	public static void requestProducts(final String productCodes, final ProductsCallback callback) {
		Map<String, String> params = new HashMap<>();
		params.put("op_type", "get_productsList");
		params.put("productCodeList", productCodes);
		params.put("source", "1");
		params.put("is_sdk", "1");
		params.put("device", "2");
		String sign = SignUtil.sign(params);
		String auth = StringCodec.md5(sign);
		params.put("auth", auth);
		Call<ApiResponse<List<Products>>> call = RetrofitUtil.createYunApi().getProductsByCode(params);
		call.enqueue(new Callback<ApiResponse<List<Products>>>() {
			@Override
			public void onResponse(Call<ApiResponse<List<Products>>> call
					, Response<ApiResponse<List<Products>>> response) {
				// HTTP errors, a missing body and network failures all reach onFailure2 with an
				// empty message; only a business-level failure carries the server's text.
				if (!response.isSuccessful() || response.body() == null) {
					callback.onFailure2("");
					return;
				}
				ApiResponse<List<Products>> body = response.body();
				if (body.isSuccess()) {
					// getData() is passed on without a null or empty check.
					callback.onSuccess(body.getData());
				} else {
					callback.onFailure2(body.getMsg());
				}
			}

			@Override
			public void onFailure(Call<ApiResponse<List<Products>>> call, Throwable t) {
				callback.onFailure2("");
			}
		});
	}

	public interface ProductsCallback{
		void onSuccess(List<Products> products);
		void onFailure2(String msg);
	}
}
