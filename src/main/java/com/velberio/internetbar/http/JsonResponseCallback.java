/*
 * Turns a raw response body into an object of the subclass's type argument with Gson, passes it to
 * handleData, and drives the screen's loading dialog and error display. The screen is held only
 * weakly, so every hook first checks that it still exists and silently does nothing once it has
 * been collected.
 */
package com.velberio.internetbar.http;

import okhttp3.ResponseBody;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;

public abstract class JsonResponseCallback<T> extends ResponseCallback {
    private WeakReference<RequestView> viewRef;

    public JsonResponseCallback(RequestView view) {
        viewRef = new WeakReference<>(view);
    }

    /**
     * Reads the type argument from the anonymous subclass's declared superclass. For new
     * JsonResponseCallback<ResponseItem<Home>>(view){}, params holds just ResponseItem<Home>,
     * which Gson then uses as the target type.
     */
    private static <T> Type getGenericType(T t) {
        Type genType = t.getClass().getGenericSuperclass();
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        // 获取T类型

        Type type = params[0];
        if (params.length > 1) {
            if (!(type instanceof ParameterizedType)) {
                throw new IllegalStateException("did not fill in the generic parameters");
            }

            Type[] p2 = ((ParameterizedType) type).getActualTypeArguments();
            type = p2[0];
        }

        return type;
    }

    private boolean isViewDetached() {
        return viewRef == null || viewRef.get() == null;
    }

    protected abstract void handleData(T entity, RequestView view);

    @Override
    public void onStart(Call<ResponseBody> call) {
        if (!isViewDetached()) {
            viewRef.get().showLoading();
        }
    }

    @Override
    public void onSuccess(Call<ResponseBody> call, ResponseBody response) {
        if (isViewDetached()) {
            return;
        }

        // Read failures, parse errors and exceptions thrown by handleData, including a failed cast
        // to the screen type, all go to onFailure.
        try {
            String responseString = response.string();

            Gson gson = new Gson();
            T entity = gson.fromJson(responseString, getGenericType(this));
            handleData(entity, viewRef.get());
        } catch (Exception e) {
            onFailure(call, e);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (!isViewDetached()) {
            viewRef.get().onError(t);
        }
    }

    @Override
    public void onFinish(Call<ResponseBody> call) {
        super.onFinish(call);
        if (!isViewDetached()) {
            viewRef.get().hideLoading();
        }
    }
}
