/*
 * The content server's answer envelope: a code (0 means success), a message and the payload.
 */
package com.velberio.internetbar.constant;

public class ResponseItem<T> {
    private int code;
    private String message;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
