package com.lornelia.cloudpcsdk.cloudpc.bean;

import com.lornelia.cloudpcsdk.cloudpc.mode.ApiResponse;

/**
 * 只关心成功标记、状态码和提示信息的接口返回
 */
public class SimpleResult extends ApiResponse<Object> {
}
