/*
 * Groups a list of Products under one service's code, id and name. Each Products also carries its
 * own service_code, and nothing in this class checks that those values match the one kept here.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

import java.util.List;

public class RecommendService {

    /**
     * Null until setProList is called, and the getter hands back the same list reference, not a
     * copy.
     */
    private List<Products> proList;
    private String service_code;
    /**
     * service_id and service_code are separate String fields, and neither is derived from the
     * other.
     */
    private String service_id;
    private String service_name;

    public List<Products> getProList() {
        return proList;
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

    public void setProList(List<Products> proList) {
        this.proList = proList;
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

}
