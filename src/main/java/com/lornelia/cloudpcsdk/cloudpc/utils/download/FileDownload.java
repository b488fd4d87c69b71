/*
 * Downloads one URL into the download directory with OkHttp and reports the outcome to a
 * DownloadListener. create fixes the URL. download builds a new client whose network interceptor
 * swaps the response body for a DownloadResponseBody bound to the listener, then enqueues the
 * request. On a successful response copyFile streams the body to the getSavePath file. Because it
 * reads through the wrapped body, progress reports go out while it copies, followed by Complete or
 * Error.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils.download;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.text.TextUtils;

import com.lornelia.cloudpcsdk.cloudpc.utils.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * 文件下载类
 */
public class FileDownload {

    private String mUrl;

    private OkHttpClient mOkHttpClient;

    private DownloadResponseBody mResponseBody;

    private FileDownload(String url) {
        this.mUrl = url;
    }

    private void copyFile(Response response, DownloadListener listener) {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len;
        FileOutputStream fos = null;
        File file = new File(getSavePath(mUrl));
        if (file.exists()) {
            file.delete();
        }
        try {
            // contentLength is -1 when the server sends no length; that value is then passed as
            // both progress and total in the Complete report.
            long files = response.body().contentLength();
            is = response.body().byteStream();
            File files1 = new File(getSavePath(mUrl));
            fos = new FileOutputStream(files1);
            // Each read pulls from the wrapped body, which is what drives the Downloading progress
            // reports.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            // 下载完成
            if (null != listener) {
                listener.downloadState(files, files, DownloadListener.State_Complete);
            }
        } catch (Exception e) {
            // 下载失败
            if (null != listener) {
                // Any exception during the copy, including failure to open the output file,
                // reports Error with zero progress and total.
                listener.downloadState(0, 0, DownloadListener.State_Error);
            }
        } finally {
            // Both streams are closed whatever happened, and close errors are swallowed, so they
            // cannot turn a finished copy into an Error report.
            try {
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
            } catch (Exception e) {
            }
        }
    }

    public static FileDownload create(String url) {
        return new FileDownload(url);
    }

    /**
     * @return 文件保存路径
     */
    public static String getSavePath(String mUrl) {
        // Example: a URL ending in /files/app.apk yields app.apk. One ending in / yields an empty
        // name, which is replaced by the current millis plus .apk. A null or empty URL returns an
        // empty string.
        String path = "";
        if (null != mUrl && !mUrl.equals("")) {
            String fileName = mUrl.substring(mUrl.lastIndexOf("/") + 1);
            fileName = TextUtils.isEmpty(fileName) ? System.currentTimeMillis() + ".apk" : fileName;
            // The name is appended directly to getDownloadDir's result; no separator is added
            // here.
            path = StoragePaths.getDownloadDir() + fileName;
        }
        return path;
    }

    private void initOkHttp(final DownloadListener listener) {
        // A new client is built on each download call, so the interceptor captures that call's
        // listener. With retry on connection failure off, a dropped connection goes straight to
        // onFailure.
        mOkHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(10000, TimeUnit.SECONDS)
                .writeTimeout(10000, TimeUnit.SECONDS)
                .readTimeout(10000, TimeUnit.SECONDS)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        if (null == response) {
                            return null;
                        }
                        // Swapping the body at the network-interceptor level makes the body that
                        // copyFile later reads the progress-reporting wrapper.
                        mResponseBody = new DownloadResponseBody(response.body(), listener);
                        return response.newBuilder()
                                .body(mResponseBody)
                                .build();
                    }
                }).build();
    }

    public void download(final DownloadListener listener) {
        initOkHttp(listener);

        Request request = new Request.Builder()
                .url(mUrl)
                .build();

        // OkHttp runs enqueue callbacks on its own worker threads, so copyFile and the Complete
        // and Error reports happen off the caller's thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 下载失败
                if (null != listener) {
                    listener.downloadState(0, 0, DownloadListener.State_Error);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A missing response or a non-2xx status reports Error with zeros and leaves the
                // file untouched.
                if (null == response || !response.isSuccessful()) {
                    if (null != listener) {
                        listener.downloadState(0, 0, DownloadListener.State_Error);
                    }
                    return;
                }

                // 调用复制文件方法
                copyFile(response, listener);
            }
        });
    }
}
