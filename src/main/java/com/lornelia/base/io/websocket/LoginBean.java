package com.lornelia.base.io.websocket;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Login data of the push channel; toString gives the query part of its URL.
 */
public class LoginBean {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        String value = name == null ? "" : name;
        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always present
        }
        return "name=" + value;
    }
}
