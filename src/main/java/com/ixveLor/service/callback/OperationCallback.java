/*
 * Result of one operation that the chat engine sent to the server.
 */
package com.ixveLor.service.callback;

public interface OperationCallback {

    enum ResultCode {
        SUCCESS, FAILURE
    }

    void onResult(ResultCode code, String msg);
}
