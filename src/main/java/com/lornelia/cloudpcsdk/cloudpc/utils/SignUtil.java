/*
 * Exposes AuthUtil.getAuth under the name sign and returns its result for the given parameter map.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils;

import com.lornelia.gamestream.core.utils.AuthUtil;

import java.util.Map;

/**
 * 接口参数签名，与 gamestream 的 AuthUtil.getAuth 同一算法
 */
public class SignUtil extends AuthUtil {

    public static String sign(Map<String, String> params) {
        return getAuth(params);
    }
}
