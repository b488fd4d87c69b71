/*
 * Declares the backend calls for Retrofit: login and logout, often-used service lists, the connect
 * and queue steps, connection status, server (idc) lists and selection, server management, usage
 * time and update checks. Every method is a form-encoded POST that returns an unexecuted Call, so
 * nothing reaches the network until the caller runs execute or enqueue. Most take a caller-built
 * field map, which leaves field names to the caller; test and checkUpdate fix theirs with @Field.
 * Answers come back as ApiResponse-wrapped data, as SimpleResult, or as a dedicated bean such as
 * Connect, UsedTimeLen or UpdateInfo.
 */
package com.lornelia.cloudpcsdk.cloudpc.mode;

import com.lornelia.cloudpcsdk.cloudpc.bean.Connect;
import com.lornelia.cloudpcsdk.cloudpc.bean.LoginBean;
import com.lornelia.cloudpcsdk.cloudpc.bean.Meal;
import com.lornelia.cloudpcsdk.cloudpc.bean.PayComfirm;
import com.lornelia.cloudpcsdk.cloudpc.bean.ProductCode;
import com.lornelia.cloudpcsdk.cloudpc.bean.SimpleResult;
import com.lornelia.cloudpcsdk.cloudpc.bean.TestDelayServerData;
import com.lornelia.cloudpcsdk.cloudpc.bean.UpdateInfo;
import com.lornelia.cloudpcsdk.cloudpc.bean.UsableIdc;
import com.lornelia.cloudpcsdk.cloudpc.bean.UsedTimeLen;
import com.lornelia.cloudpcsdk.cloudpc.bean.UserSettingData;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface Api {
    /** 获取使用时长 */
    @FormUrlEncoded
    @POST("api/index.php/user/getUserUseTime")
    Call<UsedTimeLen> getUsedTime(@FieldMap Map<String,String> paramMap);
    /** 获取常用的服务接口*/
    @FormUrlEncoded
    @POST("api/index.php/service/list_often_service")
    Call<ApiResponse<List<ProductCode>>> getOfenUsedProducts(@FieldMap Map<String,String> paramMap);
    /** 获取ip地址*/
    @FormUrlEncoded
    @POST("api/index.php/client/client_getIP")
    Call<ApiResponse<String>> getIp(@FieldMap Map<String,String> paramMap);
    /** 获取套餐列表*/
    @FormUrlEncoded
    @POST("api/index.php/client/list_client")
    Call<ApiResponse<List<Meal>>> getMealList(@FieldMap Map<String,String> paramMap);
    /** 获取连接信息*/
    @FormUrlEncoded
    @POST("api/index.php/client/connect_bycid")
    Call<ApiResponse<Connect.Meal>> getConnectInfo(@FieldMap Map<String,String> paramMap);
    /** 进入排队模式*/
    @FormUrlEncoded
    @POST("api/index.php/queue/insert")
    Call<ApiResponse<Connect.QueBean>> joinQue(@FieldMap Map<String,String> paramMap);
    /** 进入时长模式*/
    @FormUrlEncoded
    @POST("api/index.php/service/connect_service_by_timeInterval")
    Call<ApiResponse<Connect.Meal>> enterTimeLenMode(@FieldMap Map<String,String> paramMap);
    /** 连接*/
    @FormUrlEncoded
    @POST("api/index.php/service/connect_service")
    Call<Connect> connect(@FieldMap Map<String,String> paramMap);
    /** 确认排队通知*/
    @FormUrlEncoded
    @POST("api/index.php/service/connect_service_by_queue")
    Call<ApiResponse<Connect.Meal>> ensureUse(@FieldMap Map<String,String> paramMap);
    /** 确认规则*/
    @FormUrlEncoded
    @POST("api/index.php/service/connect_service_by_anliang")
    Call<ApiResponse<Connect.Meal>> ensureConsume(@FieldMap Map<String,String> paramMap);
    /** 确认连接*/
    @FormUrlEncoded
    @POST("api/index.php/service/connect_service_by_confirm")
    Call<ApiResponse<Connect.Meal>> ensureConnect(@FieldMap Map<String,String> paramMap);
    /** 获取连接状态*/
    @FormUrlEncoded
    @POST("api/index.php/service/connect_status")
    Call<SimpleResult> getConnectStatus(@FieldMap Map<String,String> paramMap);
    /** 获取设置中的数据*/
    @FormUrlEncoded
    @POST("api/index.php/user/user_speed_mode")
    Call<ApiResponse<UserSettingData>> getAutoSelectIdcMode(@FieldMap Map<String,String> paramMap);


    /** 获取切换服务的数据*/
    @FormUrlEncoded
    @POST("api/index.php/service/switchStatus")
    Call<ApiResponse<Connect.Meal>> switchStatus(@FieldMap Map<String,String> paramMap);

    /** 测试接口*/
    @FormUrlEncoded
    @POST("abtest.php")
    Call<String> test(@Header("Accept-Encoding") String acceptEncoding,@Field("action") String action);
    /** 取消服务器状态*/
    @FormUrlEncoded
    @POST("api/index.php/service/cancel_use_status")
    Call<SimpleResult> cancelServer(@FieldMap Map<String,String> paramMap);
    /** 检查更新*/
    @FormUrlEncoded
    @POST("app.mutualt.php")
    Call<UpdateInfo> checkUpdate(@Field("action") String action,@Field("versioncode") String versioncode,@Field("mark") String mark);
    /** 取消排队*/
    @FormUrlEncoded
    @POST("api/index.php/queue/delete")
    Call<SimpleResult> cancelQue(@FieldMap Map<String,String> paramMap);
    /** 登录*/
    @FormUrlEncoded
    @POST("api/index.php/user/login_app")
    Call<ApiResponse<LoginBean>> login(@FieldMap Map<String,String> paramMap);
    /** 添加常用的服务*/
    @FormUrlEncoded
    @POST("api/index.php/service/add_often_service")
    Call<SimpleResult> addService(@FieldMap Map<String,String> paramMap);
    /** 删除常用的服务*/
    @FormUrlEncoded
    @POST("api/index.php/service/delete_often_service")
    Call<SimpleResult> deleteService(@FieldMap Map<String,String> paramMap);
    /** 切换服务器*/
    @FormUrlEncoded
    @POST("api/index.php/user/set_idc")
    Call<SimpleResult> changeServer(@FieldMap Map<String,String> paramMap);
    /** release 信息*/
    @FormUrlEncoded
    @POST("api/index.php/serverMange/exit_server_txt")
    Call<SimpleResult> getReleaseTxt(@FieldMap Map<String,String> paramMap);
    /** 重启云电脑*/
    @FormUrlEncoded
    @POST("api/index.php/serverMange/restart")
    Call<SimpleResult> resetServer(@FieldMap Map<String,String> paramMap);
    /** 释放服务器*/
    @FormUrlEncoded
    @POST("api/index.php/serverMange/exit_server")
    Call<SimpleResult> releaseServer(@FieldMap Map<String,String> paramMap);
    /** 验证服务是否符合体验条件*/
    @FormUrlEncoded
    @POST("api/index.php/service/check_experience")
    Call<ApiResponse<List<String>>> checkExperience(@FieldMap Map<String,String> paramMap);
    /** 获取服務器列表*/
    @FormUrlEncoded
    @POST("api/index.php/user/list_idc")
    Call<TestDelayServerData> getServerList(@FieldMap Map<String,String> paramMap);
    /** 设置自动选线模式*/
    @FormUrlEncoded
    @POST("api/index.php/user/set_speed_mode")
    Call<SimpleResult> setSelectIdcMode(@FieldMap Map<String,String> paramMap);
    /** 上报可用idc信息*/
    @FormUrlEncoded
    @POST("api/index.php/user/idc_list_check")
    Call<ApiResponse<UsableIdc>> uploadUsableIdcList(@FieldMap Map<String,String> paramMap);
    /** 登出*/
    @FormUrlEncoded
    @POST("api/index.php/user/login_out")
    Call<SimpleResult> loginOut(@FieldMap Map<String,String> paramMap);
    /** 安量确认点击*/
    @FormUrlEncoded
    @POST("api/index.php/service/anliang_confirm")
    Call<PayComfirm> anliangConfirm(@FieldMap Map<String,String > paramMap);

    /** 检查用户手机号码*/
    @FormUrlEncoded
    @POST("api/index.php/user/check_user_phone")
    Call<SimpleResult> checkUserPhone(@FieldMap Map<String, String> paramMap);
}
