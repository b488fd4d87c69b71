/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters, returning "" for null input or when MD5 is unavailable.
 */
package com.velberio.internetbar.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class Md5 {
	public static String md5(String input) {
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			if (input == null) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		byte[] inputByteArray = null;
		try {
			inputByteArray = input.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return toHex(messageDigest.digest(inputByteArray));
	}

	public static String toHex(byte[] hash) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			// Masking to 0..255 undoes sign extension; values below 0x10 get a leading zero, so
			// 0x0a becomes "0a" rather than "a".
			int b = hash[i]&0xFF;
			if(b< 0x10)
				hexString.append('0');
			hexString.append(Integer.toHexString(b));
			
		}
		return hexString.toString();
	}
}
