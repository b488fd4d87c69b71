/*
 * Hooks for one request's lifecycle: onStart and onFinish do nothing unless overridden, while
 * success and failure must be handled.
 */
package com.velberio.internetbar.http;

import okhttp3.ResponseBody;

import retrofit2.Call;

public abstract class ResponseCallback {
    public void onStart(Call<ResponseBody> call) {

    }

    public abstract void onSuccess(Call<ResponseBody> call, ResponseBody response);

    public abstract void onFailure(Call<ResponseBody> call, Throwable t);

    public void onFinish(Call<ResponseBody> call) {

    }
}
