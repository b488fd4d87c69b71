/*
 * The application the stream host is asked to run, sent in the control link's hello.
 */
package com.lornelia.base.communication.nvstream.http;

public class NvApp {
    private final String appName;
    private final int appId;

    public NvApp(String appName, int appId) {
        this.appName = appName;
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public int getAppId() {
        return appId;
    }
}
