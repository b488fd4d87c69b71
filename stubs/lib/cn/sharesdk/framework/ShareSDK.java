/*
 * Stand-in for ShareSDK's entry class (sign-in service, not rebuilt): one Platform per name, and the
 * developer info given per platform is kept.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();
    private static final Map<String, HashMap<String, Object>> DEV_INFO = new HashMap<>();

    public static synchronized void setPlatformDevInfo(String name, HashMap<String, Object> info) {
        DEV_INFO.put(name, info);
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = QQ.NAME.equals(name) ? new QQ() : Wechat.NAME.equals(name) ? new Wechat() : null;
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}
