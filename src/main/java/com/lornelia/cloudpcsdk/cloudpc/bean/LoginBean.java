/*
 * Holds three strings, push_tag, uname and token, each null until its setter runs. The accessors
 * do no checking, so an empty or null token is stored as given.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

public class LoginBean {
    private String push_tag;
    private String uname;
    private String token;

    public String getPush_tag() {
        return push_tag;
    }

    public String getToken() {
        return token;
    }

    public String getUname() {
        return uname;
    }

    public void setPush_tag(String push_tag) {
        this.push_tag = push_tag;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
