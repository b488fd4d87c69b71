/*
 * Stand-in for ShareSDK's PlatformDb (sign-in service, not rebuilt): the signed-in platform user id.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    String userId;

    public String getUserId() {
        return userId;
    }
}
