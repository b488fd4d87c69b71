/*
 * Holds reporting endpoints: the delay log posts five fixed fields, while root switching and login
 * logs take caller-built maps, and each returns an unexecuted Call<SimpleResult>.
 */
package com.lornelia.cloudpcsdk.cloudpc.mode;

import com.lornelia.cloudpcsdk.cloudpc.bean.SimpleResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Only logLoginLog's path starts with a slash, so Retrofit resolves it from the base URL's host
 * root and drops any path the base URL carries.
 */
public interface LogApi {
    /** 上报延迟日志*/
    @FormUrlEncoded
    @POST("delaylog")
    Call<SimpleResult> log(@Field("uname") String uname,
                           @Field("serviceIp") String ip,
                           @Field("delayTime") String delay,
                           @Field("deviceSign") String deviceSign,
                           @Field("actionSign") String actionSign);

    /** root 切换*/
    @FormUrlEncoded
    @POST("dlclient/change_root_mode")
    Call<SimpleResult> rootSwitchsClicked(@FieldMap Map<String,String> paramMap);

    /** 上报登录日志*/
    @FormUrlEncoded
    @POST("/dlclient/login_app")
    Call<SimpleResult> logLoginLog(@FieldMap Map<String,String> paramMap);



}
