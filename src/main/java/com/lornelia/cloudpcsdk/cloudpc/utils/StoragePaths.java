/*
 * Builds fixed directory paths under "cloudpc" on external storage once, when the class loads.
 * Each getter calls FileUtil.createDir on its directory before returning the path, which ends with
 * a separator.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils;

import android.os.Environment;

import com.lornelia.cloudpcsdk.sunmoonlib.util.FileUtil;

import java.io.File;

/**
 * 存储目录管理。
 */
public class StoragePaths {

    /**
     * Evaluated when the class loads, so the external storage location is read only once.
     */
    private static final String baseDir = Environment.getExternalStorageDirectory() + File.separator + "cloudpc" + File.separator;
    private static final String downloadDir = baseDir + "download" + File.separator;
    private static final String errorLogDir = baseDir + "errorLog" + File.separator;
    private static final String imgDir = baseDir + "img" + File.separator;


    public static String getDownloadDir() {
        FileUtil.createDir(downloadDir);
        return downloadDir;
    }

    public static String getErrorLogDir() {
        FileUtil.createDir(errorLogDir);
        return errorLogDir;
    }
}
