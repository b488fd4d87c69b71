/*
 * Downloads one image URL on the AsyncTask worker thread and copies it into the public
 * DCIM/DLPicture folder under a dated PNG name. It then asks the media scanner to index the copy,
 * with this task as the scan listener. Any failure is reported to DownloadCallback straight from
 * the worker thread. Success is reported only when onScanCompleted delivers a path and URI.
 */
package com.lornelia.gamestream.core.picture;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.lornelia.gamestream.core.utils.CommonUtils;
import com.lornelia.gamestream.core.utils.GSLog;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

public class DownloadPicTask extends AsyncTask<String, Void, Boolean> implements MediaScannerConnection.OnScanCompletedListener {
    /**
     * Held weakly so the task does not keep a Context alive. If the reference has been cleared
     * before the download, the task reports failure.
     */
    private WeakReference<Context> contextRef;//上下文
    private DownloadCallback callback;

    public DownloadPicTask(Context context, DownloadCallback callback) {
        contextRef = new WeakReference<>(context);
        this.callback = callback;
    }

    /**
     * 根据URL下载图片
     */
    protected Boolean downloadPicture(String... urls) {
        // 获取手机相册文件夹地址
        File fileCreate = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "DLPicture");

        if (!fileCreate.exists()) {
            boolean isSuc = fileCreate.mkdirs();
            GSLog.info("isSuc: " + isSuc);
        }
        // 下载图片
        String picUrl = urls[0];
        // 返回结果
        Boolean result = null;
        // Only urls[0] is read, so at least one URL must be passed.
        File file = null;
        Context context = contextRef.get();
        // file stays null when the context is gone or Glide's get() throws, and both cases take
        // the failure branch. Because file is non-null only when the context was live, scanFile
        // later always receives a live context.
        if (context != null) {
            try {
                // 以原始尺寸下载
                file = (File) Glide.with(context)
                        .load(picUrl)
                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        if (file == null) {
            if (callback != null) {
                callback.onDownload(false,null,null);
            }
            result = false;
        } else {
            // 保存图片到手机
            File fileSave = new File(fileCreate, "DLPicture_" + CommonUtils.getDate() + ".png");
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                // 通过io流的方式复制保存图片
                fileInputStream = new FileInputStream(file.getAbsolutePath());
                int len = 0;
                // The copy runs in 1024-byte chunks. A 2500-byte file is read as 1024, 1024 and
                // 452 bytes, then read returns -1 and the loop ends.
                byte[] bytes = new byte[1024];
                fileOutputStream = new FileOutputStream(fileSave
                        .getAbsolutePath());
                while ((len = fileInputStream.read(bytes)) != -1) {
                    fileOutputStream.write(bytes, 0, len);
                }
                fileOutputStream.close();
                fileInputStream.close();
            } catch (Exception e) {
                // Closes whichever streams were opened, reports failure and returns false without
                // scanning.
                closeQuietly(fileOutputStream);
                closeQuietly(fileInputStream);
                if (callback != null) {
                    callback.onDownload(false,null,null);
                }
                return false;
            }
            // 扫描手机
            MediaScannerConnection.scanFile(context, new String[]{fileSave.toString()}, null, this);
            // true here means only that the copy finished and a scan was requested. The final
            // outcome comes from onScanCompleted.
            result = true;
        }
        return result;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        return downloadPicture(strings);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // An empty path or a null URI counts as failure. Every failure report in this class passes
        // a null path and URI.
        if(callback!=null) {
            if (TextUtils.isEmpty(path) || uri == null) {
                callback.onDownload(false, null, null);
            } else {
                callback.onDownload(true,path, uri);
            }
        }
    }

    /**
     * Swallows IOException so that cleanup cannot throw during failure handling.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public interface DownloadCallback {
        //图片下载完成，参数0: 是否成功 参数1: 保存后的图片地址  参数2: 图片URI
        void onDownload(boolean isSuccess, String imagePath, Uri Uri);
    }
}
