/*
 * Holds the header fields of one service package: its id, code, name, type, description and tag
 * image. All are Strings with plain accessors.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

/**
 * 套餐头部信息
 */
public class ServiceType {

    private String desc;
    private String pic_tag;
    private String service_code;
    /**
     * service_id and service_code are independent Strings. They share names with fields in
     * RecommendService, but no code here links the two classes.
     */
    private String service_id;
    private String service_name;
    /**
     * A String here, while ServiceInfo keeps service_type as an int, so "2" in this class and 2
     * there need converting before they can be compared.
     */
    private String service_type;


    public String getDesc() {
        return desc;
    }

    public String getPic_tag() {
        return pic_tag;
    }

    public String getService_code() {
        return service_code;
    }

    public String getService_id() {
        return service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public String getService_type() {
        return service_type;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPic_tag(String pic_tag) {
        this.pic_tag = pic_tag;
    }

    public void setService_code(String service_code) {
        this.service_code = service_code;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }

}
