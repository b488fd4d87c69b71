/*
 * Declares a ResponseBean whose payload type is DiscountPeriodResponse, a flat set of values with
 * plain accessors and no logic. It carries an ip, five port values, login_name, pwd, session_key,
 * cid, c_type, pcode, product_vip, etime and msg.
 */
package com.lornelia.gamestream.core.io.sessionapp;

import com.lornelia.gamestream.core.io.ResponseBean;

public class DiscountPeriodRes extends ResponseBean<DiscountPeriodRes.DiscountPeriodResponse> {


    /**
     * Every int field reads 0 until set, so a 0 from getAudioport or getVideoport cannot be told
     * apart from a value never filled in. String fields read null in the same case.
     */
    public static class DiscountPeriodResponse {

        private String pcode;
        private int product_vip;
        /**
         * etime is kept as raw text. Nothing here parses it, so its format is whatever was stored.
         */
        private String etime;
        private int audioport;
        private String pwd;
        private String login_name;
        private String msg;
        private int centport;
        private String cid;
        private String ip;
        /**
         * rdpport is the only port held as a String, while the other four are ints. Code that uses
         * it with them must convert it itself, for example "5000" into 5000.
         */
        private String rdpport;
        private String session_key;
        private int speed_port;
        private int videoport;
        /**
         * c_type and product_vip are stored as raw ints with no range checks, so any value set is
         * returned unchanged.
         */
        private int c_type;

        public int getAudioport() {
            return audioport;
        }

        public int getC_type() {
            return c_type;
        }

        public int getCentport() {
            return centport;
        }

        public String getCid() {
            return cid;
        }

        public String getEtime() {
            return etime;
        }

        public String getIp() {
            return ip;
        }

        public String getLogin_name() {
            return login_name;
        }

        public String getMsg() {
            return msg;
        }

        public String getPcode() {
            return pcode;
        }

        public int getProduct_vip() {
            return product_vip;
        }

        public String getPwd() {
            return pwd;
        }

        public String getRdpport() {
            return rdpport;
        }

        public String getSession_key() {
            return session_key;
        }

        public int getSpeed_port() {
            return speed_port;
        }

        public int getVideoport() {
            return videoport;
        }

        public void setAudioport(int audioport) {
            this.audioport = audioport;
        }

        public void setC_type(int c_type) {
            this.c_type = c_type;
        }

        public void setCentport(int centport) {
            this.centport = centport;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public void setEtime(String etime) {
            this.etime = etime;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setLogin_name(String login_name) {
            this.login_name = login_name;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setPcode(String pcode) {
            this.pcode = pcode;
        }

        public void setProduct_vip(int product_vip) {
            this.product_vip = product_vip;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        public void setRdpport(String rdpport) {
            this.rdpport = rdpport;
        }

        public void setSession_key(String session_key) {
            this.session_key = session_key;
        }

        public void setSpeed_port(int speed_port) {
            this.speed_port = speed_port;
        }

        public void setVideoport(int videoport) {
            this.videoport = videoport;
        }
    }
}
