/*
 * Keeps one shared OkHttpClient for the app, built from a Context when init is called and then
 * handed out by getOkHttpClient. The holder class supplies the single manager instance. init must
 * run before getOkHttpClient, and each init call builds a fresh client.
 */
package com.lornelia.base.communication.http.okhttp;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.util.Log;

import com.lornelia.base.communication.http.okhttp.log.LoggerInterceptor;
import com.lornelia.base.components.AppInfo;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * OkHttpClient统一管理
 */
public class OkHttpManager {
    private static final String TAG = "OkHttpManager";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes is the cap on the on-disk response cache.
     */
    private static final long SIZE_OF_HTTP_CACHE = 10 * 1024 * 1024; // 10 MiB
    /**
     * INSTANCE is created only when getInstance first touches this class, and class initialization
     * runs once.
     */
    private static final class OkHttpManagerHolder{
        private static final OkHttpManager INSTANCE = new OkHttpManager();
    }
    private OkHttpClient mOkHttpClient;

    public static OkHttpManager getInstance(){
        return OkHttpManagerHolder.INSTANCE;
    }

    private void initHttpClient(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        File cacheDir = context.getCacheDir();
        Cache cache = null;
        try {
            cache = new Cache(cacheDir, SIZE_OF_HTTP_CACHE);
        } catch (Exception e) {
            Log.e(TAG, "Could not create http cache", e);
        }
        builder.cache(cache); // 缓存创建失败时不使用缓存

        // 关闭网络请求失败重连
        builder.retryOnConnectionFailure(false);
        // Connect, read and write each get their own 10-second limit.
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);

        if(AppInfo.isDevelopMode()) {
            //添加OkHttp日志拦截器
            builder.addInterceptor(new LoggerInterceptor(TAG, true));
        }

        // Replaces any client built by an earlier init.
        mOkHttpClient = builder.build();
    }

    public OkHttpClient getOkHttpClient() {
        // Returns null until init has run.
        return mOkHttpClient;
    }

    public void init(Context context) {
        Log.d(TAG,"init OkHttpManager");
        initHttpClient(context);
    }
}
