/*
 * Describes one service package in detail through plain getters and setters: text fields, images,
 * a list of game labels, a list of ServiceMealInfo entries, a ServiceInfoAd in popUpInfo and a
 * list of ServiceInfoFun entries. Two static nested classes, GameLabel and ServiceMealInfo, supply
 * the element types of gameList and info, and Products reuses ServiceMealInfo for its own list.
 * Beyond field access there is no logic. Every list is stored and returned by reference, and all
 * fields stay at their Java defaults until set.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

import java.util.List;

/**
 * 服务套餐详情
 */
public class ServiceInfo {
    private String desc;
    private List<GameLabel> gameList;
    /**
     * Its element type is the nested ServiceMealInfo, which Products.info shares.
     */
    private List<ServiceMealInfo> info;
    private String intro;
    private String name;
    /**
     * pic_service_info is a list of strings, while pic_service_main is a single String, and the
     * two fields are independent.
     */
    private List<String> pic_service_info;
    private String pic_service_main;
    private ServiceInfoAd popUpInfo;
    private List<ServiceInfoFun> productFunc;
    /**
     * productId and productcode are kept apart, so setting one leaves the other untouched.
     * ServiceMealInfo also has its own productId.
     */
    private String productId;
    private String productcode;
    private String roll_over;
    private String service_code;
    /**
     * An int here, defaulting to 0, whereas ServiceType and ServiceTypeInfo keep service_type as a
     * String, so comparing across those classes needs a conversion.
     */
    private int service_type;


    public String getDesc() {
        return desc;
    }

    /**
     * Returns the stored list itself, so callers that share it see each other's changes.
     */
    public List<GameLabel> getGameList() {
        return gameList;
    }

    public List<ServiceMealInfo> getInfo() {
        return info;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }

    public List<String> getPic_service_info() {
        return pic_service_info;
    }

    public String getPic_service_main() {
        return pic_service_main;
    }

    public ServiceInfoAd getPopUpInfo() {
        return popUpInfo;
    }

    public List<ServiceInfoFun> getProductFunc() {
        return productFunc;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductcode() {
        return productcode;
    }

    public String getRoll_over() {
        return roll_over;
    }

    public String getService_code() {
        return service_code;
    }

    public int getService_type() {
        return service_type;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGameList(List<GameLabel> gameList) {
        this.gameList = gameList;
    }

    public void setInfo(List<ServiceMealInfo> info) {
        this.info = info;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic_service_info(List<String> pic_service_info) {
        this.pic_service_info = pic_service_info;
    }

    public void setPic_service_main(String pic_service_main) {
        this.pic_service_main = pic_service_main;
    }

    public void setPopUpInfo(ServiceInfoAd popUpInfo) {
        this.popUpInfo = popUpInfo;
    }

    public void setProductFunc(List<ServiceInfoFun> productFunc) {
        this.productFunc = productFunc;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductcode(String productcode) {
        this.productcode = productcode;
    }

    public void setRoll_over(String roll_over) {
        this.roll_over = roll_over;
    }

    public void setService_code(String service_code) {
        this.service_code = service_code;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    /**
     * One game entry in gameList. Every field, including id, order and status, is a String, so
     * ordering by order compares text: "10" sorts before "9" unless it is parsed to a number
     * first.
     */
    public static class GameLabel {
        private String g_mark;
        private String g_name;
        private String g_path;
        private String g_picurl;
        private String g_remark;
        private String id;
        private String order;
        private String status;

        public String getG_mark() {
            return g_mark;
        }

        public String getG_name() {
            return g_name;
        }

        public String getG_path() {
            return g_path;
        }

        public String getG_picurl() {
            return g_picurl;
        }

        public String getG_remark() {
            return g_remark;
        }

        public String getId() {
            return id;
        }

        public String getOrder() {
            return order;
        }

        public String getStatus() {
            return status;
        }

        public void setG_mark(String g_mark) {
            this.g_mark = g_mark;
        }

        public void setG_name(String g_name) {
            this.g_name = g_name;
        }

        public void setG_path(String g_path) {
            this.g_path = g_path;
        }

        public void setG_picurl(String g_picurl) {
            this.g_picurl = g_picurl;
        }

        public void setG_remark(String g_remark) {
            this.g_remark = g_remark;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public void setStatus(String status) {
            this.status = status;
        }

    }

    /**
     * One option entry in ServiceInfo.info or Products.info. Amount-like values such as price,
     * orprice, credits and num are Strings, so any arithmetic must parse them first and cope with
     * null or non-numeric text. LIsChoosed is the only boolean and starts false.
     */
    public static class ServiceMealInfo {
        private String allot_rule_code;
        private String attr_name;
        private String available_time;
        private String credits;
        private String deduct_mode;
        /**
         * Changes only through setLIsChoosed, so a new entry reads false until then.
         */
        private boolean LIsChoosed;
        private String experi_rule;
        private String gid;
        private String num;
        private String orprice;
        /**
         * Stored exactly as given, so a value like "9.90" keeps its formatting and is never
         * rounded here.
         */
        private String price;
        /**
         * Separate from the outer ServiceInfo.productId, and nothing copies one into the other.
         */
        private String productId;
        private String product_attr_code;
        private String product_vip;
        private String resource_code;

        public String getAllot_rule_code() {
            return allot_rule_code;
        }

        public String getAttr_name() {
            return attr_name;
        }

        public String getAvailable_time() {
            return available_time;
        }

        public String getCredits() {
            return credits;
        }

        public String getDeduct_mode() {
            return deduct_mode;
        }

        public String getExperi_rule() {
            return experi_rule;
        }

        public String getGid() {
            return gid;
        }

        public String getNum() {
            return num;
        }

        public String getOrprice() {
            return orprice;
        }

        public String getPrice() {
            return price;
        }

        public String getProductId() {
            return productId;
        }

        public String getProduct_attr_code() {
            return product_attr_code;
        }

        public String getProduct_vip() {
            return product_vip;
        }

        public String getResource_code() {
            return resource_code;
        }

        public boolean isLIsChoosed() {
            return LIsChoosed;
        }

        public void setAllot_rule_code(String allot_rule_code) {
            this.allot_rule_code = allot_rule_code;
        }

        public void setAttr_name(String attr_name) {
            this.attr_name = attr_name;
        }

        public void setAvailable_time(String available_time) {
            this.available_time = available_time;
        }

        public void setCredits(String credits) {
            this.credits = credits;
        }

        public void setDeduct_mode(String deduct_mode) {
            this.deduct_mode = deduct_mode;
        }

        public void setExperi_rule(String experi_rule) {
            this.experi_rule = experi_rule;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public void setLIsChoosed(boolean LIsChoosed) {
            this.LIsChoosed = LIsChoosed;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public void setOrprice(String orprice) {
            this.orprice = orprice;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setProduct_attr_code(String product_attr_code) {
            this.product_attr_code = product_attr_code;
        }

        public void setProduct_vip(String product_vip) {
            this.product_vip = product_vip;
        }

        public void setResource_code(String resource_code) {
            this.resource_code = resource_code;
        }
    }

}
