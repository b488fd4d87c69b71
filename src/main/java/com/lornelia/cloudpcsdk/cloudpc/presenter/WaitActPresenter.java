/*
 * Requests the product list for a service and passes the result to the wait-page view through
 * setServiceCommend. getServiceCommend builds a fixed parameter map, signs it and enqueues a
 * Retrofit call. Each callback path ends in one setServiceCommend call.
 */
package com.lornelia.cloudpcsdk.cloudpc.presenter;

import com.lornelia.cloudpcsdk.cloudpc.bean.Products;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.mode.ApiResponse;
import com.lornelia.cloudpcsdk.cloudpc.mode.RetrofitUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.SignUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.sunmoonlib.basemvp.BasePresenter;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 排队页面: 取排队服务下的其他产品作为推荐
 */
public class WaitActPresenter extends BasePresenter<Contract.IWaitActView> {

    public void getServiceCommend(String serviceCode) {
        Map<String, String> map = new HashMap<>();
        map.put("op_type", "get_productsList");
        map.put("service_code", serviceCode);
        map.put("source", "1");
        map.put("device", "2");
        map.put("get_whole", "1");
        // auth is added last, so the signature covers only the five parameters above; changing any
        // of them changes the signature.
        map.put("auth", StringCodec.md5(SignUtil.sign(map)));
        RetrofitUtil.createYunApi().getServiceList(map).enqueue(new Callback<ApiResponse<List<Products>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Products>>> call, Response<ApiResponse<List<Products>>> response) {
                ApiResponse<List<Products>> body = response.body();
                // An unsuccessful HTTP status, a missing body, a failed flag, null data or an
                // empty list all become null, so the view gets null whenever there are no
                // products.
                if (response.isSuccessful() && body != null && body.isSuccess() && body.getData() != null
                        && body.getData().size() > 0) {
                    mView.setServiceCommend(body.getData());
                } else {
                    mView.setServiceCommend(null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Products>>> call, Throwable t) {
                LogUtil.log("WaitLog", "getServiceCommend err:" + t.getMessage());
                mView.setServiceCommend(null);
            }
        });
    }
}
