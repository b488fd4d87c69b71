package com.lornelia.cloudpcsdk.cloudpc.utils.download;

import a.aa;
import a.ac;
import a.e;
import a.f;
import a.u;
import a.x;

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

    private x mOkHttpClient;

    private DownloadResponseBody mResponseBody;

    private FileDownload(String url) {
        this.mUrl = url;
    }

    private void copyFile(ac response, DownloadListener listener) {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len;
        FileOutputStream fos = null;
        File file = new File(getSavePath(mUrl));
        if (file.exists()) {
            file.delete();
        }
        try {
            long files = response.h().contentLength();
            is = response.h().byteStream();
            File files1 = new File(getSavePath(mUrl));
            fos = new FileOutputStream(files1);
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
                listener.downloadState(0, 0, DownloadListener.State_Error);
            }
        } finally {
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
        String path = "";
        if (null != mUrl && !mUrl.equals("")) {
            String fileName = mUrl.substring(mUrl.lastIndexOf("/") + 1);
            fileName = TextUtils.isEmpty(fileName) ? System.currentTimeMillis() + ".apk" : fileName;
            path = StoragePaths.getDownloadDir() + fileName;
        }
        return path;
    }

    private void initOkHttp(final DownloadListener listener) {
        mOkHttpClient = new x.a_2()
                .a(false)
                .a(10000, TimeUnit.SECONDS)
                .c(10000, TimeUnit.SECONDS)
                .b(10000, TimeUnit.SECONDS)
                .b(new u() {
                    @Override
                    public ac intercept(u.a_2 chain) throws IOException {
                        ac response = chain.a(chain.a());
                        if (null == response) {
                            return null;
                        }
                        mResponseBody = new DownloadResponseBody(response.h(), listener);
                        return response.i()
                                .a(mResponseBody)
                                .a();
                    }
                }).a();
    }

    public void download(final DownloadListener listener) {
        initOkHttp(listener);

        aa request = new aa.a_2()
                .a(mUrl)
                .a();

        mOkHttpClient.a(request).a(new f() {
            @Override
            public void onFailure(e call, IOException e) {
                // 下载失败
                if (null != listener) {
                    listener.downloadState(0, 0, DownloadListener.State_Error);
                }
            }

            @Override
            public void onResponse(e call, ac response) throws IOException {
                if (null == response) {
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
