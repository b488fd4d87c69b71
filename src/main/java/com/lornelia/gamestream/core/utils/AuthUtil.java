/*
 * Builds a string from request parameters. Keys are sorted, each key=value pair is appended with
 * no separator, and a fixed suffix is added at the end; a null map gives "".
 */
package com.lornelia.gamestream.core.utils;

import java.util.Arrays;
import java.util.Map;

/**
 * api参数加密验证
 */
public class AuthUtil {
	public static String getAuth(Map<String, String> params) {
		if (params == null) {
			return "";
		}
		String[] keys = new String[params.size()];
		params.keySet().toArray(keys);
		Arrays.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			sb.append(key+"="+params.get(key));
		}
		sb.append("YOUR_AUTH_SECRET");
		return sb.toString();
	}
}
