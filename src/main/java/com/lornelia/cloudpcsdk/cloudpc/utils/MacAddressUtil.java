/*
 * Builds a MAC address string from the device's network interfaces and prefers the one named
 * wlan0. Failing that, it takes the first interface with a non-empty hardware address. When there
 * is no such interface, or the lookup throws, it returns the fixed UNKNOWN text.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备MAC地址
 */
public class MacAddressUtil {
    private static final String UNKNOWN = "02:00:00:00:00:00";

    /** 取wlan0(无则第一个有硬件地址的网卡)的MAC地址，取不到时返回02:00:00:00:00:00 */
    public static String getMacAddress(Context context) {
        try {
            String first = null;
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Joins the bytes as uppercase two-digit hex with colons between them, e.g.
                    // {0x0A, 0xFF} gives "0A:FF"; a negative byte prints as its unsigned value.
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                // wlan0 returns at once, even when another interface came earlier in the list.
                if ("wlan0".equalsIgnoreCase(nif.getName())) {
                    return sb.toString();
                }
                if (first == null) {
                    first = sb.toString();
                }
            }
            return first == null ? UNKNOWN : first;
        } catch (Exception e) {
            return UNKNOWN;
        }
    }
}
