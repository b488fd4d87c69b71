/*
 * Holds one product entry as plain mutable fields, each with a getter and setter and no other
 * logic, and nests a list of ServiceInfo.ServiceMealInfo options. RecommendService and
 * ServiceCommend both keep lists of these objects. Until a setter runs, object fields are null,
 * the boolean is false and the ints are 0.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

import java.util.List;

public class Products {

    /**
     * Uses the same nested element type as ServiceInfo's own info list, so option entries can be
     * passed between the two beans without conversion.
     */
    private List<ServiceInfo.ServiceMealInfo> info;
    private String intro;
    private String list_tag;
    private String name;
    private String pic_service_list;
    private String pic_service_main;
    private String productcode;
    private String productid;
    private String service_code;
    /**
     * Stays false until setLIsChecked is called, since nothing else in the class changes it.
     */
    private boolean LIsChecked;
    /**
     * LCType, LCid and LUse are ints, so an unset value reads as 0 and cannot be told apart from
     * an explicit 0.
     */
    private int LCType;
    private int LCid;
    private int LUse;


    /**
     * Returns the stored list reference, not a copy, so a caller that adds or removes options
     * changes this product's list too.
     */
    public List<ServiceInfo.ServiceMealInfo> getInfo() {
        return info;
    }

    public String getIntro() {
        return intro;
    }

    public int getLCType() {
        return LCType;
    }

    public int getLCid() {
        return LCid;
    }

    public int getLUse() {
        return LUse;
    }

    public String getList_tag() {
        return list_tag;
    }

    public String getName() {
        return name;
    }

    public String getPic_service_list() {
        return pic_service_list;
    }

    public String getPic_service_main() {
        return pic_service_main;
    }

    public String getProductcode() {
        return productcode;
    }

    public String getProductid() {
        return productid;
    }

    public String getService_code() {
        return service_code;
    }

    public boolean isLIsChecked() {
        return LIsChecked;
    }

    /**
     * Stores the reference as given, so passing null makes getInfo return null.
     */
    public void setInfo(List<ServiceInfo.ServiceMealInfo> info) {
        this.info = info;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLCType(int LCType) {
        this.LCType = LCType;
    }

    public void setLCid(int LCid) {
        this.LCid = LCid;
    }

    public void setLIsChecked(boolean LIsChecked) {
        this.LIsChecked = LIsChecked;
    }

    public void setLUse(int LUse) {
        this.LUse = LUse;
    }

    public void setList_tag(String list_tag) {
        this.list_tag = list_tag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic_service_list(String pic_service_list) {
        this.pic_service_list = pic_service_list;
    }

    public void setPic_service_main(String pic_service_main) {
        this.pic_service_main = pic_service_main;
    }

    public void setProductcode(String productcode) {
        this.productcode = productcode;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public void setService_code(String service_code) {
        this.service_code = service_code;
    }
}
