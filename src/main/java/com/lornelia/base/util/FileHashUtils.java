/*
 * Streams a file through a MessageDigest in 8 KB reads, so the whole file is never held in memory,
 * and returns "" on any failure instead of throwing.
 */
package com.lornelia.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes of files.
 */
public class FileHashUtils {

    /**
     * @return the lower-case hex MD5 of the file, or "" when it is missing or unreadable
     */
    public static String getFileMD5(File file) {
        // Directories fail isFile, so they return "" just as missing files do.
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking turns each signed byte into 0 to 255, for example -1 into 255, which
                // prints as "ff"; the 16 MD5 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        } finally {
            // in is still null if opening the file threw, so close runs only on a stream that was
            // opened.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
