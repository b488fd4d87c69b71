/*
 * Creates Retrofit service proxies against the three bases from BaseApi, each using a Gson
 * converter and the OkHttp client from OkHttpManager. Each Retrofit instance is built on its first
 * request and reused afterwards. Changes made to the public builders therefore take effect only if
 * made before the matching create method first runs.
 */
package com.lornelia.gamestream.core.api;

import com.lornelia.base.communication.http.okhttp.OkHttpManager;
import com.lornelia.base.util.GsonHelper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Null until the matching create method first builds it; afterwards every proxy of that kind
     * shares the one instance.
     */
    private static Retrofit retrofit;
    private static Retrofit retrofitYun;
    private static Retrofit retrofitPostDelayTime;

    /**
     * Sets only the base URL and converter; the HTTP client is attached at first build.
     */
    public static Retrofit.Builder mBuilder = new Retrofit.Builder()
            .baseUrl(BaseApi.BASE_ADDRESS)
            .addConverterFactory(GsonConverterFactory.create(GsonHelper.getGson()));
    public static Retrofit.Builder mPostDelayTimeBuilder = new Retrofit.Builder()
            .baseUrl(BaseApi.BASE_POST_DELAY_TIME_ADDRESS)
            .addConverterFactory(GsonConverterFactory.create(GsonHelper.getGson()));
    public static Retrofit.Builder mBuilderYun = new Retrofit.Builder()
            .baseUrl(BaseApi.BASE_ADDRESS_YUN)
            .addConverterFactory(GsonConverterFactory.create(GsonHelper.getGson()));

    public static <S> S createPostDelayTimeService(Class<S> service) {
        if (retrofitPostDelayTime == null) {
            // The OkHttp client is fetched only on this first build, so later replacing it in
            // OkHttpManager does not affect this instance.
            retrofitPostDelayTime = mPostDelayTimeBuilder.client(OkHttpManager.getInstance().getOkHttpClient()).build();
        }
        return retrofitPostDelayTime.create(service);
    }

    public static <S> S createService(Class<S> service) {//普通域名
        if (retrofit == null) {
            retrofit = mBuilder.client(OkHttpManager.getInstance().getOkHttpClient()).build();
        }
        return retrofit.create(service);
    }

    public static <S> S createServiceYun(Class<S> service) {
        if (retrofitYun == null) {
            retrofitYun = mBuilderYun.client(OkHttpManager.getInstance().getOkHttpClient()).build();
        }
        return retrofitYun.create(service);
    }

}
