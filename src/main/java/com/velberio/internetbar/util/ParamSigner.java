/*
 * Signs request parameters and turns them into a query string. sign drops empty values and any
 * sign or sign_type key, sorts the remaining keys, and joins them as key=value pairs with &. It
 * then appends the secret and takes the MD5 hex of the result. addCommonParams adds app_id and
 * timestamp before signing and channel and package after it, so those last two are not covered by
 * the signature.
 */
package com.velberio.internetbar.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParamSigner {
	/**
	 * Pairs follow the map's iteration order and are URI-encoded; the first & becomes ?, so {a=1}
	 * gives "?a=1" and an empty map gives "".
	 */
	public static String buildQueryString(Map<String, String> params) {
		StringBuffer buffer = new StringBuffer();
		Set<String> keySet = params.keySet();
		for (String key : keySet) {
			buffer.append(String.format("&%s=%s", Uri.encode(key), Uri.encode(params.get(key))));
		}
		String format = buffer.toString().replaceFirst("&", "?");
		return format;
	}

	public static String sign(Map<String, String> params, String APP_SECRET) {
		// 过滤掉不需要的参数
		Map<String, String> sortedParams = filterParams(params);
		// 拼接成字符串，并计算签名
		String sign = md5Sign(sortedParams, APP_SECRET);

		return sign;
	}

	/**
	 * 在params中添加app_id、timestamp（系统时间的毫秒数）和sign，
	 * 然后添加channel和package。
	 * 
	 * sign: 参数按照生成字符串的方式生成签名原串，拼接应用私钥后计算MD5.
	 * 
	 * @param params
	 * @param channel
	 * @param pkg
	 * @return
	 */
	public static Map<String, String> addCommonParams(
			Map<String, String> params, String channel,String pkg) {
		// The passed map is modified in place and returned.
		params.put("app_id", "YOUR_APP_ID");
		String timestamp = String.valueOf(System.currentTimeMillis());
		params.put("timestamp", timestamp);
		String sign = sign(params, "YOUR_APP_SECRET");
		params.put("sign", sign);
		params.put("channel", channel);
		params.put("package", pkg);
		return params;
	}

	private static String md5Sign(Map sortedParams, String secret) {
		String signSrc = buildSignSource(sortedParams);
		signSrc = String.format("%s%s", signSrc, secret);
		return Md5.md5(signSrc);
	}

	private static Map<String, String> filterParams(Map<String, String> params) {
		// A new map is returned, so the caller's params keep their sign entry; this map is
		// unordered, and sorting happens in buildSignSource.
		List<String> keys = new ArrayList<String>(params.keySet());
		Map<String, String> filterParams = new HashMap<String, String>();
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String value = params.get(key);
			if (TextUtils.isEmpty(value))
				continue;
			if (key.equalsIgnoreCase("sign") || key.equalsIgnoreCase("sign_type")) {
				continue;
			}
			filterParams.put(key, value);
		}
		return filterParams;
	}

	private static String buildSignSource(Map sortedParams) {
		List<String> keys = new ArrayList<String>(sortedParams.keySet());
		// Keys are sorted in String order, so {b=2, a=1} yields "a=1&b=2" before the secret is
		// appended.
		Collections.sort(keys);
		String signSrc = "";
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String value = (String) sortedParams.get(key);
			if (i == keys.size() - 1) {
				signSrc += key + "=" + value; // 拼接时，不包括最后一个&字符
			} else {
				signSrc += key + "=" + value + "&";
			}
		}
		return signSrc;
	}
}
