/*
 * Holds a list of tab titles and, separately, a list of product lists. Nothing here keeps the two
 * outer lists the same length or links their indexes.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

import java.util.List;

/**
 * 服务器推荐列表
 */
public class ServiceCommend {

    /**
     * Because this is a list of lists, it can contain both empty inner lists and null inner
     * elements.
     */
    private List<List<Products>> productsList;
    private List<String> tabs;

    public List<List<Products>> getProductsList() {
        return productsList;
    }

    public List<String> getTabs() {
        return tabs;
    }

    public void setProductsList(List<List<Products>> productsList) {
        this.productsList = productsList;
    }

    public void setTabs(List<String> tabs) {
        this.tabs = tabs;
    }

}
