/*
 * Drives the home screen by first filling the view from CloudPcCache and then refreshing each
 * section with signed asynchronous Retrofit requests. Each callback pushes new data to the view
 * and writes it back to the cache. Every request builds a parameter map, signs it with SignUtil,
 * then adds the MD5 of that signature as "auth". Visitors and other users take different paths.
 * Visitors get no user detail or used time and receive the often-used list directly, while other
 * users fetch product codes first and then the products. One shared loading dialog, shown by
 * reloadAll or getAllData, is dismissed by whichever callback reaches it first, and onCreate must
 * run before any request method because it creates the dialog and API fields.
 */
package com.lornelia.cloudpcsdk.cloudpc.presenter;

import android.text.TextUtils;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.AdBanner;
import com.lornelia.cloudpcsdk.cloudpc.bean.AdText;
import com.lornelia.cloudpcsdk.cloudpc.bean.CheckUserData;
import com.lornelia.cloudpcsdk.cloudpc.bean.KindsData;
import com.lornelia.cloudpcsdk.cloudpc.bean.ProductCode;
import com.lornelia.cloudpcsdk.cloudpc.bean.Products;
import com.lornelia.cloudpcsdk.cloudpc.bean.RecommendService;
import com.lornelia.cloudpcsdk.cloudpc.bean.UsedTimeLen;
import com.lornelia.cloudpcsdk.cloudpc.bean.UserInfo;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.mode.ApiResponse;
import com.lornelia.cloudpcsdk.cloudpc.mode.ProductsRequester;
import com.lornelia.cloudpcsdk.cloudpc.mode.RetrofitUtil;
import com.lornelia.cloudpcsdk.cloudpc.mode.YunApi;
import com.lornelia.cloudpcsdk.cloudpc.utils.CloudPcCache;
import com.lornelia.cloudpcsdk.cloudpc.utils.PackageUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.SignUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.SdkPartnerStore;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.LoadingDialog;
import com.lornelia.cloudpcsdk.sunmoonlib.basemvp.BasePresenter;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivityPresenter extends BasePresenter<Contract.IHomeActivityView> implements Contract.IHomeActivityP {
    /**
     * Shared by all request callbacks; it stays open until the first callback that dismisses it
     * runs, not until every request has finished.
     */
    private LoadingDialog loadingDialog;
    /**
     * Created in onCreate and used by most requests; the member often-used list and the used-time
     * call build their own API through RetrofitUtil.createApi() instead.
     */
    private YunApi yunApi;

    /**
     * Copies each code's use flag onto the product with the same product code, then shows and
     * caches the list. If several codes match one product, the last match wins. Codes with a null
     * product code are skipped. An empty or null product list returns early, leaving the view and
     * cache unchanged.
     */
    private void bindUsedProductFlags(final List<Products> ofenSePros, final List<ProductCode> ofenCodes) {
        if (ofenSePros == null || ofenSePros.size() == 0) {
            return;
        }
        // Nested scan costs products × codes comparisons, which is fine for the short often-used
        // lists this handles.
        for (Products entity : ofenSePros) {
            for (ProductCode code : ofenCodes) {
                if (code.getProductcode() != null && code.getProductcode().equals(entity.getProductcode())) {
                    entity.setLUse(code.getUse());
                }
            }

        }
        mView.setOfenUsedProducts(ofenSePros);
        CloudPcCache.saveOftenUsed(ofenSePros);
    }

    /**
     * Second step of the member path: turns the code list from the server into full product
     * objects through ProductsRequester, then merges the use flags back in.
     */
    private void fetchUsedProducts(final List<ProductCode> ofenCode) {
        // With no codes there is nothing to look up, so an empty list is shown and cached to clear
        // any stale entries.
        if (ofenCode == null || ofenCode.size() == 0) {
            List<Products> list = new ArrayList<>();
            mView.setOfenUsedProducts(list);
            CloudPcCache.saveOftenUsed(list);
            return;
        }
        // Builds a comma-separated list with a trailing comma that the substring below removes;
        // for codes "A" and "B" the loop gives "A,B," and the request receives "A,B". The size
        // check above guarantees at least one comma, so the substring cannot go negative.
        String proCode = "";
        for (ProductCode code : ofenCode) {
            proCode += code.getProductcode() + ",";
        }
        ProductsRequester.requestProducts(proCode.substring(0, proCode.length() - 1), new ProductsRequester.ProductsCallback() {
            @Override
            public void onSuccess(List<Products> productes) {
                bindUsedProductFlags(productes, ofenCode);
            }

            // A failed product lookup leaves the often-used section showing whatever it had
            // before.
            @Override
            public void onFailure2(String msg) {
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The dialog needs the view's context, so mView must already be attached when onCreate
        // runs.
        loadingDialog = new LoadingDialog(mView.getContext());
        yunApi = RetrofitUtil.createYunApi();
    }

    /**
     * Paints every cached section without any network request, so the screen has content before
     * the refresh calls return.
     */
    public void init() {
        mView.setAdBannerData(CloudPcCache.getAdBanners());
        mView.setAdTextData(CloudPcCache.getAdTexts());
        mView.setOfenUsedProducts(CloudPcCache.getOftenUsedProducts());
        mView.setServiceKindsData(CloudPcCache.getKinds());
        showRecommendServices(CloudPcCache.getRecommendServices());
    }

    /**
     * Splits the services into two parallel lists, so the title at index i labels the product list
     * at index i. Null input leaves the view untouched.
     */
    public void showRecommendServices(List<RecommendService> data) {
        if (data == null) return;
        List<List<Products>> list = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (RecommendService recommendService : data) {
            titles.add(recommendService.getService_name());
            list.add(recommendService.getProList());
        }
        mView.setRecommendServiceData(titles, list);
    }

    /**
     * Refreshes user, often-used, kinds and recommendation data behind the loading dialog. Unlike
     * getAllData it skips the network check and the two ad requests.
     */
    public void reloadAll() {
        loadingDialog.show();
        getUserInfo();
        getOfenUsedService();
        getServiceKinds();
        getRecommendService();
    }

    /**
     * Shows cached recommendations, often-used products, user detail and used time at once, then
     * re-requests those same sections so fresh data replaces the cached view when it arrives.
     */
    public void refreshFromCache() {
        showRecommendServices(CloudPcCache.getRecommendServices());
        mView.setOfenUsedProducts(CloudPcCache.getOftenUsedProducts());
        mView.setUserDetailInfo(CloudPcCache.getUserDetail());
        mView.setUsedTimeLen(CloudPcCache.getUsedTimeLen());
        getRecommendService();
        //------刷新数据--------
        getOfenUsedService();
        getUserDetailInfo();
        getUsedTimeLen();
    }

    @Override
    public void getAdBanner() {
        // "last_modify_time" comes from the cache under "AdBanner_Key", which lets the server
        // compare it against its own data.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("op_type", "get_IndexBannerList");
        paramMap.put("position", "1");
        paramMap.put("last_modify_time", CloudPcCache.getLastModifyTime("AdBanner_Key"));
        // The signature is taken before "auth" is put into the map, so "auth" itself is never part
        // of what is signed; adding it earlier would change the signature.
        String sign = SignUtil.sign(paramMap);
        paramMap.put("auth", StringCodec.md5(sign));

        yunApi.getAdBanner(paramMap).enqueue(new Callback<ApiResponse<List<AdBanner>>>() {
            @Override
            public void onFailure(Call<ApiResponse<List<AdBanner>>> call, Throwable t) {
                mView.finishRefresh();
                LogUtil.log("HomeLog", "getAdbanner err:" + t.getMessage());
            }

            @Override
            public void onResponse(Call<ApiResponse<List<AdBanner>>> call, Response<ApiResponse<List<AdBanner>>> response) {
                // Whichever request answers first closes the shared loading dialog, even if other
                // requests are still pending.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<AdBanner>> body = response.body();
                    if (body.isSuccess()) {
                        // Data is applied and cached only when the body reports success and status
                        // 100. Any other status just ends the pull-to-refresh without changing the
                        // banners.
                        if (body.getStatus() == 100) {
                            mView.setAdBannerData(body.getData());
                            CloudPcCache.saveAdBanners(body);
                        } else {
                            mView.finishRefresh();
                        }
                    } else {
                        mView.showToast(body.getMsg());
                        mView.finishRefresh();
                    }
                } else {
                    mView.finishRefresh();
                }
            }
        });
    }

    @Override
    public void getAdText() {
        // Same signing scheme as the banner request, keyed by "AdText_Key" in the cache. Unlike
        // the banner call, no branch here calls finishRefresh.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("op_type", "get_textBannerList");
        paramsMap.put("last_modify_time", CloudPcCache.getLastModifyTime("AdText_Key"));
        String sign = SignUtil.sign(paramsMap);
        paramsMap.put("auth", StringCodec.md5(sign));
        yunApi.getAdText(paramsMap).enqueue(new Callback<ApiResponse<List<AdText>>>() {
            @Override
            public void onFailure(Call<ApiResponse<List<AdText>>> call, Throwable t) {
                LogUtil.log("HomeLog", "getAdText err:" + t.getMessage());
            }

            @Override
            public void onResponse(Call<ApiResponse<List<AdText>>> call, Response<ApiResponse<List<AdText>>> response) {
                //加载弹框显示中则关闭
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<AdText>> body = response.body();
                    if (body.isSuccess()) {
                        // A successful body with a status other than 100 is ignored silently, and
                        // the cached texts stay on screen.
                        if (body.getStatus() == 100) {
                            mView.setAdTextData(body.getData());
                            CloudPcCache.saveAdTexts(body);
                        }
                    } else {
                        mView.showToast(body.getMsg());
                    }

                } else {
                    mView.showToast(getString(R.string.dl_server_err));
                }
            }

        });
    }

    @Override
    public void getAllData(final boolean showLoading) {
        // Offline, it returns before sending any request. The error page appears only when no
        // cached banners exist, which serves as the test for whether any cached content is on
        // screen. The no-network toast shows either way.
        if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
            if (CloudPcCache.getAdBanners() == null) {
                mView.showErrPageView();
            }
            mView.showToast(getString(R.string.dl_no_net));
            return;
        }
        // The six requests below run concurrently, and their callbacks can arrive in any order.
        if (showLoading) {
            loadingDialog.show();
        }
        getUserInfo();
        getAdBanner();
        getAdText();
        getOfenUsedService();
        getServiceKinds();
        getRecommendService();
    }

    @Override
    public void uploadErr() {

    }

    @Override
    public void getOfenUsedService() {
        // Raw map, because the member branch puts a non-String value into it through the version
        // code concatenation before converting it. The "+ \"\"" keeps it a String.
        Map map = new HashMap();

        // Only the exact type "visitor" takes this branch; any other value, including null, takes
        // the member branch.
        if ("visitor".equals(UserSettings.getUserType())) {
            map.put("op_type", "get_commonproList");
            map.put("source", "1");
            map.put("is_sdk", "1");
            map.put("device", "2");
            String sign = SignUtil.sign(map);
            map.put("auth", StringCodec.md5(sign));

            yunApi.getOfenUsedProducts(map).enqueue(new Callback<ApiResponse<List<Products>>>() {
                @Override
                public void onFailure(Call<ApiResponse<List<Products>>> call, Throwable t) {
                    LogUtil.log("HomeLog", "getOfenUsed visitor err:" + t.getMessage());
                }

                @Override
                public void onResponse(Call<ApiResponse<List<Products>>> call, Response<ApiResponse<List<Products>>> response) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (response.isSuccessful() && response.body() != null) {
                        ApiResponse<List<Products>> body = response.body();
                        if (body.isSuccess()) {
                            mView.setOfenUsedProducts(body.getData());
                            CloudPcCache.saveOftenUsed(body.getData());
                        } else {
                            mView.showToast(body.getMsg());
                        }
                    } else {
                        mView.showToast(getString(R.string.dl_server_err));
                    }
                }
            });
        } else {
            // The member request carries the stored phone number and token, and version code, and
            // goes to the API from RetrofitUtil.createApi(). Its result is a list of product
            // codes, not products.
            map.put("Accept-Encoding", "gzip, deflate");
            map.put("uname", (String) SPUtils.get(mView.getContext(), "UserPhoneNum", ""));
            map.put("token", (String) SPUtils.get(mView.getContext(), "UserToken", ""));
            map.put("mark", "1");
            map.put("view", "index");
            map.put("versioncode", PackageUtil.getVersionCode(mView.getContext(), mView.getContext().getPackageName()) + "");
            String sign1 = SignUtil.sign(map);
            map.put("auth", StringCodec.md5(sign1));

            // This callback never dismisses the loading dialog; other requests in the same batch
            // have to close it.
            RetrofitUtil.createApi().getOfenUsedProducts(map).enqueue(new Callback<ApiResponse<List<ProductCode>>>() {
                @Override
                public void onFailure(Call<ApiResponse<List<ProductCode>>> call, Throwable t) {
                    LogUtil.log("HomeLog", "getOfenUsed Member err:" + t.getMessage());
                }

                @Override
                public void onResponse(Call<ApiResponse<List<ProductCode>>> call, Response<ApiResponse<List<ProductCode>>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        ApiResponse<List<ProductCode>> body = response.body();
                        // On success the codes are passed to fetchUsedProducts, which sends the
                        // second request and updates the view only when that request returns.
                        if (body.isSuccess()) {
                            //Member
                            fetchUsedProducts(body.getData());
                        } else {
                            mView.showToast(body.getMsg());
                        }
                    } else {
                        mView.showToast(getString(R.string.dl_server_err));
                    }
                }

            });
        }
    }

    @Override
    public void getRecommendService() {
        // The cache key from commendKey() supplies "last_modify_time". "username" is added only
        // for the exact type "member", so a type that is neither "member" nor "visitor" is sent
        // without it.
        Map<String, String> params = new HashMap<>();
        params.put("op_type", "get_recommendSerList");
        params.put("source", "1");
        params.put("device", "2");
        params.put("is_sdk", "1");
        params.put("last_modify_time", CloudPcCache.getLastModifyTime(CloudPcCache.commendKey()));
        if ("member".equals(UserSettings.getUserType())) {
            String phoneNum = (String) SPUtils.get(mView.getContext(), "UserPhoneNum", "");
            params.put("username", phoneNum);
        }
        String sign = SignUtil.sign(params);
        params.put("auth", StringCodec.md5(sign));
        // This is the only failure handler here that both dismisses the dialog and shows the
        // timeout toast.
        yunApi.getReCommendService(params).enqueue(new Callback<ApiResponse<List<RecommendService>>>() {
            @Override
            public void onFailure(Call<ApiResponse<List<RecommendService>>> call, Throwable t) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                mView.showToast(getString(R.string.dl_net_timeOut));
                LogUtil.log("HomeLog", "getRecommend err:" + t.getMessage());
            }

            @Override
            public void onResponse(Call<ApiResponse<List<RecommendService>>> call, Response<ApiResponse<List<RecommendService>>> response) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<RecommendService>> body = response.body();
                    if (body.isSuccess()) {
                        // Status 100 on a successful body is required before the list is rendered
                        // and the whole response is cached; other statuses leave the cached
                        // recommendations on screen.
                        if (body.getStatus() == 100) {
                            showRecommendServices(body.getData());
                            CloudPcCache.saveRecommendServices(body);
                        }
                    } else {
                        mView.showToast(body.getMsg());
                    }
                } else {
                    mView.showToast(getString(R.string.dl_server_err));
                }
            }

        });
    }

    @Override
    public void getServiceKinds() {
        Map<String, String> params = new HashMap<>();
        params.put("op_type", "get_servicesList");
        // Requests page 0 with a page size of 8, signed along with the usual source, device and
        // SDK flags.
        params.put("pagesize", "8");
        params.put("page", "0");
        params.put("source", "1");
        params.put("device", "2");
        params.put("is_sdk", "1");
        params.put("last_modify_time", CloudPcCache.getLastModifyTime(CloudPcCache.kindsKey()));
        if ("member".equals(UserSettings.getUserType())) {
            String phoneNum = (String) SPUtils.get(mView.getContext(), "UserPhoneNum", "");
            params.put("username", phoneNum);
        }
        String sign = SignUtil.sign(params);
        params.put("auth", StringCodec.md5(sign));
        yunApi.getServiceKinds(params).enqueue(new Callback<KindsData>() {
            @Override
            public void onFailure(Call<KindsData> call, Throwable t) {
                mView.showToast(getString(R.string.dl_net_timeOut));
                LogUtil.log("HomeLog", "getServiceKinds err:" + t.getMessage());
            }

            @Override
            public void onResponse(Call<KindsData> call, Response<KindsData> response) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (response.isSuccessful() && response.body() != null) {
                    KindsData body = response.body();
                    // KindsData is both the response wrapper and the view model, so the whole body
                    // goes to the view and the cache when status is 100.
                    if (body.isSuccess()) {
                        if (body.getStatus() == 100) {
                            mView.setServiceKindsData(body);
                            CloudPcCache.saveKinds(body);
                        }
                    } else {
                        mView.showToast(body.getMsg());
                    }
                } else {
                    mView.showToast(getString(R.string.dl_server_err));
                }
            }

        });
    }

    @Override
    public void getUsedTimeLen() {
        // 如果是游客
        if ("visitor".equals(UserSettings.getUserType())) {
            // Visitors get null without any request, so the view must accept a null used-time
            // value.
            mView.setUsedTimeLen(null);
        } else {
            // Only the phone number is signed, and the request uses the separately created API
            // instead of yunApi.
            Map<String, String> params = new HashMap<>();
            params.put("uname", (String) SPUtils.get(mView.getContext(), "UserPhoneNum", ""));
            String sign = SignUtil.sign(params);
            params.put("auth", StringCodec.md5(sign));
            RetrofitUtil.createApi().getUsedTime(params).enqueue(new Callback<UsedTimeLen>() {
                @Override
                public void onFailure(Call<UsedTimeLen> call, Throwable t) {
                    loadingDialog.dismiss();
                    LogUtil.log("HomeLog", "getUsedTimeLen err:" + t.getMessage());
                }

                @Override
                public void onResponse(Call<UsedTimeLen> call, Response<UsedTimeLen> response) {
                    // The dialog is dismissed without an isShowing check, on failure as well as on
                    // every response.
                    loadingDialog.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        UsedTimeLen usedTimeLen = response.body();
                        if (usedTimeLen.isSuccess()) {
                            mView.setUsedTimeLen(usedTimeLen.getData());
                            CloudPcCache.saveUsedTime(usedTimeLen.getData());
                        }
                    }
                }

            });
        }
    }

    @Override
    public void getUserDetailInfo() {
        // 如果是游客
        if ("visitor".equals(UserSettings.getUserType())) {
            // As with used time, visitors get null and no request is made.
            mView.setUserDetailInfo(null);
        } else {
            //判断是否为合作方用户
            if (!SdkPartnerStore.hasAccountSystem(mView.getContext())) {
                // Non-partner accounts look up the profile with the stored phone number and
                // password, then rebuild it as a CheckUserData so both branches hand the view and
                // cache the same type.
                String phoneNum = (String) SPUtils.get(mView.getContext(), "UserPhoneNum", "");
                String psw = (String) SPUtils.get(mView.getContext(), "UserPsw", "");
                yunApi.getUserInfo(phoneNum, psw).enqueue(new Callback<ApiResponse<UserInfo>>() {
                    @Override
                    public void onFailure(Call<ApiResponse<UserInfo>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<ApiResponse<UserInfo>> call, Response<ApiResponse<UserInfo>> response) {
                        loadingDialog.dismiss();
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<UserInfo> body = response.body();
                            if (body.isSuccess() && body.getData() != null) {
                                UserInfo data = body.getData();
                                CheckUserData checkUserData = new CheckUserData();
                                // Empty or null ext and VIP grade strings leave the defaults in
                                // place. A non-numeric value would make Integer.parseInt throw
                                // inside this callback.
                                if (!TextUtils.isEmpty(data.getExt())) {
                                    checkUserData.setExt2(Integer.parseInt(data.getExt()));
                                }
                                if (!TextUtils.isEmpty(data.getVipGrade())) {
                                    checkUserData.setVipGrade(Integer.parseInt(data.getVipGrade()));
                                }
                                checkUserData.setPreSell(data.getPreSell());
                                CheckUserData.UserDataInfo userDataInfo = new CheckUserData.UserDataInfo();
                                userDataInfo.setUseravatar(data.getAvatar());
                                userDataInfo.setNickname(data.getUname());
                                checkUserData.setInfo(userDataInfo);
                                checkUserData.setMobile(data.getPhone());

                                mView.setUserDetailInfo(checkUserData);
                                CloudPcCache.saveUserDetail(checkUserData);
                            }
                        }
                    }
                });

            } else {
                // Partner accounts send the stored partner user name and the signature from
                // SdkPartnerStore as "token", signed like the other requests.
                Map<String, String> params = new HashMap<>();
                params.put("account", (String) SPUtils.get(mView.getContext(), "SDK_PartnerUserName", ""));
                params.put("token", SdkPartnerStore.getAuthSignature(mView.getContext()));
                String sign = SignUtil.sign(params);
                params.put("auth", StringCodec.md5(sign));
                yunApi.getDetailInfo(params).enqueue(new Callback<ApiResponse<CheckUserData>>() {
                    @Override
                    public void onFailure(Call<ApiResponse<CheckUserData>> call, Throwable t) {
                        loadingDialog.dismiss();
                        LogUtil.log("HomeLog", "getUserDetailInfo err:" + t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<ApiResponse<CheckUserData>> call, Response<ApiResponse<CheckUserData>> response) {
                        loadingDialog.dismiss();
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<CheckUserData> body = response.body();
                            // Success is judged only by status 100 here, not by isSuccess. Any
                            // other status shows the data-error toast and keeps the cached detail.
                            if (body.getStatus() == 100) {
                                mView.setUserDetailInfo(body.getData());
                                CloudPcCache.saveUserDetail(body.getData());
                            } else {
                                mView.showToast(getString(R.string.dl_data_err));
                            }
                        } else {
                            mView.showToast(getString(R.string.dl_server_err));
                        }
                    }
                });

            }
        }
    }

    @Override
    public void getUserInfo() {
        // Runs for every type except "visitor" and only refreshes the stored VIP grade. It never
        // touches the view or the loading dialog.
        if (!"visitor".equals(UserSettings.getUserType())) {
            String phoneNum = (String) SPUtils.get(mView.getContext(), "UserPhoneNum", "");
            String psw = (String) SPUtils.get(mView.getContext(), "UserPsw", "");
            RetrofitUtil.createYunApi().getUserInfo(phoneNum, psw).enqueue(new Callback<ApiResponse<UserInfo>>() {
                @Override
                public void onFailure(Call<ApiResponse<UserInfo>> call, Throwable t) {
                    LogUtil.log("HomeLog", "HomeAct GetUserInfo err:" + t.getMessage());
                }

                @Override
                public void onResponse(Call<ApiResponse<UserInfo>> call, Response<ApiResponse<UserInfo>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        ApiResponse<UserInfo> body = response.body();
                        // A successful body with null data leaves the stored VIP grade unchanged.
                        if (body.isSuccess() && body.getData() != null) {
                            //更新本地VIP等级
                            UserSettings.setVip(body.getData().getVipGrade());
                        }
                    }
                }
            });
        }
    }
}
