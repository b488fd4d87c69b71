/*
 * Builds and caches the Retrofit clients for the package's services, and wraps files into
 * multipart request bodies. Each factory creates its own OkHttpClient with 30-second connect,
 * write and read timeouts and a logging interceptor, then a Gson-backed Retrofit proxy for one
 * interface. The proxies for Api, YunApi, LogApi and SdkApi are kept in static fields after the
 * first call, while createErrApi and logDelay build new ones each time. The interceptor logs each
 * request and each JSON or HTML reply, and has to rebuild the response because reading it for the
 * log uses up its body.
 */
package com.lornelia.cloudpcsdk.cloudpc.mode;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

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
    /**
     * Each is filled by its create method on first use and returned as is afterwards; each wraps
     * its own OkHttpClient, so the services do not share a client.
     */
    private static Api api;
    private static YunApi yunApi;
    private static LogApi logApi;
    private static SdkApi sdkApi;

    /** 创建HttpClient */
    private static OkHttpClient createHttpClient(){
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(createLogInterceptor())
                .build();
    }

    /** 创建日志拦截器 */
    private static Interceptor createLogInterceptor(){
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                String temp = "";
                // Only form-encoded POST bodies are copied into the log; multipart uploads and
                // other requests are logged by URL alone.
                if (request.method().equals("POST") && TextUtils.equals(request.body().contentType().subtype(), "x-www-form-urlencoded")) {
                    Request copy = request.newBuilder().build();
                    okio.Buffer buffer = new okio.Buffer();
                    // writeTo renders the form as key=value pairs joined by &, and readUtf8 turns
                    // the buffer into the text logged after the URL.
                    copy.body().writeTo(buffer);
                    temp = buffer.readUtf8();
                }
                LogUtil.log("TNetworkRequest["+request.method()+"]", request.url().toString() + " " + temp);

                long start = SystemClock.currentThreadTimeMillis();
                // Control passes to the rest of the chain here; everything below runs after the
                // server has answered.
                Response response = chain.proceed(request);
                try {
                    MediaType mediaType = response.body().contentType();
                    // bytes() reads the whole reply into memory and closes its source, so the body
                    // is rebuilt from this array before returning; otherwise the Gson converter
                    // would find nothing left to read.
                    byte[] body = response.body().bytes();
                    long costTime = SystemClock.currentThreadTimeMillis() - start;
                    if(costTime<3000){

                    }

                    // Only JSON and HTML replies are logged as text; other types pass through
                    // unlogged, though they are still buffered whole by the read above.
                    if (mediaType != null && (TextUtils.equals(mediaType.subtype(), "json") || TextUtils.equals(mediaType.subtype(), "html"))) {
                        String url=request.url().toString();
                        // The tag is the last path segment without the query: a URL ending in
                        // /api/apk/launcher.php?a=1 gives launcher.php, and with no ? the segment
                        // runs to the end of the string.
                        String requestTag= url.substring(url.lastIndexOf("/")+1,url.contains("?")?url.indexOf("?"):url.length());

                        // The bytes are decoded as UTF-8 whatever charset the reply declares.
                        String content = new String(body, "UTF-8");
                        LogUtil.log("TNetworkResponse["+
                                requestTag+" "+response.code()+"]", content);
                    }
                    // 响应体已被读取，需重新构建
                    response = response.newBuilder().body(ResponseBody.create(mediaType, body)).build();
                }catch (Exception e){
                    // intercept may only throw IOException, so any other exception is wrapped;
                    // Retrofit then hands it to the caller's onFailure, as the requesters in this
                    // package expect.
                    throw e instanceof IOException ? (IOException) e : new IOException(e);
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
            // Unlike the other factories, this builds a new OkHttpClient and proxy on every call
            // rather than keeping one in a static field.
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
    public static MultipartBody fileParam(File file) {
        // Uses the single part name file, unlike the list overload below, which numbers its parts.
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("image/*"), file))
                .build();
    }

    /**
     * 上传请求封装 多文件
     * @param file 图片文件
     * @return MultipartBody
     */
    public static MultipartBody fileParam(List<File> file) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < file.size(); i++) {
            File f = file.get(i);
            builder.addFormDataPart("file"+i, f.getName(),
                    RequestBody.create(MediaType.parse("image/*"), f));
        }
        return builder.build();
    }

    /**
     * 上传请求封装 多文件
     * @param filePaths 图片文件路径
     * @return MultipartBody
     */
    public static MultipartBody fileParam2(List<String> filePaths) {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < filePaths.size(); i++) {
            // Paths become File objects without any existence check; each file's content is read
            // only when the request body is written.
            files.add(new File(filePaths.get(i)));
        }
        return fileParam(files);
    }

    /**
     * 同步上报连接日志
     */
    public static void logDelay(String deviceNo,String tag,String path) {
        // Builds its own client instead of using the cached logApi, then blocks on execute() until
        // a reply or a timeout; any exception is discarded, so the caller learns nothing of the
        // outcome.
        LogApi api =new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                        .client(createHttpClient())
                        .baseUrl("http://stat.service.example:1024/")
                        .build().create(LogApi.class);

        try {
            // opType and action are fixed here, so only deviceNo, tag and path vary between
            // reports.
            String opType="app";
            String action="connect";
            api.log(deviceNo, tag, path, opType, action).execute();
        } catch (Exception e1) {

        }
    }

    /**
     * Same shape as the single-file fileParam, but the part is declared as text/plain.
     */
    public static MultipartBody txtFile(File file){
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("text/plain"), file))
                .build();
    }

    /**
     * 上传用户头像
     */
    public static MultipartBody uploadUserImg(String uname, File file){
        // The map exists only to produce the signature: auth is the MD5 of SignUtil.sign over
        // uname alone, so the avatar file is not covered by it.
        Map<String, String> params = new HashMap<>();
        params.put("uname", uname);
        // uname is sent as its own part next to auth, so the server receives the same field the
        // signature was computed from.
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uname", uname)
                .addFormDataPart("auth", StringCodec.md5(SignUtil.sign(params)))
                .addFormDataPart("avatar", file.getName(),
                        RequestBody.create(MediaType.parse("image/*"), file))
                .build();
    }
}
