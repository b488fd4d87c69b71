/*
 * Holds a name, image, price and free-use marker for one service entry. Unlike most beans here,
 * every field starts non-null.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

/**
 * 服务器类型介绍
 */
public class ServiceItem {
    /**
     * serviceName, serviceImg and servicePrice start as "", so their getters return null only if a
     * setter is given null.
     */
    private String serviceName = "";
    private String serviceImg = "";
    private String servicePrice = "";
    /**
     * Starts as the text "1" rather than empty, so a new item already carries that value before
     * setIsFreeUse is called.
     */
    private String isFreeUse = "1";

    public String getIsFreeUse() {
        return isFreeUse;
    }

    public String getServiceImg() {
        return serviceImg;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public void setIsFreeUse(String isFreeUse) {
        this.isFreeUse = isFreeUse;
    }

    public void setServiceImg(String serviceImg) {
        this.serviceImg = serviceImg;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServicePrice(String servicePrice) {
        this.servicePrice = servicePrice;
    }
}
