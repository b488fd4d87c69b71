/*
 * Declares the Retrofit endpoints the request layer can call, one per HTTP verb and body style.
 * Each takes its full address through @Url, so a call is not tied to a base URL. Every method
 * returns the raw ResponseBody and leaves parsing to the ResponseCallback the caller supplies.
 * Parameter maps become query string, form fields or headers according to their annotation.
 */
package com.velberio.internetbar.http;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {
    /**
     * 不带参数的Get请求
     *
     * @param url 请求地址
     */
    @GET
    Call<ResponseBody> get(@Url String url);

    /**
     * 带查询参数的Get请求
     *
     * @param url      请求地址
     * @param options  查询参数
     */
    @GET
    Call<ResponseBody> get(@Url String url, @QueryMap Map<String, String> options);

    /**
     * POST请求，可以提交表单参数
     *
     * @param url      请求地址
     * @param options  表单参数
     */

    @FormUrlEncoded
    @POST
    Call<ResponseBody> post(@Url String url, @FieldMap Map<String, String> options);

    /**
     * POST请求，可以带头部和表单参数
     *
     * @param url        请求地址
     * @param headerOpts 头部参数
     * @param options    表单参数
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postWithHeader(@Url String url, @HeaderMap Map<String, String> headerOpts, @FieldMap Map<String, String> options);

    /**
     * POST请求
     *
     * @param url 请求地址
     */
    @POST
    Call<ResponseBody> post(@Url String url);

    /**
     * POST请求
     * @param url           请求地址
     * @param requestBody   自定义body
     */
    @POST
    Call<ResponseBody> postBody(@Url String url, @Body RequestBody requestBody);

    /**
     * 下载大文件，使用流返回数据
     *
     * @param url 下载地址
     */
    @Streaming
    @GET
    Call<ResponseBody> download(@Url String url);

    /**
     * 上传文件
     *
     * @param url   请求地址
     * @param options  查询参数
     * @param files    待上传的文件列表
     */
    @Multipart
    @POST
    Call<ResponseBody> upload(@Url String url, @QueryMap Map<String, String> options, @Part List<MultipartBody.Part> files);

    /**
     * patch 请求，非全量更新，只更新某一字段
     *
     * @param url     请求地址
     * @param options 表单参数
     */
    @FormUrlEncoded
    @PATCH
    Call<ResponseBody> patch(@Url String url, @FieldMap Map<String, String> options);

    /**
     * Put 请求，全量更新
     *
     * @param url     请求地址
     * @param options 表单参数
     */
    @FormUrlEncoded
    @PUT
    Call<ResponseBody> put(@Url String url, @FieldMap Map<String, String> options);

    /**
     * DELETE 请求
     *
     * @param url     请求地址
     * @param options 表单参数
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", hasBody = true)
    Call<ResponseBody> delete(@Url String url, @FieldMap Map<String, String> options);
}
