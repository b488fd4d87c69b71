/*
 * Downloads an APK named by an UpdateAppBean with OkHttp, writes it to the file AppUpdateHelper
 * picks, then either installs it or posts a notification that installs it on tap. A client binds,
 * gets this instance through DownloadBinder and calls downloadApk with a callback. The OkHttp
 * worker thread reports back by posting codes 0 to 3 (start, error, progress, done) to a
 * main-looper Handler, which drives the callback and the single notification with id 0. After a
 * finished download the file's MD5 is stored under the APK name, so a later call whose file still
 * matches is installed at once with no download.
 */
package com.lornelia.base.service;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lornelia.base.appupdate.AppUpdateHelper;
import com.lornelia.base.db.SPController;
import com.lornelia.base.io.appupdate.UpdateAppBean;
import com.lornelia.base.util.FileHashUtils;
import com.lornelia.gamestream.core.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class DownloadService extends Service {

    /**
     * 当前运行状态
     */
    public static boolean mIsRunning = false;
    /**
     * Set by each downloadApk call; read on the main thread for the notification titles and as the
     * key for the stored MD5.
     */
    private UpdateAppBean updateBean;
    /**
     * Looked up lazily in showStartNotification and set to null in onDestroy and unbindService,
     * which is why the Handler checks it before each use.
     */
    private NotificationManager notificationManager;
    /**
     * Rebuilt by each showStartNotification and then changed in place for progress and completion,
     * so the same notification is updated rather than a new one being created.
     */
    private NotificationCompat.Builder notificationBuilder;
    private DownloadBinder binder = new DownloadBinder();
    /**
     * 上一次下载的进度
     */
    private float lastProgress = 0;

    /**
     * Replaced by each downloadApk call and may be null; every call on it is guarded by a null
     * check.
     */
    private AppUpdateDownloadCallback downloadCallback;

    /**
     * 显示通知栏
     */
    private void showStartNotification() {

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // A fresh builder drops any content intent, progress bar and defaults left from an earlier
        // download.
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle((getApplicationContext().getResources().getString(R.string.dl_download_start)));
        notificationBuilder.setContentText(getApplicationContext().getResources().getString(R.string.dl_download_connecting_server));
        // The ongoing flag stops the user from swiping the notification away while the download
        // runs; setAutoCancel only takes effect once a content intent is added on completion.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setSmallIcon(R.mipmap.dl_ic_download);
        notificationBuilder.setLargeIcon(AppUpdateHelper.drawableToBitmap(AppUpdateHelper.getAppIcon(getApplicationContext())));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setWhen(System.currentTimeMillis());
        // Id 0 is shared by every notification this service posts, so each notify replaces the one
        // shown and cancel(0) removes whichever is current.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * 通知栏显示错误
     *
     * @param status 描述
     */
    private void showErrorNotification(String status) {
        // If no download notification was started, nothing is shown, but the service is still
        // stopped below.
        if (notificationBuilder != null && notificationManager != null) {
            notificationBuilder.setContentTitle("");
            notificationBuilder.setContentText(status);
            Notification notification = notificationBuilder.build();
            // Assigning flags replaces them entirely, which clears the ongoing flag so the error
            // notice can be dismissed.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(0, notification);
        }
        stopDownload();
    }

    /**
     * 停止下载任务服务
     */
    private void stopDownload() {
        // Cleared before stopSelf so the static flag reads false even before onDestroy runs.
        mIsRunning = false;
        stopSelf();
    }

    /**
     * OkHttp runs its callbacks on a worker thread, so results are posted here as message codes
     * and the callback and notification are handled on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (downloadCallback != null) {
                        downloadCallback.onStart();
                    }
                    break;
                // Error: obj carries the message string; the progress notification is removed
                // rather than replaced with the error text.
                case 1:
                    if (notificationManager != null) notificationManager.cancel(0);
                    if (downloadCallback != null) {
                        downloadCallback.onError((String) msg.obj);
                    }
                    stopDownload();
                    break;
                // Progress: obj is the boxed content length and arg1 the whole percent.
                // notificationBuilder is used without a null check, so this expects
                // showStartNotification to have run first, which downloadApk does before
                // enqueueing the request.
                case 2:
                    long length = (long) msg.obj;
                    int progress = msg.arg1;
                    if (downloadCallback != null) {
                        downloadCallback.onProgress(progress, length);
                    }
                    String title = "";
                    if (updateBean != null && !TextUtils.isEmpty(updateBean.getFileName())) {
                        title = String.format(getApplicationContext().getResources().getString(R.string.dl_downloading_format), updateBean.getFileName());
                    } else {
                        title = getApplicationContext().getResources().getString(R.string.dl_downloading);
                    }

                    notificationBuilder.setContentTitle(title);
                    // Renders text such as 42%, and the bar maximum is fixed at 100 to match.
                    notificationBuilder.setContentText(String.format(Locale.CHINESE, "%d%%", progress));
                    notificationBuilder.setProgress(100, progress, false);
                    notificationBuilder.setWhen(System.currentTimeMillis());
                    Notification notification = notificationBuilder.build();
                    if (notificationManager != null) notificationManager.notify(0, notification);
                    break;
                // Completion: obj is the written File. The MD5 record and the install step run
                // only when a callback was given; without one the service just stops.
                case 3:
                    if (downloadCallback != null) {
                        File file = (File) msg.obj;
                        downloadCallback.onCompleted(file);
                        if (file != null) {
                            // Stores the file hash under the APK name so a later downloadApk can
                            // skip the download while the stored file still matches.
                            SPController.getInstance().setStringValue(AppUpdateHelper.getApkName(updateBean), FileHashUtils.getFileMD5(file));
                        }
                        // 判断应用是否在打开状态，实现安装应用
                        try {
                            //取消下载进度通知
                            if (notificationManager != null) notificationManager.cancel(0);
                            //如果应用已在最前显示，则直接安装
                            if (!AppUpdateHelper.isAppOnForeground(getApplicationContext()) && notificationBuilder != null) {
                                //点击通知栏，直接安装下载好的app
                                Intent intent = AppUpdateHelper.getInstallAppIntent(DownloadService.this, file);
                                // FLAG_UPDATE_CURRENT reuses the pending intent for request code 0
                                // and updates it with the newest install intent.
                                PendingIntent contentIntent = PendingIntent.getActivity(DownloadService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                notificationBuilder.setContentIntent(contentIntent);
                                String fileName = "";
                                if (updateBean != null && !TextUtils.isEmpty(updateBean.getFileName())) {
                                    fileName = updateBean.getFileName();
                                } else {
                                    fileName = getApplicationContext().getResources().getString(R.string.dl_download_completed_title_default);
                                }
                                notificationBuilder.setContentTitle(fileName);
                                notificationBuilder.setContentText(getApplication().getResources().getString(R.string.dl_download_completed_install));
                                notificationBuilder.setProgress(0, 0, false);
                                // -1 is Notification.DEFAULT_ALL, so the completion notice uses
                                // the default sound, vibration and lights.
                                notificationBuilder.setDefaults(-1);
                                Notification notification1 = notificationBuilder.build();
                                notification1.flags = Notification.FLAG_AUTO_CANCEL;
                                if (notificationManager != null) notificationManager.notify(0, notification1);
                            } else {
                                // 如果在前台则安装应用
                                AppUpdateHelper.installApp(DownloadService.this, file);
                            }
                        } catch (Exception e) {
                            // Any failure while installing or posting becomes an error
                            // notification with 3 appended to the text; that call also stops the
                            // service, which stopDownload below then repeats.
                            showErrorNotification(getApplicationContext().getResources().getString(R.string.dl_download_error) + "3");
                        }
                    }
                    stopDownload();
                    break;
            }
        }
    };

    /**
     * 下载apk
     *
     * @param updateAppBean      bean
     * @param downloadCallback 下载回调
     */
    public void downloadApk(final UpdateAppBean updateAppBean, final AppUpdateDownloadCallback downloadCallback) {
        // Set before any check, so the flag is true even on the missing-URL and cached-file paths,
        // which both end by stopping the service.
        mIsRunning = true;
        this.downloadCallback = downloadCallback;
        this.updateBean = updateAppBean;
        // A missing URL is reported to the callback, then showErrorNotification runs, which only
        // updates a notification that already exists and always stops the service.
        if (TextUtils.isEmpty(updateAppBean.getApkFileUrl())) {
            if (this.downloadCallback != null) {
                this.downloadCallback.onError(getApplicationContext().getResources().getString(R.string.dl_download_address_error));
            }
            showErrorNotification(getApplicationContext().getResources().getString(R.string.dl_download_address_error));
        } else {
            final File apkFile = AppUpdateHelper.getAppFile(updateAppBean);

            // If the target file has an MD5 equal to the one saved after an earlier complete
            // download, it is installed and reported complete with no network call. An empty hash
            // never counts as a match.
            if (!TextUtils.isEmpty(FileHashUtils.getFileMD5(apkFile)) && FileHashUtils.getFileMD5(apkFile).equals(SPController.getInstance().getString(AppUpdateHelper.getApkName(updateAppBean), ""))) {
                AppUpdateHelper.installApp(getApplicationContext(), apkFile);
                if (this.downloadCallback != null) {
                    this.downloadCallback.onCompleted(apkFile);
                }
                stopDownload();
            } else {
                showStartNotification();
                // Code 0 makes the Handler call onStart on the main thread.
                handler.sendEmptyMessage(0);
                Request request = new Request.Builder().url(updateAppBean.getApkFileUrl()).build();

                OkHttpClient okHttpClient = new OkHttpClient();
                // enqueue returns at once; the outcome arrives in one of the two methods below on
                // an OkHttp thread.
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Message message = Message.obtain();
                        message.what = 1;
                        // The exception message becomes the onError text and can be null.
                        message.obj = e.getMessage();
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        InputStream is = null;
                        byte[] buf = new byte[1024];
                        int len = 0;
                        FileOutputStream fos = null;
                        try {
                            // A non-success status or a missing body is treated as a failed
                            // download.
                            if (!response.isSuccessful() || response.body() == null) {
                                Message message = Message.obtain();
                                message.what = 1;
                                message.obj = getApplicationContext().getResources().getString(R.string.dl_download_error);
                                handler.sendMessage(message);
                            } else {
                                is = response.body().byteStream();
                                long total = response.body().contentLength();
                                File file = AppUpdateHelper.getAppFile(updateAppBean);
                                // An existing file is deleted and recreated before writing, so the
                                // new bytes start in an empty file.
                                if (file.exists()) {
                                    file.delete();
                                    file.createNewFile();
                                }
                                fos = new FileOutputStream(file);
                                long sum = 0;
                                while ((len = is.read(buf)) != -1) {
                                    fos.write(buf, 0, len);
                                    sum += len;
                                    // Whole-percent progress: for example 512000 of 1024000 bytes
                                    // gives 0.5 * 100 = 50. A message is sent only when this value
                                    // changes, so the message count follows percent steps rather
                                    // than each 1024-byte read.
                                    int progress = (int) (sum * 1.0f / total * 100);
                                    if (lastProgress != progress) {
                                        Message message = Message.obtain();
                                        message.what = 2;
                                        message.obj = total;
                                        message.arg1 = progress;
                                        handler.sendMessage(message);
                                        // lastProgress is an instance field, so its value carries
                                        // over between downloads run on the same service instance.
                                        lastProgress = progress;
                                    }
                                }
                                fos.flush();
                                Message message = Message.obtain();
                                message.what = 3;
                                message.obj = file.getAbsoluteFile();
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            // Any I/O or file error during the copy reports the generic download
                            // error through code 1.
                            e.printStackTrace();
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = getApplicationContext().getResources().getString(R.string.dl_download_error);
                            handler.sendMessage(message);
                        } finally {
                            // Both streams are closed here on every path; a failure to close shows
                            // the error notification directly from this worker thread and stops
                            // the service.
                            try {
                                if (is != null) is.close();
                                if (fos != null) fos.close();
                            } catch (Exception e) {
                                showErrorNotification(getApplicationContext().getResources().getString(R.string.dl_download_error));
                            }
                        }
                    }
                });
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Clearing the manager and the static flag here covers a service stopped by the system
        // rather than through stopDownload.
        notificationManager = null;
        mIsRunning = false;
        super.onDestroy();
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        // Runs after the connection is unbound, removing notification 0 and dropping both
        // notification objects; notificationManager is used unchecked, so this expects a download
        // notification to have been started.
        notificationManager.cancel(0);
        notificationManager = null;
        notificationBuilder = null;
    }

    /**
     * 下载进度及状态回调
     */
    public interface AppUpdateDownloadCallback {
        // 开始下载
        void onStart();

        // 进度
        void onProgress(float progress, long total);

        // 总大小
        void setMax(long total);

        /**
         * 下载完成
         *
         * @param file 下载完成的新包路径
         */
        boolean onCompleted(File file);

        // 下载错误
        void onError(String msg);
    }

    /**
     * Local binder: a bound client in the same process calls getService to reach this instance and
     * call downloadApk directly.
     */
    public class DownloadBinder extends Binder {

        public DownloadService getService() {
            return DownloadService.this;
        }
    }
}
