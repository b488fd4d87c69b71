/*
 * Sends the app's requests through ApiService on a Retrofit built over the OkHttp client that
 * HttpHelper configures, and reports every step of a request to its ResponseCallback on the main
 * thread: onStart, then onSuccess (2xx) or onFailure, then onFinish.
 */
package com.velberio.internetbar.http;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * One instance holds the single ApiService. get, post and upload differ only in the service call
 * they build, and all three share enqueue, which fixes the callback order.
 */
public class RequestManager {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile RequestManager instance;
    private final ApiService apiService;
    /**
     * Every callback except onStart is posted through this handler, so ResponseCallback code may
     * touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RequestManager() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(InternetBarApi.buildUrl("/"))
                .client(HttpHelper.getClient().getBuilder().build())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    public static RequestManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner one stops two threads
        // that both saw null from building two instances.
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    public void get(String url, Map<String, String> params, ResponseCallback callback) {
        enqueue(apiService.get(url, params), callback);
    }

    public void post(String url, Map<String, String> params, ResponseCallback callback) {
        enqueue(apiService.post(url, params), callback);
    }

    public void upload(String url, Map<String, String> params, List<MultipartBody.Part> parts, ResponseCallback callback) {
        enqueue(apiService.upload(url, params, parts), callback);
    }

    private void enqueue(final Call<ResponseBody> call, final ResponseCallback callback) {
        // onStart runs synchronously on the caller's thread before the call is queued. Every later
        // callback is posted to the main thread.
        callback.onStart(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-2xx status, or a 2xx with a null body, goes to onFailure as an
                        // HttpException wrapping the response. A 404 therefore arrives as an
                        // HttpException with code 404, and so does a 204 without a body.
                        if (response.isSuccessful() && response.body() != null) {
                            callback.onSuccess(call, response.body());
                        } else {
                            callback.onFailure(call, new HttpException(response));
                        }
                        // onFinish follows either outcome, so it is the place to undo whatever
                        // onStart set up.
                        callback.onFinish(call);
                    }
                });
            }

            @Override
            public void onFailure(final Call<ResponseBody> call, final Throwable t) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Transport failures such as a refused connection or a timeout, and
                        // cancellation, arrive here with the Throwable unchanged.
                        callback.onFailure(call, t);
                        callback.onFinish(call);
                    }
                });
            }
        });
    }
}
