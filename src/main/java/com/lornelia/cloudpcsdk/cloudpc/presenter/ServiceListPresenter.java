/*
 * Fills a service page from the cached banners and products first. When online, it then refreshes
 * both with two separate signed requests and writes accepted results back to the cache under the
 * same service code. onCreate must run first, because it creates the loading dialog and the API
 * client that both requests use. The dialog opened in getAdBanner is closed only by
 * getServiceList's callbacks, which loadServices always issues right after it.
 */
package com.lornelia.cloudpcsdk.cloudpc.presenter;

import android.text.TextUtils;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.AdBanner;
import com.lornelia.cloudpcsdk.cloudpc.bean.Products;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.mode.ApiResponse;
import com.lornelia.cloudpcsdk.cloudpc.mode.RetrofitUtil;
import com.lornelia.cloudpcsdk.cloudpc.mode.YunApi;
import com.lornelia.cloudpcsdk.cloudpc.utils.CloudPcCache;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.SignUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.LoadingDialog;
import com.lornelia.cloudpcsdk.sunmoonlib.basemvp.BasePresenter;
import com.lornelia.cloudpcsdk.sunmoonlib.util.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceListPresenter extends BasePresenter<Contract.IServiceListActView> implements Contract.IServiceListActP {

    private LoadingDialog loadingDialog;
    /**
     * Created in onCreate by RetrofitUtil.createYunApi and reused for both requests.
     */
    private YunApi yunApi;

    /**
     * Cached data goes to the view before any network check, so the page shows something even
     * offline. Either list may be null when nothing is cached for the code.
     */
    public void loadServices(String serviceCode) {
        // A null or empty code falls back to "SHOPSERVICE1". That same code then keys the cache
        // reads, both requests and the cache writes.
        if (TextUtils.isEmpty(serviceCode)){
            serviceCode = "SHOPSERVICE1";
        }
        List<AdBanner> adBanners = CloudPcCache.getServiceAds(serviceCode);
        List<Products> products = CloudPcCache.getServiceProducts(serviceCode);
        mView.setAdBannerData(adBanners);
        mView.setServiceListData(products);
        if (NetworkUtil.isNetworkAvailable(mView.getContext())) {
            getAdBanner(serviceCode);
            getServiceList(serviceCode);
        } else {
            // The no-network view appears only when neither cache has an entry. If either list was
            // cached, the page keeps it and only the toast is shown.
            if (adBanners == null && products == null) {
                mView.showNoNetView();
            }
            mView.showToast(getString(R.string.dl_no_net));
        }
    }

    @Override
    public void getAdBanner(String serviceCode) {
        Map<String, String> map = new HashMap<>();
        map.put("op_type", "get_IndexBannerList");
        map.put("position", "2");
        map.put("service_code", serviceCode);
        // The last-modify time is read under this service's ad key, so each service code tracks
        // its own banner timestamp.
        map.put("last_modify_time", CloudPcCache.getLastModifyTime(CloudPcCache.serviceAdKey(serviceCode)));

        // The signature is computed over the map before "auth" is added, so the auth value is
        // never part of the signed input. Every request in these presenters follows the same
        // order.
        String sign = SignUtil.sign(map);
        String auth = StringCodec.md5(sign);
        map.put("auth", auth);
        loadingDialog.show();
        Call<ApiResponse<List<AdBanner>>> call = yunApi.getAdBanner(map);
        call.enqueue(new Callback<ApiResponse<List<AdBanner>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<AdBanner>>> call, Response<ApiResponse<List<AdBanner>>> response) {
                if (response.isSuccessful() && null != response.body()) {
                    ApiResponse<List<AdBanner>> adBannerList = response.body();
                    if (adBannerList.isSuccess()) {
                        // The view and cache are updated only when status equals 100. A successful
                        // response with any other status changes neither the view's list nor the
                        // cache.
                        if (adBannerList.getStatus() == 100) {
                            //缓存数据
                            mView.setAdBannerData(adBannerList.getData());
                            CloudPcCache.saveServiceAds(serviceCode, adBannerList);
                        }
                    }else {
                        // A parsed response that is not a success shows the server's message. HTTP
                        // errors or an empty body fall to the generic server-error toast.
                        mView.showToast(adBannerList.getMsg());
                    }

                }else {
                    mView.showToast(getString(R.string.dl_server_err));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<AdBanner>>> call, Throwable t) {

            }
        });
    }

    @Override
    public void getServiceList(String serviceCode) {
        Map<String, String> map = new HashMap<>();
        map.put("op_type", "get_productsList");
        map.put("service_code", serviceCode);
        map.put("source", "1");
        map.put("device", "2");
        map.put("get_whole", "1");
        map.put("last_modify_time", CloudPcCache.getLastModifyTime(CloudPcCache.serviceListKey(serviceCode)));

        // Only the "member" user type sends the stored phone number as username; other types send
        // no username field.
        if ("member".equals(UserSettings.getUserType())) {
            String phone = (String) SPUtils.get(mView.getContext(), "UserPhoneNum", "");
            map.put("username", phone);
        }
        String sign = SignUtil.sign(map);
        String auth = StringCodec.md5(sign);
        map.put("auth", auth);

        Call<ApiResponse<List<Products>>> call = yunApi.getServiceList(map);
        call.enqueue(new Callback<ApiResponse<List<Products>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Products>>> call, Response<ApiResponse<List<Products>>> response) {
                // This also closes the dialog opened by getAdBanner. The isShowing check skips the
                // call when the dialog is already closed.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (response.isSuccessful() && null != response.body()) {
                    ApiResponse<List<Products>> serviceList = response.body();
                    if (serviceList.isSuccess()) {
                        // The title comes from the response message whenever the call succeeds,
                        // even when the status is not 100 and the list is left unchanged.
                        mView.setTitle(serviceList.getMsg());
                        if (serviceList.getStatus() == 100) {
                            //缓存数据
                            mView.setServiceListData(serviceList.getData());
                            CloudPcCache.saveServiceProducts(serviceCode, serviceList);
                        }
                    }else {
                        mView.showToast(serviceList.getMsg());
                    }

                }else {
                    mView.showToast(getString(R.string.dl_server_err));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Products>>> call, Throwable t) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadingDialog = new LoadingDialog(mView.getContext());
        yunApi = RetrofitUtil.createYunApi();
    }
}
