/*
 * Wraps a usage result: a success flag, a message and a TimeInfo holding usage time in two forms.
 * data is null until set, so callers must check it before reading TimeInfo.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

/**
 * 今日使用时长
 */
public class UsedTimeLen {
    private TimeInfo data;
    private String msg;
    private boolean success;

    public TimeInfo getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(TimeInfo data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public static class TimeInfo {
        /**
         * todayUseTime is an int defaulting to 0, while useTime is a separate String, and neither
         * is computed from the other.
         */
        private int todayUseTime;
        private String useTime;

        public int getTodayUseTime() {
            return todayUseTime;
        }

        public String getUseTime() {
            return useTime;
        }

        public void setTodayUseTime(int todayUseTime) {
            this.todayUseTime = todayUseTime;
        }

        public void setUseTime(String useTime) {
            this.useTime = useTime;
        }

    }

}
