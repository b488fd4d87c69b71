/*
 * Holds one product entry as strings: deliver_status, cloud_stime, cloud_etime, login_name, intro,
 * productcode, productName, c_type, imgUrl, cid, pwd and ip, plus a list of
 * ServiceInfo.ServiceMealInfo attributes. This is the type that MealSource lists, while Connect
 * uses its own nested Meal instead. Only deliver_status has a default; the rest start null.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

import java.util.List;

public class Meal {

    /**
     * Starts as the string "2" rather than null, so getDeliver_status returns "2" for any Meal
     * whose setter is never called. Calling setDeliver_status(null) replaces it with null.
     */
    private String deliver_status = "2";
    private String cloud_etime;
    private String login_name;
    private String intro;
    private String productcode;
    private String productName;
    /**
     * cloud_stime and cloud_etime are kept as raw strings with no parsing, so ordering or
     * comparing them is left to callers.
     */
    private String cloud_stime;
    private String c_type;
    private String imgUrl;
    private String cid;
    private String pwd;
    private String ip;
    /**
     * Stored by reference: the getter returns the same list the setter received, and it is null
     * until set.
     */
    private List<ServiceInfo.ServiceMealInfo> productAttrInfo;

    public String getDeliver_status() {
        return deliver_status;
    }

    public String getCloud_etime() {
        return cloud_etime;
    }

    public String getLogin_name() {
        return login_name;
    }

    public String getIntro() {
        return intro;
    }

    public String getProductcode() {
        return productcode;
    }

    public String getProductName() {
        return productName;
    }

    public String getCloud_stime() {
        return cloud_stime;
    }

    public String getC_type() {
        return c_type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getCid() {
        return cid;
    }

    public String getPwd() {
        return pwd;
    }

    public String getIp() {
        return ip;
    }

    public List<ServiceInfo.ServiceMealInfo> getProductAttrInfo() {
        return productAttrInfo;
    }

    public void setDeliver_status(String deliver_status) {
        this.deliver_status = deliver_status;
    }

    public void setCloud_etime(String cloud_etime) {
        this.cloud_etime = cloud_etime;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setProductcode(String productcode) {
        this.productcode = productcode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setCloud_stime(String cloud_stime) {
        this.cloud_stime = cloud_stime;
    }

    public void setC_type(String c_type) {
        this.c_type = c_type;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setProductAttrInfo(List<ServiceInfo.ServiceMealInfo> productAttrInfo) {
        this.productAttrInfo = productAttrInfo;
    }
}
