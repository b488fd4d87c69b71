/*
 * Holds the single account string read from the check response.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

/**
 * 合作方账号唯一性校验的返回数据
 */
public class PaternerUserCheckRes {
    private String account;

    public String getAccount() {
        return account;
    }
}
