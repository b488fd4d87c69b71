/*
 * Wraps a list of AppInfo entries together with a status code, a success value and a last-modified
 * time, all as mutable fields with plain accessors.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

import java.util.ArrayList;

/**
 * 推荐应用
 */
public class RecommendApp {

    private ArrayList<AppInfo> data;
    private String last_modify_time;
    /**
     * status is an int defaulting to 0, while success is a String, unlike the boolean success
     * flags in TestDelayServerData, UpdateInfo and UsedTimeLen.
     */
    private int status;
    private String success;


    /**
     * Returns the live ArrayList, so edits made by the caller change this object's data.
     */
    public ArrayList<AppInfo> getData() {
        return data;
    }

    public String getLast_modify_time() {
        return last_modify_time;
    }

    public int getStatus() {
        return status;
    }

    public String getSuccess() {
        return success;
    }

    public void setData(ArrayList<AppInfo> data) {
        this.data = data;
    }

    public void setLast_modify_time(String last_modify_time) {
        this.last_modify_time = last_modify_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

}
