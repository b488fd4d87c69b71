/*
 * Holds two global boolean switches, both off until code sets them.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils;

/** SDK 全局开关
 */
public class SdkFlags {
    public static boolean isEnabled = false;
    public static boolean isVerbose = false;
}
