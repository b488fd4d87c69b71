/*
 * Static store for user settings backed by CloudPcCache: setters update the static field and
 * persist it, and getters reload from the cache while the field still holds its default.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UserSettings {
    private static String phone;
    private static List<String> ipList = new ArrayList<>();
    private static String vip = "0";
    private static String userType = "visitor";
    private static String pushTag;
    private static boolean autoSelectIdc = true;
    /**
     * Reads the cache only while vip is "0", so once another value is loaded or set it is not read
     * again.
     */
    public static String getVip() {
        if("0".equals(vip))
        {
            String vip1 = CloudPcCache.getString("UserVIP_Key");
            if(vip1 != null)
                vip = vip1;

        }
        return vip;
    }

    public static void setVip(String vip) {
        UserSettings.vip = vip;
        CloudPcCache.putString("UserVIP_Key",vip);
    }
    public static void setAutoSelectIdc(boolean autoSelectIdc)
    {
        UserSettings.autoSelectIdc = autoSelectIdc;
        // Stored as "2" for on and "1" for off, as isAutoSelectIdc expects.
        CloudPcCache.putString("IsAutoSelectIdc_Key",autoSelectIdc ? "2" : "1");
    }

    public static String getUserType() {
        if("visitor".equals(userType))
        {
            String vip1 = CloudPcCache.getString("UserType_Key");
            if(vip1 != null)
                userType = vip1;
        }
        return userType;
    }

    public static void setPushTag(String tag)
    {
        pushTag = tag;
        CloudPcCache.putString("PushTag_Key",pushTag);
    }

    /**
     * Only "visitor" and "member" are accepted; anything else is ignored.
     */
    public static void setUserType(String userType) {
        if(!"visitor".equals(userType) && !"member".equals(userType))
            return;
        UserSettings.userType = userType;
        CloudPcCache.putString("UserType_Key",userType);
    }

    /**
     * While the field is true the cache is re-read, where empty or "2" means on; once off it stays
     * off in memory until setAutoSelectIdc(true).
     */
    public static boolean isAutoSelectIdc() {
        if(autoSelectIdc) {
            String temp = CloudPcCache.getString("IsAutoSelectIdc_Key");
            autoSelectIdc = TextUtils.isEmpty(temp) || temp.equals("2");
        }
        return autoSelectIdc;
    }

    public static void setPhone(String phone) {
        // Only strings of exactly 11 characters are stored; null and any other length are ignored.
        if(phone == null || phone.length() != 11)
            return;
        UserSettings.phone = phone;
        CloudPcCache.putString("UserPhone_Key",phone);
    }

}
