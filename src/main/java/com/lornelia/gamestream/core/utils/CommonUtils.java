/*
 * Static helpers for dp/sp/px conversion, number and duration formatting, device and network
 * details, and a root check that runs shell commands through exec. The only shared state is a
 * DecimalFormat and a SimpleDateFormat. The date format is used only inside the synchronized
 * getDate, because SimpleDateFormat is not thread-safe.
 */
package com.lornelia.gamestream.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.lornelia.gamestream.core.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class CommonUtils {
     private static final String TAG = "CommonUtils";
     private static DecimalFormat mShowFloatFormat = new DecimalFormat("0.00");
     private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.US);

    public static String byteBufferToString(byte[] buffer) {
        // Decodes with the platform default charset. trim() then strips any leading or trailing
        // characters up to space, which includes NUL padding.
        return buffer == null ? "" : new String(buffer).trim();
    }

    /**
     * Only the first character changes; a string that already starts in upper case is returned as
     * is.
     */
    private static String capitalize(String s) {
        String first;
        if (TextUtils.isEmpty(s)) {
            return "";
        } else {
            char first1 = s.charAt(0);
            if (Character.isUpperCase(first1)) {
                return s;
            } else {
                first = String.valueOf(Character.toUpperCase(first1));
                return first + s.substring(1);
            }
        }
    }

    /**
     * Multiplies pxValue by density and adds 0.5 to round to nearest, so 10 at density 2.75 gives
     * 28. The int overload truncates instead and gives 27.
     */
    public static int dp2px(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue * scale + 0.5);
    }

    public static int dp2px(Context context, int dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, context.getResources().getDisplayMetrics()));
    }


    /**
     * Output lines are concatenated without separators and stderr is not read. On an exception the
     * error is logged and whatever output was collected so far is returned.
     */
    private static String exec(String[] cmd) {
        StringBuilder builder = new StringBuilder();
        ProcessBuilder mProcessBuilder = new ProcessBuilder(cmd);
        try {
            Process mProcess = mProcessBuilder.start();
            BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
            String line;
            while ((line = mBufferedReader.readLine()) != null) {
                builder.append(line);
            }
            mProcess.getInputStream().close();
            mProcess.destroy();
        } catch (Exception e) {
            Log.e(TAG, "exec e: " + e.getMessage());
        }
        return builder.toString();
    }

	/**
	 * new BigDecimal(float) keeps the exact binary value, so ties are rare. For example, 0.25f is
	 * exact and gives "0.2", while 0.15f is slightly above 0.15 and gives "0.2".
	 */
	public static String floatFormat(float number) {
        BigDecimal bd = new BigDecimal(number);
        bd = bd.setScale(1, BigDecimal.ROUND_HALF_DOWN);
        return bd.toString();
	}



    /**
     * 获取挂起相关时间自定义的时间
     *
     * @param time 分钟数
     * @return 自定义时间
     */
    public static String getCustomTime(Context context, int time) {
        // Zero or negative minutes give "", which leaves the list tip blank.
        if (time <= 0) {
            return "";
        }
        Double minute = (double) time;
        // For 1501 minutes this gives 1 day, then 25.01 - 24 = 1 hour, then 1501 - 60 - 1440 = 1
        // minute. For 90 minutes it gives 0 days, 1 hour and 30 minutes.
        Integer dayTime = (int) (minute / (60 * 24));
        Integer hourTime = (int) (minute / 60 - dayTime * 24);
        Integer minuteTime = (int) (minute - hourTime * 60 - dayTime * 24 * 60);
        String customTime = "";
        // Zero hours or minutes are left out after the leading unit, so 1440 shows only days.
        // Under one hour, the minutes are always shown.
        if (dayTime > 0) {
            //2d2h1m
            customTime = "(" + dayTime
                    + context.getResources().getString(R.string.dl_day)
                    + (hourTime > 0 ? hourTime + context.getResources().getString(R.string.dl_hour) : "")
                    + (minuteTime > 0 ? minuteTime + context.getResources().getString(R.string.dl_minute) : "") + ")";
        } else if (hourTime > 0) {
            customTime = "(" + hourTime
                    + context.getResources().getString(R.string.dl_hour)
                    + (minuteTime > 0 ? minuteTime + context.getResources().getString(R.string.dl_minute) : "") + ")";
        } else {
            //1m
            customTime = "(" + minuteTime + context.getResources().getString(R.string.dl_minute) + ")";
        }
        return customTime;
    }

    /**
     * synchronized because the shared SimpleDateFormat keeps internal state while formatting.
     */
    public static synchronized String getDate() {
        return simpleDateFormat.format(new Date());
    }

    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Skips the manufacturer when the model already starts with it. Otherwise the two are
        // joined with no space, so "acme" with "X1" gives "AcmeX1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + model;
        }
    }


    public static String getIpAddress(Context context) {
        // 获取网络连接服务
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            // The same fallback address is returned when there is no connection, when mobile finds
            // no IPv4 address, or for other network types.
            return "192.168.1.1";
        }
        if (networkInfo.getType() == (ConnectivityManager.TYPE_MOBILE)) {
            // 移动网络
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> ipAddr = intf.getInetAddresses(); ipAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = ipAddr.nextElement();
                        // Returns the first non-loopback IPv4 address on any interface, which is
                        // not necessarily the mobile one.
                        if (!inetAddress.isLoopbackAddress()) {
                            if (inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }

                    }
                }
            } catch (Exception e) {
                GSLog.warning("getIpAddress e: " + e.getMessage());
            }
        } else if (networkInfo.getType() == (ConnectivityManager.TYPE_WIFI)) {
            // wifi网络
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null) {
                    int ipAddress = info.getIpAddress();
                    return intIp2String(ipAddress);
                }
            }
        }
        return "192.168.1.1";
    }

    /**
     * 方法描述：格式化网速
     *
     * @param netspeed ：传进来的以KB为单位的网速
     * @return String 类型
     */
    public static String getNetSpeed(float netspeed) {  //KB
        // Input is in KB/s; for example, 1536 gives "1.50 MB/s" and 512 gives "512.00 KB/s".
        if (netspeed >= 1024) {
            return mShowFloatFormat.format((double) netspeed / (double) 1024) + " MB/s";
        } else {
            return mShowFloatFormat.format((double) netspeed) + " KB/s";
        }

    }

    private static String intIp2String(int ipAddress) {
        // Each shift is masked with 0xFF, so sign bits from the arithmetic shift of a negative int
        // never reach the output.
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }

	public static boolean isListEmpty(List list) {
		return list == null || list.size() == 0;
	}

    public static boolean isRooted() {
        final String rootPaths[] = {"/system/xbin/", "/system/bin/", "/system/sbin/", "/sbin/", "/vendor/bin/", "/su/bin/"};
        try {
            for (String rootPath : rootPaths) {
                String path = rootPath + "su";
                File file = new File(path);
                if (file.exists()) {
                    String execResult = exec(new String[]{"ls", "-l", path});
                    Log.d(TAG, "execResult: " + execResult);
                    // The su file must exist and the ls -l output must contain "root" at least
                    // twice, as owner and group. A single occurrence, or none, makes both indexes
                    // equal.
                    if (!TextUtils.isEmpty(execResult) && execResult.indexOf("root") != execResult.lastIndexOf("root")) {
                        Log.d(TAG, "path is exists: " + path + " ,rooted: true");
                        return true;
                    }
                    Log.d(TAG, "path is exists: " + path + " ,rooted: false");
                } else {
                    Log.d(TAG, "path is not exists: " + path);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isRooted e: " + e.getMessage());
        }
        return false;
    }

    /**
     * wifi是否连接上
     */
    public static boolean isWifiConnected(Context context) {
        boolean isWiFi = false;
        if(context!=null){
           ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
           NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
           // Reports Wi-Fi as present when its network info is available, without checking that it
           // is connected. A null context gives false.
           if (wifiInfo != null && wifiInfo.isAvailable()) {
               isWiFi = true;
            }
         }
         return isWiFi;
    }


    public static int px2Sp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adds 0.5 to round to nearest, whereas sp2px truncates.
        return (int) (pxValue / scale + 0.5F);
    }

    public static int sp2px(Context context, int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

}
