package com.lornelia.cloudpcsdk.cloudpc.mode;

import com.lornelia.gamestream.core.io.ResponseBean;

/** The SDK's name for the common answer envelope, which the streaming client's ResponseBean holds. */
public class ApiResponse<T> extends ResponseBean<T> {
}
