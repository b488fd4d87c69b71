/*
 * Stand-in for the dou361 update library's entry class (no registry serves it), under the library's
 * names. UpdateHelper.init(context) initialises it, getInstance() is the one instance, configured by
 * chained calls: setCheckUrl, resetCheckOptions (per-check defaults), setDialogLayout,
 * setCheckJsonParser (ParseData), setDownloadListener (listener.DownloadListener), setUpdateType
 * (type.UpdateType), setCheckListener (listener.CheckListener). check(activity) runs a
 * check: it fetches the URL, parses the answer with the caller's parser and, when the answer offers
 * a newer version code than the installed one, shows the caller's dialog layout (its views named
 * update_title, update_content, update_confirm and update_cancel are filled / wired). Confirming
 * downloads the APK through the app's DownloadService and hands the file on to the download listener.
 */
package com.dou361.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dou361.update.listener.CheckListener;
import com.dou361.update.listener.DownloadListener;
import com.dou361.update.type.UpdateType;
import com.lornelia.base.io.appupdate.UpdateAppBean;
import com.lornelia.base.service.DownloadService;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateHelper {
    private static UpdateHelper instance;
    private static Context appContext;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String checkUrl;
    private int dialogLayout;
    private ParseData parser;
    private DownloadListener downloadListener;
    private UpdateType type = UpdateType.autoupdate;
    private CheckListener checkListener;
    private volatile File downloadedFile;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized UpdateHelper getInstance() {
        if (instance == null) {
            instance = new UpdateHelper();
        }
        return instance;
    }

    public UpdateHelper setCheckUrl(String url) {
        checkUrl = url;
        return this;
    }

    /** Resets the per-check options (type autoupdate, no check listener). */
    public UpdateHelper resetCheckOptions() {
        type = UpdateType.autoupdate;
        checkListener = null;
        return this;
    }

    public UpdateHelper setDialogLayout(int layoutId) {
        dialogLayout = layoutId;
        return this;
    }

    public UpdateHelper setCheckJsonParser(ParseData parser) {
        this.parser = parser;
        return this;
    }

    public UpdateHelper setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
        return this;
    }

    public UpdateHelper setUpdateType(UpdateType type) {
        this.type = type;
        return this;
    }

    public UpdateHelper setCheckListener(CheckListener listener) {
        checkListener = listener;
        return this;
    }

    /** The APK the last download handed on, or null. */
    public File getDownloadedFile() {
        return downloadedFile;
    }

    /** Runs one check with the options set so far, then resets the per-check options. */
    public void check(final Activity activity) {
        final boolean report = type == UpdateType.checkupdate;
        final CheckListener listener = checkListener;
        resetCheckOptions();
        final String url = checkUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS).build();
                    try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                        if (!response.isSuccessful()) {
                            fail(listener, report, response.code(), response.message());
                            return;
                        }
                        Object parsed = parser.parse(response.body().string());
                        if (!(parsed instanceof com.dou361.update.bean.Update)) {
                            fail(listener, report, -2, "unreadable answer");
                            return;
                        }
                        answer(activity, (com.dou361.update.bean.Update) parsed, listener, report);
                    }
                } catch (IOException | RuntimeException e) {
                    fail(listener, report, -1, String.valueOf(e.getMessage()));
                }
            }
        }, "update-check").start();
    }

    private void fail(final CheckListener listener, boolean report, final int code, final String message) {
        if (!report || listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onCheckError(code, message);
            }
        });
    }

    private void answer(final Activity activity, final com.dou361.update.bean.Update update,
                        final CheckListener listener, final boolean report) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                if (!TextUtils.isEmpty(update.getDownloadUrl()) && update.getVersionCode() > installedVersion(activity)) {
                    showDialog(activity, update);
                } else if (report && listener != null) {
                    listener.noUpdate();
                }
            }
        });
    }

    private static int installedVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void showDialog(final Activity activity, final com.dou361.update.bean.Update update) {
        View view = LayoutInflater.from(activity).inflate(dialogLayout, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(!update.isForce()).create();
        setText(view, "update_title", update.getVersionName());
        setText(view, "update_content", update.getUpdateContent());
        View confirm = find(view, "update_confirm");
        View cancel = find(view, "update_cancel");
        if (confirm != null) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    download(activity.getApplicationContext(), update);
                }
            });
        }
        if (cancel != null) {
            cancel.setVisibility(update.isForce() ? View.GONE : View.VISIBLE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (downloadListener != null) {
                        downloadListener.onDownloadResult(false);
                    }
                }
            });
        }
        dialog.show();
    }

    private static View find(View root, String name) {
        Context context = root.getContext();
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }

    private static void setText(View root, String name, String text) {
        View view = find(root, name);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    private void download(final Context context, com.dou361.update.bean.Update update) {
        final UpdateAppBean bean = new UpdateAppBean();
        bean.setApkFileUrl(update.getDownloadUrl());
        bean.setNewVesion(update.getVersionName());
        bean.setNewMd5(update.getMd5());
        bean.setUpdateLog(update.getUpdateContent());
        bean.setTargetSize(String.valueOf(update.getFileSize()));
        bean.setForceUpdate((byte) (update.isForce() ? 1 : 0));
        bean.setFileName(context.getPackageName() + ".apk");
        bean.setTargetPath(new File(context.getFilesDir(), "update").getAbsolutePath());
        final Context ctx = appContext != null ? appContext : context;
        ctx.bindService(new Intent(ctx, DownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                final ServiceConnection connection = this;
                ((DownloadService.DownloadBinder) binder).getService().downloadApk(bean, new DownloadService.AppUpdateDownloadCallback() {
                    // The progress callbacks are empty, so no download progress is shown anywhere,
                    // whereas the library shows the progress of its own downloads.
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(float progress, long total) {
                    }

                    @Override
                    public void setMax(long total) {
                    }

                    @Override
                    public boolean onCompleted(File file) {
                        // The file is only recorded and reported to the download listener; nothing
                        // here installs it, whereas the library goes on to install the APK it has
                        // downloaded.
                        downloadedFile = file;
                        ctx.unbindService(connection);
                        if (downloadListener != null) {
                            downloadListener.onDownloadResult(true);
                        }
                        return true;
                    }

                    @Override
                    public void onError(String msg) {
                        ctx.unbindService(connection);
                        if (downloadListener != null) {
                            downloadListener.onDownloadResult(false);
                        }
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
