/*
 * Holds one service answer: a success flag, a message, a status code, two more strings and a typed
 * data payload, each with a plain getter and setter. Subclasses fix the payload type and may add
 * fields of their own.
 */
package com.lornelia.gamestream.core.io;

/**
 * Common envelope of the service answers (the SDK calls it ApiResponse): success flag, message, status and the typed data.
 */
public class ResponseBean<T> {
    /**
     * These are the two status codes named here; setStatus still stores any int.
     */
    public static final int Status_New = 100;
    public static final int Status_Old = 101;

    /**
     * Public as well as exposed through its accessors, so callers can read or assign it directly.
     */
    public T data;
    private boolean success;
    private String msg;
    private int status;
    private String show;
    private String last_modify_time;

    public T getData() {
        return data;
    }

    public String getLast_modify_time() {
        return last_modify_time;
    }

    public String getMsg() {
        return msg;
    }

    public String getShow() {
        return show;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setLast_modify_time(String last_modify_time) {
        this.last_modify_time = last_modify_time;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
