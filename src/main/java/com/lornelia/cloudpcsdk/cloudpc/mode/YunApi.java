/*
 * Describes the endpoints of the service reached through RetrofitUtil.createYunApi; Retrofit
 * generates the calls from these declarations. Every method is a POST, and all but upload send
 * form-encoded fields, either as a map the caller fills and signs or as fixed named fields. Gson
 * parses replies into ApiResponse wrappers, whose isSuccess, getData and getMsg the callers read,
 * into SimpleResult, or into a type specific to one endpoint. Several paths are shared by methods
 * that differ only in their fields and reply type, so the request fields are what tell those
 * operations apart.
 */
package com.lornelia.cloudpcsdk.cloudpc.mode;

import okhttp3.MultipartBody;

import com.lornelia.cloudpcsdk.cloudpc.bean.AdBanner;
import com.lornelia.cloudpcsdk.cloudpc.bean.AdText;
import com.lornelia.cloudpcsdk.cloudpc.bean.CheckUserData;
import com.lornelia.cloudpcsdk.cloudpc.bean.ConfirmCheckPartnerBlanceResponse;
import com.lornelia.cloudpcsdk.cloudpc.bean.Found;
import com.lornelia.cloudpcsdk.cloudpc.bean.KindsData;
import com.lornelia.cloudpcsdk.cloudpc.bean.LauncherAd;
import com.lornelia.cloudpcsdk.cloudpc.bean.Meal1;
import com.lornelia.cloudpcsdk.cloudpc.bean.MealSource;
import com.lornelia.cloudpcsdk.cloudpc.bean.PartnerLoginData;
import com.lornelia.cloudpcsdk.cloudpc.bean.PaternerUserCheckRes;
import com.lornelia.cloudpcsdk.cloudpc.bean.PayData;
import com.lornelia.cloudpcsdk.cloudpc.bean.PluginInfo;
import com.lornelia.cloudpcsdk.cloudpc.bean.Products;
import com.lornelia.cloudpcsdk.cloudpc.bean.RecommendApp;
import com.lornelia.cloudpcsdk.cloudpc.bean.RecommendService;
import com.lornelia.cloudpcsdk.cloudpc.bean.ServiceInfo;
import com.lornelia.cloudpcsdk.cloudpc.bean.SimpleResult;
import com.lornelia.cloudpcsdk.cloudpc.bean.UserInfo;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 登录、注册、获取验证码接口对应请求
 */

public interface YunApi {
    /**
     * The caller supplies every field, including any auth value; Retrofit sends the map's entries
     * as form fields in the map's iteration order.
     */
    @POST("api/apk/userMeal.php")
    @FormUrlEncoded
    Call<ApiResponse<List<Meal1>>> getMealList(@FieldMap Map<String, String> params);

    /** 获取用户信息 */
    @POST("api/tech/userdetail.php")
    @FormUrlEncoded
    Call<ApiResponse<UserInfo>> getUserInfo(@Field("uname") String uname
            , @Field("pwd") String pwd);

    /**
     * The reply maps straight onto LauncherAd rather than an ApiResponse wrapper, so any status
     * has to be read from that type.
     */
    @POST("api/apk/launcher.php")
    @FormUrlEncoded
    Call<LauncherAd> getLauncheAd(@FieldMap Map<String, String> params);

    /** 注册接口 */
    @FormUrlEncoded
    @POST("api/userControl.php")
    Call<SimpleResult> register(@FieldMap Map<String, String> params);
    
    /** 绑定手机接口 */
    @FormUrlEncoded
    @POST("api/partners/PartnerMobileBindApi.php")
    Call<SimpleResult> bindPhone(@FieldMap Map<String, String> params);

    /**
     * Posts to a different path from bindPhone, though both take a caller-built map and return
     * SimpleResult.
     */
    @FormUrlEncoded
    @POST("api/partners/PartnerBoundsMobileBindApi.php")
    Call<SimpleResult> bindPhonePartner(@FieldMap Map<String, String> params);

    /**
     * Same request and reply form as the two binding calls above; only the path differs.
     */
    @FormUrlEncoded
    @POST("api/partners/PartnerMobileCheck.php")
    Call<SimpleResult> checkMobile(@FieldMap Map<String, String> params);

    /** 获取验证码 */
    @FormUrlEncoded
    @POST("api/smsCtrl.php")
    Call<SimpleResult> getVerifyCode(@Field("mobile") String mobile,
                                     @Field("type") String type,
                                     @Field("validate_code") String validate_code,
                                     @Field("sign") String sign, @Field("auth") String auth);

    /** 检测验证码是否正确 */
    @FormUrlEncoded
    @POST("api/userControl.php")
    Call<SimpleResult> checkVerifyCode(@Field("type") String type,
                                       @Field("mobile") String mobile,
                                       @Field("yzm") String verifyCode);

    /** 重置密码 */
    @FormUrlEncoded
    @POST("api/userControl.php")
    Call<SimpleResult> resetPsw(@FieldMap Map<String, String> params);

    /** 上传图片
     * @param body 将图片封装成RequestBody */
    @POST("api/apk/ModifyAvatar.php")
    Call<SimpleResult> upload(@Body MultipartBody body);

    /** 绑定邮箱 */
    @FormUrlEncoded
    @POST("api/apk/email_chg.php")
    Call<SimpleResult> bindEmail(@Field("uname") String uname,
                                 @Field("pwd") String pwd,
                                 @Field("email") String eamil);

    /** 获取文字广告条 */
    @FormUrlEncoded
    @POST("api/apk/get_allList.php")
    Call<ApiResponse<List<AdText>>> getAdText(@FieldMap Map<String, String> params);

    /** 获取banner图广告 */
    @FormUrlEncoded
    @POST("api/apk/get_allList.php")
    Call<ApiResponse<List<AdBanner>>> getAdBanner(@FieldMap Map<String, String> params);

    /** 获取图形验证码 */
    @FormUrlEncoded
    @POST("api/yzm/getCode.php")
    Call<SimpleResult> getImgCode(@Field("op_type") String op_type,
                                  @Field("time") String time,
                                  @Field("sign") String sign);

    /** 购买 */
    @FormUrlEncoded
    @POST("api/dealControl.php")
    Call<SimpleResult> buy(@FieldMap Map<String, String> params);


    /**
     * buy, test, pay and payStatus all post to the same path, so the fields in the map are what
     * select the operation.
     */
    @FormUrlEncoded
    @POST("api/dealControl.php")
    Call<String> test(@FieldMap Map<String, String> params);

    /**
     * Unlike its neighbours on this path, the reply here is parsed into PayData rather than
     * SimpleResult.
     */
    @FormUrlEncoded
    @POST("api/dealControl.php")
    Call<PayData> pay(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/dealControl.php")
    Call<SimpleResult> payStatus(@FieldMap Map<String, String> params);

    /** 获取Found页面模块内容 */
    @FormUrlEncoded
    @POST("api/apk/get_allList.php")
    Call<ApiResponse<List<Found>>> getFound(@FieldMap Map<String, String> params);

    /** 获取Service页面推荐APP */
    @FormUrlEncoded
    @POST("api/shop/about_us.php")
    Call<RecommendApp> getCommendApps(@Field("op") String op
            , @Field("time") String time
            , @Field("mark") String mark);

    /** 获取Service页面推荐云服务 */
    @FormUrlEncoded
    @POST("api/apk/get_allList.php")
    Call<ApiResponse<List<RecommendService>>> getReCommendService(@FieldMap Map<String, String> params);

    /** 获取Service页面常用服务 */
    @FormUrlEncoded
    @POST("api/apk/get_allList.php")
    Call<ApiResponse<List<Products>>> getOfenUsedProducts(@FieldMap Map<String, String> params);

    /** 获取用户云服务购买情况 */
    @FormUrlEncoded
    @POST("api/apk/userMealInfo.php")
    Call<ApiResponse<MealSource>> getUserMeal(@FieldMap Map<String, String> params);

    /** 获取云服务列表 */
    @FormUrlEncoded
    @POST("api/apk/get_allList.php")
    Call<KindsData> getServiceKinds(@FieldMap Map<String, String> params);

    /**
     * Returns a single ServiceInfo as its data, whereas most other methods on this path return
     * lists.
     */
    @FormUrlEncoded
    @POST("api/apk/get_allList.php")
    Call<ApiResponse<ServiceInfo>> getServiceInfo(@FieldMap Map<String, String> params);

    /**
     * getOfenUsedProducts, getServiceList and getProductsByCode share both the path and the reply
     * type, so they differ only in the fields the caller puts in the map.
     */
    @FormUrlEncoded
    @POST("api/apk/get_allList.php")
    Call<ApiResponse<List<Products>>> getServiceList(@FieldMap Map<String, String> params);

    /** check用户是新用户还是老用户 */
    @FormUrlEncoded
    @POST("api/partners/PartnerCheckUserExist.php")
    Call<ApiResponse<CheckUserData>> getDetailInfo(@FieldMap Map<String, String> params);

    /**
     * Posts to a different path from setPartnerInfo below, though both take a field map and return
     * SimpleResult.
     */
    @FormUrlEncoded
    @POST("api/partners/PartnerDetailInfoApi.php")
    Call<SimpleResult> setPartnerDetailInfoApi(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/partners/PartnerBoundsCheckApi.php")
    Call<SimpleResult> PartnerBoundsCheckApi(@FieldMap Map<String, String> params);

    /**
     * Returns PartnerLoginData, the same reply type as partnerRegister, but from a different path.
     */
    @FormUrlEncoded
    @POST("api/partners/PartnerBoundsLoginApi.php")
    Call<ApiResponse<PartnerLoginData>> PartnerBoundsLoginApi(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/partners/PartnerDetailApi.php")
    Call<SimpleResult> setPartnerInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/partners/PartnerLoginApi.php")
    Call<ApiResponse<PartnerLoginData>> partnerRegister(@FieldMap Map<String, String> params);

    /**
     * ProductsRequester calls this with op_type get_productsList, productCodeList, source, is_sdk,
     * device and an auth hash, and forwards getData to its callback.
     */
    @FormUrlEncoded
    @POST("api/apk/get_allList.php")
    Call<ApiResponse<List<Products>>> getProductsByCode(@FieldMap Map<String, String> params);

    /**
     * Shares the list path but parses the reply as SimpleResult instead of an ApiResponse wrapper.
     */
    @FormUrlEncoded
    @POST("api/apk/get_allList.php")
    Call<SimpleResult> getServiceAuthority(@FieldMap Map<String, String> params);

    /**
     * The reply is wrapped in ApiResponse, with PaternerUserCheckRes as its data.
     */
    @FormUrlEncoded
    @POST("api/partners/PartnerUserCheckApi.php")
    Call<ApiResponse<PaternerUserCheckRes>> checkParternerUnique(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("")
    Call<ApiResponse<ConfirmCheckPartnerBlanceResponse>> confirmConsumeCheckPartnerBlance(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("")
    Call<SimpleResult> connectCheckPartnerBalance(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("")
    Call<SimpleResult> partnerOpenVipStatus(@FieldMap Map<String, String> params);

    /**
     * As with the other methods on this path, what comes back depends on the map the caller sends;
     * here the reply's data is parsed as a list of PluginInfo.
     */
    @FormUrlEncoded
    @POST("api/apk/get_allList.php")
    Call<ApiResponse<List<PluginInfo>>> getPluginInfo(@FieldMap Map<String, String> params);
}
