/*
 * Holds one service type's title, description and type value, all Strings behind plain accessors.
 * service_type uses the same String form as ServiceType rather than the int form in ServiceInfo.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

public class ServiceTypeInfo {

    private String desc;
    private String service_type;
    private String type_title;

    public String getDesc() {
        return desc;
    }

    public String getService_type() {
        return service_type;
    }

    public String getType_title() {
        return type_title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public void setType_title(String type_title) {
        this.type_title = type_title;
    }
}
