/*
 * String helpers: a lowercase MD5 hex digest, Base64 of the input with a fixed prefix, and a
 * character scramble that encrypt and decrypt undo for each other.
 */
package com.lornelia.gamestream.core.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * 加密工具类
 */
public class EncryptUtil {
	
	/**32位小写md5*/
	public static String MD5(String str) {
		// Each digest byte becomes two zero-padded hex digits, giving 32 characters. Any
		// exception, including a null input, makes the method return "".
		MessageDigest md5 = null;
		String md5Str="";
		try {
			 md5 = MessageDigest.getInstance("MD5");
			 md5.update(str.getBytes("UTF-8"));
			 byte[] rs = md5.digest();
			 StringBuilder sb = new StringBuilder();
			 for (byte temp : rs) {
				if (Integer.toHexString(0xff & temp).length() == 1) {
					sb.append("0").append(Integer.toHexString(0xff & temp));
				}else{
					sb.append(Integer.toHexString(0xff & temp));
				}
			}
			md5Str = sb.toString();
		} catch (Exception e) {}
		return md5Str;
	}
	
	/**
	 * 将字符串加密成base64
	 * @param data 待加密的字符串
	 * @return 加密的base64字符串
	 */
	public static String base64(String data) {
		String result = "";
		if (data == null || data.length() == 0) {
			return result;
		}
		try {
			// A fixed prefix is added before encoding. Flag 0 is Base64.DEFAULT, which wraps lines
			// at 76 characters and ends with a newline.
			data  = "vjxd@" + data;
			byte[] byte1 = data.getBytes("UTF-8");
			result = new String(Base64.encode(byte1, 0, byte1.length, 0),"UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}
	
	public static String decrypt(String data){
		String result = "";
		if (TextUtils.isEmpty(data)){
			return result;
		}
		char[] charArray = new char[data.length()];
		for(int i = 0; i < data.length(); i++) {
			char ch = data.charAt(i);
			charArray[i] = ch;
		}
		// Swaps each character in the first half with the one len places later, and then subtracts
		// 2 from every character. With an odd length the last character is never swapped. For
		// example, "efcdg" swaps to "cdefg", which becomes "abcde".
		int len = data.length()/2;
		for(int i = 0; i < len; i++){
			// Three XORs exchange positions i and i+len without a temporary variable. The pairs
			// never overlap, so the same loop undoes itself.
			charArray[i] = (char) (charArray[i]^charArray[i+len]);
			charArray[i+len]  = (char) (charArray[i]^charArray[i+len]);
			charArray[i] = (char) (charArray[i]^charArray[i+len]);
		}
		for(int i = 0; i < data.length(); i++){
			charArray[i] = (char) (charArray[i]-2);
		}
        result = (new String(charArray)).substring(0,data.length());
		return result;
	}
	
	public static String encrypt(String data){
		// A null input throws a NullPointerException, and an empty input gives "". For example,
		// "abcde" becomes "cdefg" after adding 2 and "efcdg" after the swaps.
		char[] charArray = new char[data.length()];
        for(int i = 0; i < data.length(); i++) {
            char ch = data.charAt(i);
            charArray[i] = (char) (ch+2);
        }
        int len = data.length()/2;
        for(int i = 0; i < len; i++){
            charArray[i] = (char) (charArray[i]^charArray[i+len]);
            charArray[i+len]  = (char) (charArray[i]^charArray[i+len]);
            charArray[i] = (char) (charArray[i]^charArray[i+len]);
        }
        return (new String(charArray)).substring(0,data.length());
	}
	
}
