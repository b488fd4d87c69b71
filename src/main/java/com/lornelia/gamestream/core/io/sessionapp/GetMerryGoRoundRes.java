/*
 * Declares a ResponseBean whose payload pairs a list of GMGRItem entries with one Time record.
 * Each GMGRItem holds text, a name, an icon URL, a click URL and a click type as strings. Time
 * holds start and end strings and an int interval. There is no logic here, only accessors.
 */
package com.lornelia.gamestream.core.io.sessionapp;

import com.lornelia.gamestream.core.io.ResponseBean;

import java.util.List;

public class GetMerryGoRoundRes extends ResponseBean<GetMerryGoRoundRes.GetMerryGoRoundResponse> {

    public static class GetMerryGoRoundResponse {


        /**
         * Stays null until setData is called, so callers must check it before iterating. An empty
         * list and a missing list are distinct cases here.
         */
        private List<GMGRItem> marquee_info;

        private Time time;

        public List<GMGRItem> getMarquee_info() {
            return marquee_info;
        }

        public Time getTime() {
            return time;
        }

        /**
         * setData is the only setter for marquee_info; there is no setMarquee_info.
         */
        public void setData(List<GMGRItem> marquee_info) {
            this.marquee_info = marquee_info;
        }

        public void setTime(Time time) {
            this.time = time;
        }


    }


    public static class GMGRItem {

        private String textInfo;

        /**
         * clickType and clickUrl are separate strings, and nothing here enforces any link between
         * them.
         */
        private String clickType;
        private String clickUrl;
        private String icon_url;

        private String name;

        public String getClickType() {
            return clickType;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getName() {
            return name;
        }

        public String getTextInfo() {
            return textInfo;
        }

        public void setClickType(String clickType) {
            this.clickType = clickType;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTextInfo(String textInfo) {
            this.textInfo = textInfo;
        }
    }


    public static class Time {


        private String end;

        /**
         * interval reads 0 until set, and start and end stay unparsed strings.
         */
        private int interval;

        private String start;

        public String getEnd() {
            return end;
        }

        public int getInterval() {
            return interval;
        }

        public String getStart() {
            return start;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public void setStart(String start) {
            this.start = start;
        }


    }

}
