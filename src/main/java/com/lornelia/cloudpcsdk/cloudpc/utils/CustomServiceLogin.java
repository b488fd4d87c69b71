/*
 * Logs an account into the help-desk service. It first calls loginUser with an email built from
 * the account; when the reply carries a nonzero error code, it falls back to createUser with the
 * same parameters. Both paths store the returned user token and id in HelpDeskUser when the reply
 * contains a user. Request failures are only logged and are not retried.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.lornelia.cloudpcsdk.kf5lib.system.b.HelpDeskRequester;
import com.lornelia.cloudpcsdk.kf5lib.system.c.RequestCallback;
import com.lornelia.cloudpcsdk.kf5lib.system.e.HelpDeskPreferences;
import com.lornelia.cloudpcsdk.kf5lib.system.e.HelpDeskUser;
import com.lornelia.cloudpcsdk.kf5lib.system.e.JsonHelper;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * KF5 在线客服 SDK 登录工具类。
 */
public class CustomServiceLogin {

    /**
     * 登录 KF5 在线客服
     *
     * @param account 用户账号
     */
    public static void loginCustomService(final String account) {
        LogUtil.info("BY", "loginCustomService...");
        Map<String, String> params = new ArrayMap<>();
        // The email is the account followed by a suffix from HelpDeskUser. The same map is passed
        // to createUser, so both requests send the same email.
        params.put("email", account + HelpDeskUser.getEmailSuffix());

        HelpDeskRequester.getInstance().loginUser(params, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.info("BY", "kf \u767B\u5F55\u6210\u529F");
                try {
                    JSONObject jsonObject = JsonHelper.parse(result);
                    int error = JsonHelper.getInt(jsonObject, "error");
                    // When the error code is 0, the token and id are stored only if the data
                    // object contains a user.
                    if (0 == error) {
                        JSONObject data = JsonHelper.getObject(jsonObject, "data");
                        JSONObject userJson = JsonHelper.getObject(data, "user");
                        if (userJson != null) {
                            // getString and getInt run before either setter, so if either field is
                            // absent the JSONException skips both setters and no partial user is
                            // stored.
                            String ticketKey = userJson.getString("userToken");
                            int userId = userJson.getInt("id");
                            HelpDeskUser.setUserToken(ticketKey);
                            HelpDeskUser.setUserId(userId);
                            // Logs the preference stored under "kf5_ticket_" plus the user id that
                            // was just set.
                            LogUtil.info("BY", HelpDeskPreferences.getString("kf5_ticket_" + HelpDeskUser.getUserId()));
                        }
                    } else {
                        String message = JsonHelper.getString(jsonObject, "message");
                        if (!TextUtils.isEmpty(message)) {
                            LogUtil.info("BY", "kf \u767B\u5F55\u5931\u8D25\uFF1A" + message);
                        }
                        // Any nonzero error code leads to account creation with the same email;
                        // the login is not tried again.
                        loginKf5User(params);
                    }
                } catch (JSONException e) {
                    LogUtil.error("BY", "kf login e = " + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // A failed request ends the flow here, without the createUser fallback.
                LogUtil.debug("BY", "kf \u767B\u5F55\u5931\u8D25" + errorMessage);
            }
        });
    }

    /**
     * Creates the help-desk user. A reply with error code 0 and a user stores the token and id
     * just as the login path does; any other reply is only logged.
     */
    private static void loginKf5User(Map<String, String> params) {
        HelpDeskRequester.getInstance().createUser(params, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.debug("BY", "kf5  \u6D4B\u8BD5 \u767B\u5F55\u6210\u529F");
                try {
                    JSONObject jsonObject = JsonHelper.parse(result);
                    int error = JsonHelper.getInt(jsonObject, "error");
                    if (0 == error) {
                        JSONObject data = JsonHelper.getObject(jsonObject, "data");
                        JSONObject userJson = JsonHelper.getObject(data, "user");
                        if (userJson != null) {
                            String ticketKey = userJson.getString("userToken");
                            int userId = userJson.getInt("id");
                            HelpDeskUser.setUserToken(ticketKey);
                            HelpDeskUser.setUserId(userId);
                        }
                    } else {
                        // getString throws JSONException when the reply has no message; the catch
                        // below logs it.
                        LogUtil.info("BY", "kf5 \u6D4B\u8BD5 msg = " + jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtil.error("BY", "kf5 loginUser e = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                LogUtil.debug("BY", "kft \u6D4B\u8BD5 \u767B\u5F55\u5931\u8D25" + errorMessage);
            }
        });
    }
}
