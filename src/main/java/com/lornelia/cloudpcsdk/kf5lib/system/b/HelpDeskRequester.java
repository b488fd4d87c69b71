/*
 * Requests to the help-desk platform (URLs from com.ixveLor.endpoints.ApiUrls for the platform host in
 * HelpDeskUser.getPlatformUrl()).
 * Answers are handed to the RequestCallback on the main thread: onSuccess(body) for an answer with status 200,
 * onFailure(error) otherwise.
 */
package com.lornelia.cloudpcsdk.kf5lib.system.b;

import android.os.Handler;
import android.os.Looper;

import com.ixveLor.endpoints.ApiUrls;
import com.lornelia.cloudpcsdk.kf5lib.system.c.RequestCallback;
import com.lornelia.cloudpcsdk.kf5lib.system.e.HelpDeskUser;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One shared instance, so every request goes through the same OkHttpClient and its connection
 * pool.
 */
public class HelpDeskRequester {

    private static final HelpDeskRequester INSTANCE = new HelpDeskRequester();

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so every callback runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static HelpDeskRequester getInstance() {
        return INSTANCE;
    }

    /** Logs in the user with the given email. */
    public void loginUser(Map<String, String> params, RequestCallback callback) {
        // Posts the params as a form to the platform's entry-user address.
        post(ApiUrls.entryUserUrl(HelpDeskUser.getPlatformUrl()), params, callback);
    }

    /** Creates a user with the given email. */
    public void createUser(Map<String, String> params, RequestCallback callback) {
        post(ApiUrls.createUserUrl(HelpDeskUser.getPlatformUrl()), params, callback);
    }

    public void get(String url, RequestCallback callback) {
        send(new Request.Builder().url(url).build(), callback);
    }

    public void post(String url, Map<String, String> params, RequestCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each map entry becomes one form-encoded field.
            body.add(entry.getKey(), entry.getValue());
        }
        send(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    /** Sends a file (multipart part "file") with the given fields. */
    public void upload(String url, Map<String, String> params, String fileName, byte[] file, RequestCallback callback) {
        // Multipart form: each param becomes a text part, followed by the file part.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.addFormDataPart(entry.getKey(), entry.getValue());
        }
        // The file part is named "file", carries fileName, and is typed application/octet-stream.
        body.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), file));
        send(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    private void send(Request request, final RequestCallback callback) {
        // enqueue runs the call on OkHttp's background threads; send returns at once.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null exception message reaches the callback as the text "null".
                        callback.onFailure(String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String body;
                try {
                    // The body is read in full on the background thread before posting, since a
                    // response body can be read only once; a missing body counts as "".
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    // A failed body read closes the response and is reported like a network
                    // failure.
                    response.close();
                    onFailure(call, e);
                    return;
                }
                response.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only exactly 200 succeeds; e.g. 201 or 204 reaches onFailure as "HTTP
                        // 201" or "HTTP 204".
                        if (code == 200) {
                            callback.onSuccess(body);
                        } else {
                            callback.onFailure("HTTP " + code);
                        }
                    }
                });
            }
        });
    }
}
