/*
 * Static entry points that forward GET, POST and upload requests, with their parameter map and
 * callback, to the RequestManager singleton.
 */
package com.velberio.internetbar.http;

import okhttp3.MultipartBody;

import java.util.List;
import java.util.Map;

public class HttpHelper {
    private static OkHttpConfig client;

    /**
     * Fetches the OkHttpConfig singleton and stores it in the static field on every call.
     */
    public static OkHttpConfig getClient() {
        client = OkHttpConfig.getInstance();
        return client;
    }

    public static void get(String url, Map<String, String> params, ResponseCallback callback) {
        RequestManager.getInstance().get(url, params, callback);
    }

    public static void upload(String url, Map<String, String> params, List<MultipartBody.Part> parts, ResponseCallback callback) {
        RequestManager.getInstance().upload(url, params, parts, callback);
    }

    /**
     * Returns null until getClient has been called once, because only getClient fills the field.
     */
    protected static OkHttpConfig getCachedClient() {
        return client;
    }

    public static void post(String url, Map<String, String> params, ResponseCallback callback) {
        RequestManager.getInstance().post(url, params, callback);
    }
}
