/*
 * Stand-in for ShareSDK's "QQ client not installed" error (sign-in service, not rebuilt).
 */
package cn.sharesdk.tencent.qq;

public class TencentSSOClientNotInstalledException extends Exception {
}
