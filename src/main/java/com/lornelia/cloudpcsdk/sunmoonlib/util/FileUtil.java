/*
 * Makes a directory path on demand; a path naming an existing plain file gives false.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.util;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

    /** 创建目录(含上级目录)，已存在或创建成功时返回true */
    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
