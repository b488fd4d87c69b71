/*
 * Provides three independent string transforms: a character shift followed by a half swap, a
 * lowercase hex MD5 digest, and Base64 of a prefixed string.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * 字符串编解码工具类。
 */
public class StringCodec {

    /**
     * 字符串编码：字符 +2 后交换前后两半字符
     */
    public static String scramble(String s) {
        char[] chars = new char[s.length()];
        for (int i = 0; i < s.length(); i++) {
            // Each character code rises by 2, so 'a' becomes 'c'.
            chars[i] = (char) (s.charAt(i) + 2);
        }
        int halfLen = s.length() / 2;
        // The three XOR steps swap chars[i] and chars[i+halfLen] without a temporary; for odd
        // lengths the last character stays in place. Example: "abcd" shifts to "cdef" and then
        // becomes "efcd".
        for (int i = 0; i < halfLen; i++) {
            chars[i] = (char) (chars[i] ^ chars[i + halfLen]);
            chars[i + halfLen] = (char) (chars[i] ^ chars[i + halfLen]);
            chars[i] = (char) (chars[i] ^ chars[i + halfLen]);
        }
        return new String(chars).substring(0, s.length());
    }

    /**
     * MD5 哈希（32位小写）
     */
    public static String md5(String s) {
        String MD5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes("UTF-8"));
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer();
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Bytes are signed, so -1 becomes 255. Single-digit hex values get a leading zero
                // (10 gives "0a"), which keeps the result at 32 characters.
                if (i < 0)
                    i += 256;
                if (Integer.toHexString(i).length() == 1)
                    buf.append("0").append(Integer.toHexString(i));
                else
                    buf.append(Integer.toHexString(i));
            }
            MD5 = buf.toString();
        } catch (Exception e) {
        }
        // Returns an empty string if hashing throws.
        return MD5;
    }

    /**
     * 加前缀后 Base64 编码
     */
    public static String encodeWithPrefix(String raw) {
        String encodedBase64 = "";
        // Null or empty input returns an empty string without encoding.
        if (raw != null && raw.length() != 0) {
            try {
                // A fixed prefix and '@' are placed before the raw text, and the UTF-8 bytes of
                // the whole string are Base64-encoded with the DEFAULT flags.
                String prefixed = "vjxd" + '@' + raw;
                byte[] binary = prefixed.getBytes("UTF-8");
                encodedBase64 = new String(Base64.encode(binary, 0, binary.length, Base64.DEFAULT), "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        return encodedBase64;
    }
}
