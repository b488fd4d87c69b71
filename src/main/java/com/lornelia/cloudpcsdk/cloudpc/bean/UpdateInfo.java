/*
 * Carries an update check result: a success flag, a message, a path string and the must value, all
 * with plain accessors.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

public class UpdateInfo {

    private String msg;
    /**
     * 是否强制更新
     */
    private String must;
    private String path;
    /**
     * Defaults to false when never set.
     */
    private boolean success;


    public String getMsg() {
        return msg;
    }

    public String getMust() {
        return must;
    }

    public String getPath() {
        return path;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMust(String must) {
        this.must = must;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
