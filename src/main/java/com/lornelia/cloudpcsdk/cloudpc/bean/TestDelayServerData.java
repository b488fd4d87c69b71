/*
 * Carries the result of a server test: a success flag, a message, a list of TestServerInfo entries
 * and an Extra block. Extra holds two Level objects plus loose int values, and Level groups three
 * ints labelled excellent, medium and inferior. TestServerInfo entries can be ordered with their
 * own compareTo, but nothing in this class sorts them.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

import java.util.List;

public class TestDelayServerData {

    /**
     * Stored and returned by reference, and null until setData is called.
     */
    private List<TestServerInfo> data;
    private Extra extra;
    private String msg;
    private boolean success;


    public List<TestServerInfo> getData() {
        return data;
    }

    public Extra getExtra() {
        return extra;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(List<TestServerInfo> data) {
        this.data = data;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Groups two Level objects, top-level excellent and medium ints, a max_idc int and an
     * explanation text. Each int reads 0 when unset.
     */
    public static class Extra {
        /**
         * delay_param and netWork_param are separate Level objects, and either stays null if never
         * set, so callers must check for null before reading their fields.
         */
        private Level delay_param;
        /**
         * 优
         */
        private int excellent;
        private String explainCon;
        private int max_idc;
        /**
         * 良
         */
        private int medium;
        private Level netWork_param;

        public Level getDelay_param() {
            return delay_param;
        }

        public int getExcellent() {
            return excellent;
        }

        public String getExplainCon() {
            return explainCon;
        }

        public int getMax_idc() {
            return max_idc;
        }

        public int getMedium() {
            return medium;
        }

        public Level getNetWork_param() {
            return netWork_param;
        }

        public void setDelay_param(Level delay_param) {
            this.delay_param = delay_param;
        }

        public void setExcellent(int excellent) {
            this.excellent = excellent;
        }

        public void setExplainCon(String explainCon) {
            this.explainCon = explainCon;
        }

        public void setMax_idc(int max_idc) {
            this.max_idc = max_idc;
        }

        public void setMedium(int medium) {
            this.medium = medium;
        }

        public void setNetWork_param(Level netWork_param) {
            this.netWork_param = netWork_param;
        }
    }

    /**
     * Groups three int values. The no-argument constructor leaves all three at 0, while the
     * three-argument one sets them in one step.
     */
    public static class Level {
        /**
         * 优
         */
        private int excellent;
        /**
         * 差
         */
        private int inferior;
        /**
         * 良
         */
        private int medium;

        public Level() {
        }

        /**
         * Arguments come in the order excellent, medium, inferior, which differs from the field
         * order: new Level(10, 20, 30) sets excellent to 10, medium to 20 and inferior to 30. No
         * check is made that the values follow any order.
         */
        public Level(int excellent, int medium, int inferior) {
            this.excellent = excellent;
            this.medium = medium;
            this.inferior = inferior;
        }

        public int getExcellent() {
            return excellent;
        }

        public int getInferior() {
            return inferior;
        }

        public int getMedium() {
            return medium;
        }

        public void setExcellent(int excellent) {
            this.excellent = excellent;
        }

        public void setInferior(int inferior) {
            this.inferior = inferior;
        }

        public void setMedium(int medium) {
            this.medium = medium;
        }
    }

}
