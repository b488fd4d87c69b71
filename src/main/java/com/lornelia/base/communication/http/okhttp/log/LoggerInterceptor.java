/*
 * Logs every outgoing request with its headers before passing it down the chain. An I/O failure is
 * logged and rethrown. When showResponse is set, the status, message and at most 64 KiB of the
 * body are logged too.
 */
package com.lornelia.base.communication.http.okhttp.log;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Logs each request and, when asked to, the response status and body.
 */
public class LoggerInterceptor implements Interceptor {

    private static final long MAX_BODY_LOG = 64 * 1024;

    private final String tag;
    private final boolean showResponse;

    public LoggerInterceptor(String tag, boolean showResponse) {
        this.tag = tag;
        this.showResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(tag, "--> " + request.method() + " " + request.url() + "\n" + request.headers());
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(tag, "<-- HTTP FAILED: " + e);
            throw e;
        }
        if (showResponse) {
            // peekBody copies at most MAX_BODY_LOG bytes into a separate body, so the response
            // returned below can still be read in full by the caller.
            ResponseBody body = response.peekBody(MAX_BODY_LOG);
            Log.d(tag, "<-- " + response.code() + " " + response.message() + " " + request.url()
                    + "\n" + body.string());
        }
        return response;
    }
}
