/*
 * Holds one shared OkHttpClient.Builder that callers configure through chained calls and then read
 * with getBuilder. Every caller of getInstance gets the same builder, so settings added anywhere
 * apply to all clients later built from it.
 */
package com.velberio.internetbar.http;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 网络请求config，建造一个OkHttp的单例builder
 */
public class OkHttpConfig {

    private OkHttpClient.Builder builder;

    /**
     * volatile plus the second null check inside the lock keeps two threads from each creating an
     * instance.
     */
    private static volatile OkHttpConfig instance;

    private OkHttpConfig() {
        builder = new OkHttpClient.Builder();
    }

    public static OkHttpConfig getInstance() {
        if (instance == null) {
            synchronized (OkHttpConfig.class) {
                if (instance == null) {
                    instance = new OkHttpConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 添加Interceptor拦截器
     *
     * @param interceptor Okhttp拦截器
     */
    public OkHttpConfig addInterceptor(Interceptor interceptor) {
        builder.addInterceptor(interceptor);

        return this;
    }

    /**
     * 是否在Logcat中打印请求URL及返回结果内容
     *
     * @param enable 是否打印
     */
    public OkHttpConfig enableLogging(boolean enable) {
        if (enable) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // BODY level logs request and response headers and bodies.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            this.addInterceptor(interceptor);
        }

        return this;
    }

    public OkHttpClient.Builder getBuilder() {
        return builder;
    }
}
