/*
 * Appends text to a named file in the error-log directory, but only while LogUtil reports debug
 * mode. The method is synchronized, so calls within the process write one at a time, and any
 * failure is only logged.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils;

import android.util.Log;

import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;

import java.io.File;
import java.io.FileWriter;

/**
 * 文件日志记录工具（仅 debug 模式写入）。
 */
public class FileLogger {

    public static synchronized void appendLog(String fileName, String text) {
        try {
            if (!LogUtil.isDebug()) {
                return;
            }
            File file = new File(StoragePaths.getErrorLogDir(), fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // The true argument opens the file in append mode, so earlier entries are kept.
            FileWriter writer = new FileWriter(file.getAbsoluteFile(), true);
            writer.write(text);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            Log.i("ming", "create logFile err");
        }
    }
}
