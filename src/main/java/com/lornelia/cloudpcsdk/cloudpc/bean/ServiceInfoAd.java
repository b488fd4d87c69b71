/*
 * Two string fields, the picture and click addresses, with getters and no setters.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

/**
 * 服务详情页的弹出广告
 */
public class ServiceInfoAd {
    private String pic_url;
    private String click_url;

    public String getPic_url() {
        return pic_url;
    }

    public String getClick_url() {
        return click_url;
    }
}
