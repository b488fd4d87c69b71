package com.lornelia.cloudpcsdk.cloudpc.bean;

import com.lornelia.cloudpcsdk.cloudpc.mode.ApiResponse;

/**
 * 支付接口的返回
 */
public class PayData extends ApiResponse<Object> {
}
