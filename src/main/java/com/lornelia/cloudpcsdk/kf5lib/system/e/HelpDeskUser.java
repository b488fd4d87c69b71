/*
 * The help-desk user of this app: the platform host (setting kf5_platform_url), the email suffix that makes an
 * account's help-desk email, and the token and id the platform gave at login (saved through HelpDeskPreferences; the
 * token is also kept as the ticket of the user id, "kf5_ticket_<id>").
 */
package com.lornelia.cloudpcsdk.kf5lib.system.e;

public class HelpDeskUser {

    private static String platformUrl;

    public static void setPlatformUrl(String url) {
        platformUrl = url;
    }

    /** The platform host the help desk's URLs are built for. */
    public static String getPlatformUrl() {
        return platformUrl;
    }

    /** Suffix appended to an account to give its help-desk email. */
    public static String getEmailSuffix() {
        return "@" + platformUrl;
    }

    public static void setUserToken(String token) {
        HelpDeskPreferences.putString("kf5_user_token", token);
    }

    /** The user token from the last login, or "". */
    public static String getUserToken() {
        return HelpDeskPreferences.getString("kf5_user_token");
    }

    public static void setUserId(int id) {
        HelpDeskPreferences.putString("kf5_user_id", String.valueOf(id));
        HelpDeskPreferences.putString("kf5_ticket_" + id, getUserToken());
    }

    /** The user id from the last login, or 0. */
    public static int getUserId() {
        String id = HelpDeskPreferences.getString("kf5_user_id");
        return id.isEmpty() ? 0 : Integer.parseInt(id);
    }
}
