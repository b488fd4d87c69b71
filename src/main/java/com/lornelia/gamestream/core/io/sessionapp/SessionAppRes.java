/*
 * Declares a ResponseBean whose payload groups four parts: a list of ServiceListItem records and
 * three nested objects, CSumeData, QueueData and CQueueData. Only ServiceListItem carries values,
 * and it holds each of them as a String. The outer class maps its snake_case fields to camelCase
 * accessors, except cque_data, whose accessors keep the underscore.
 */
package com.lornelia.gamestream.core.io.sessionapp;

import com.lornelia.gamestream.core.io.ResponseBean;

import java.util.List;

public class SessionAppRes extends ResponseBean<SessionAppRes.SessionAppResponse> {

    public static class SessionAppResponse {

        /**
         * Null until setSerData runs. The getter returns the same list reference that was set, so
         * changes made through either reference are seen by both.
         */
        private List<ServiceListItem> ser_data;
        private CSumeData csume_data;
        private QueueData que_data;
        private CQueueData cque_data;


        public CQueueData getCque_data() {
            return cque_data;
        }

        public CSumeData getCsumeData() {
            return csume_data;
        }

        public QueueData getQueData() {
            return que_data;
        }

        public List<ServiceListItem> getSerData() {
            return ser_data;
        }

        public void setCque_data(CQueueData cque_data) {
            this.cque_data = cque_data;
        }

        public void setCsumeData(CSumeData csume_data) {
            this.csume_data = csume_data;
        }

        public void setQueData(QueueData que_data) {
            this.que_data = que_data;
        }

        public void setSerData(List<ServiceListItem> ser_data) {
            this.ser_data = ser_data;
        }


        /**
         * CSumeData, CQueueData and QueueData declare no fields or methods. Their getters can only
         * tell a caller whether an instance is present or null.
         */
        public static final class CSumeData {

        }

        public static final class CQueueData {

        }

        public static final class QueueData{

        }

        /**
         * Holds one entry's ip, ports, login_name, pwd, pcode, cid and session_key, all as
         * Strings, the ports included. Callers that need numbers must parse them, for example
         * "8000" into 8000, and must handle null or non-numeric text themselves.
         */
        public static final class ServiceListItem {

            private String audioport;
            private String centport;
            private String cid;
            private String ip;
            private String login_name;
            private String pcode;
            private String pwd;
            private String rdpport;
            private String session_key;
            private String videoport;

            public String getAudioport() {
                return audioport;
            }

            public String getCentport() {
                return centport;
            }

            public String getCid() {
                return cid;
            }

            public String getIp() {
                return ip;
            }

            /**
             * Accessors here drop the underscores of their fields: login_name is read through
             * getLoginName and session_key through getSessionKey.
             */
            public String getLoginName() {
                return login_name;
            }

            public String getPcode() {
                return pcode;
            }

            public String getPwd() {
                return pwd;
            }

            public String getRdpport() {
                return rdpport;
            }

            public String getSessionKey() {
                return session_key;
            }



            public String getVideoport() {
                return videoport;
            }



            public void setAudioport(String audioport) {
                this.audioport = audioport;
            }

            public void setCentport(String centport) {
                this.centport = centport;
            }

            public void setCid(String cid) {
                this.cid = cid;
            }

            public void setIp(String ip) {
                this.ip = ip;
            }

            public void setLoginName(String login_name) {
                this.login_name = login_name;
            }

            public void setPcode(String pcode) {
                this.pcode = pcode;
            }

            public void setPwd(String pwd) {
                this.pwd = pwd;
            }

            public void setRdpport(String rdpport) {
                this.rdpport = rdpport;
            }

            public void setSessionKey(String session_key) {
                this.session_key = session_key;
            }



            public void setVideoport(String videoport) {
                this.videoport = videoport;
            }
        }
    }
}
