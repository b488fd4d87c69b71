package com.lornelia.cloudpcsdk.cloudpc.mode;

import a.aa;
import a.ab;
import a.ac;
import a.ad;
import a.u;
import a.v;
import a.w;
import a.x;

import android.os.SystemClock;
import android.text.TextUtils;

import com.lornelia.cloudpcsdk.cloudpc.utils.SignUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 创建Retrofit请求
 */

public class RetrofitUtil {
    private static Api api;
    private static YunApi yunApi;
    private static LogApi logApi;
    private static SdkApi sdkApi;

    /** 创建HttpClient */
    private static x createHttpClient(){
        return new x.a_2()
                .a(30, TimeUnit.SECONDS)
                .c(30, TimeUnit.SECONDS)
                .b(30, TimeUnit.SECONDS)
                .a(createLogInterceptor())
                .a();
    }

    /** 创建日志拦截器 */
    private static u createLogInterceptor(){
        return new u() {
            @Override
            public ac intercept(u.a_2 chain) throws IOException {
                aa request = chain.a();
                String temp = "";
                if (request.b().equals("POST") && TextUtils.equals(request.d().contentType().b(), "x-www-form-urlencoded")) {
                    aa copy = request.e().a();
                    b.c buffer = new b.c();
                    copy.d().writeTo(buffer);
                    temp = buffer.r();
                }
                LogUtil.log("TNetworkRequest["+request.b()+"]", request.a().toString() + " " + temp);

                long start = SystemClock.currentThreadTimeMillis();
                ac response = chain.a(request);
                try {
                    v mediaType = response.h().contentType();
                    byte[] body = response.h().bytes();
                    long costTime = SystemClock.currentThreadTimeMillis() - start;
                    if(costTime<3000){

                    }

                    if (mediaType != null && (TextUtils.equals(mediaType.b(), "json") || TextUtils.equals(mediaType.b(), "html"))) {
                        String url=request.a().toString();
                        String requestTag= url.substring(url.lastIndexOf("/")+1,url.contains("?")?url.indexOf("?"):url.length());

                        String content = new String(body, "UTF-8");
                        LogUtil.log("TNetworkResponse["+
                                requestTag+" "+response.c()+"]", content);
                    }
                    // 响应体已被读取，需重新构建
                    response = response.i().a(ad.create(mediaType, body)).a();
                }catch (Exception e){

                }
                return response;
            }
        };
    }

    public static Api createApi() {
        if (api == null){
            api = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                    .client(createHttpClient())
                    .baseUrl("http://wap.service.example/")
                    .build()
                    .create(Api.class);
        }
        return api;
    }

    /** 创建错误信息上报网络请求 */
    public static ErrAPi createErrApi() {
            ErrAPi Api = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                    .client(createHttpClient())
                    .baseUrl("http://err.service.example:2011/")
                    .build()
                    .create(ErrAPi.class);
        return Api;
    }

    /** 创建数据log网络请求 */
    public static LogApi createLogApi(){
        if (logApi == null){
            logApi = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                            .client(createHttpClient())
                            .baseUrl("http://stat.service.example:1024/")
                            .build()
                            .create(LogApi.class);
        }
        return logApi;
    }

    public static SdkApi createSdkApi() {
        if (sdkApi == null){
            sdkApi = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                    .client(createHttpClient())
                    .baseUrl("http://open.service.example/")
                    .build()
                    .create(SdkApi.class);
        }
        return sdkApi;
    }

    public static YunApi createYunApi() {
        if (yunApi == null){
            yunApi = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                    .client(createHttpClient())
                    .baseUrl("http://gw.service.example/")
                    .build()
                    .create(YunApi.class);
        }
        return yunApi;
    }

    /**
     * 上传请求封装
     * @param file 图片文件
     * @return MultipartBody
     */
    public static w fileParam(File file) {
        return new w.a_2()
                .a(w.e)
                .a("file", file.getName(),
                        ab.create(v.a("image/*"), file))
                .a();
    }

    /**
     * 上传请求封装 多文件
     * @param file 图片文件
     * @return MultipartBody
     */
    public static w fileParam(List<File> file) {
        w.a_2 builder = new w.a_2().a(w.e);
        for (int i = 0; i < file.size(); i++) {
            File f = file.get(i);
            builder.a("file"+i, f.getName(),
                    ab.create(v.a("image/*"), f));
        }
        return builder.a();
    }

    /**
     * 上传请求封装 多文件
     * @param filePaths 图片文件路径
     * @return MultipartBody
     */
    public static w fileParam2(List<String> filePaths) {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < filePaths.size(); i++) {
            files.add(new File(filePaths.get(i)));
        }
        return fileParam(files);
    }

    /**
     * 同步上报连接日志
     */
    public static void logDelay(String deviceNo,String tag,String path) {
        LogApi api =new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                        .client(createHttpClient())
                        .baseUrl("http://stat.service.example:1024/")
                        .build().create(LogApi.class);

        try {
            String opType="app";
            String action="connect";
            api.log(deviceNo, tag, path, opType, action).execute();
        } catch (Exception e1) {

        }
    }

    public static w txtFile(File file){
        return new w.a_2().a(w.e)
                .a("file", file.getName(),
                        ab.create(v.a("text/plain"), file))
                .a();
    }

    /**
     * 上传用户头像
     */
    public static w uploadUserImg(String uname, File file){
        Map<String, String> params = new HashMap<>();
        params.put("uname", uname);
        return new w.a_2().a(w.e)
                .a("uname", uname)
                .a("auth", StringCodec.md5(SignUtil.sign(params)))
                .a("avatar", file.getName(),
                        ab.create(v.a("image/*"), file))
                .a();
    }
}
