/*
 * Asks the server whether a newer build exists and hands the answer to the com.dou361.update
 * library. checkUpdate puts the current version code into a map, passes it with the channel and
 * package name through ParamSigner, and appends the resulting query string to the
 * "/client/upgrade" URL. The chained calls receive that URL, a custom dialog layout and two
 * callbacks. The first callback turns a JSON string into the library's result object through
 * parseResponse; the second runs ApkInstaller.install when its flag is true.
 */
package com.velberio.internetbar.upgrade;

import android.content.Context;

import com.dou361.update.UpdateHelper;
import com.velberio.internetbar.R;
import com.velberio.internetbar.app.ApkInstaller;
import com.velberio.internetbar.http.InternetBarApi;
import com.velberio.internetbar.util.AppInfo2;
import com.velberio.internetbar.util.ApkChannel;
import com.velberio.internetbar.util.ParamSigner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpgradeChecker {
    public static void checkUpdate(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("versionCode", String.valueOf(AppInfo2.getVersionCode(context)));
        String channel = ApkChannel.getChannel(context);
        String packageName = context.getPackageName();
        // addCommonParams returns the map used from here on, so the query string is built from its
        // result, not from the original map.
        params = ParamSigner.addCommonParams(params, channel, packageName);

        UpdateHelper.init(context);
        // The URL is the path followed directly by buildQueryString's output, with nothing
        // inserted between them.
        UpdateHelper.getInstance().setCheckUrl(InternetBarApi.buildUrl("/client/upgrade") + ParamSigner.buildQueryString(params)).resetCheckOptions()
                .setDialogLayout(R.layout.custom_update_dialog)
                .setCheckJsonParser(new com.dou361.update.ParseData() {
                    @Override
                    public Object parse(String json) {
                        return parseResponse(json);
                    }

                    public com.dou361.update.bean.Update parseResponse(String json) {
                        com.dou361.update.bean.Update update = new com.dou361.update.bean.Update();

                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // isNull is true both when "data" is absent and when it is JSON null;
                            // in either case an unfilled result object is returned.
                            if (jsonObject.isNull("data")) {
                                return update;
                            }

                            JSONObject data = jsonObject.getJSONObject("data");
                            // Each field is copied only when it is present and non-null, so a
                            // response missing some keys still yields a partly filled object.
                            if (!data.isNull("downloadUrl")) {
                                update.setDownloadUrl(data.getString("downloadUrl"));
                            }

                            if (!data.isNull("versionCode")) {
                                update.setVersionCode(data.getInt("versionCode"));
                            }

                            if (!data.isNull("versionName")) {
                                update.setVersionName(data.getString("versionName"));
                            }

                            if (!data.isNull("updateContent")) {
                                update.setUpdateContent(data.getString("updateContent"));
                            }

                            if (!data.isNull("fileSize")) {
                                update.setFileSize(data.getLong("fileSize"));
                            }

                            if (!data.isNull("md5")) {
                                update.setMd5(data.getString("md5"));
                            }

                            if (!data.isNull("force")) {
                                update.setForce(data.getBoolean("force"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return update;
                    }
                }).setDownloadListener(new com.dou361.update.listener.DownloadListener() {
            @Override
            public void onDownloadResult(boolean isDownload) {
                // The install runs only when the callback reports true; on false nothing happens
                // here.
                if (isDownload) {
                    ApkInstaller.install();
                }
            }
        });
    }
}
