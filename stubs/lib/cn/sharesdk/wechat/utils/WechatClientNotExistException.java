/*
 * Stand-in for ShareSDK's "WeChat client not installed" error (sign-in service, not rebuilt).
 */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
