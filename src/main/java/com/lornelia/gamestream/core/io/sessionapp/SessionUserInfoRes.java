/*
 * Declares a ResponseBean whose payload holds time_slot_msg, time_slot_status, used_money,
 * used_integral, yundou_amount, is_show_used_money and a nested OnLineTime record. All of it is
 * stored data with accessors and no logic.
 */
package com.lornelia.gamestream.core.io.sessionapp;

import com.lornelia.gamestream.core.io.ResponseBean;

public class SessionUserInfoRes extends ResponseBean<SessionUserInfoRes.SessionUserInfoResponse> {


    public static class SessionUserInfoResponse {


        private String time_slot_msg;
        private OnLineTime onlinetime;
        private int time_slot_status;
        /**
         * used_money and used_integral are ints that read 0 until set, while yundou_amount is a
         * String, so combining them needs parsing first.
         */
        private int used_money;
        private int used_integral;
        private String yundou_amount;
        /**
         * is_show_used_money is an int, not a boolean. getIsShowUsedMoney returns the raw number,
         * so callers decide how to interpret it.
         */
        private int is_show_used_money;

        public int getIsShowUsedMoney() {
            return is_show_used_money;
        }

        public OnLineTime getOnlinetime() {
            return onlinetime;
        }

        public String getTimeSlotMsg() {
            return time_slot_msg;
        }

        public int getTimeSlotStatus() {
            return time_slot_status;
        }

        public int getUsedIntegral() {
            return used_integral;
        }

        public int getUsedMoney() {
            return used_money;
        }

        public String getYundouAmount() {
            return yundou_amount;
        }

        public void setIsShowUsedMoney(int is_show_used_money) {
            this.is_show_used_money = is_show_used_money;
        }

        public void setOnlinetime(OnLineTime onlinetime) {
            this.onlinetime = onlinetime;
        }

        public void setTimeSlotMsg(String time_slot_msg) {
            this.time_slot_msg = time_slot_msg;
        }

        public void setTimeSlotStatus(int time_slot_status) {
            this.time_slot_status = time_slot_status;
        }

        public void setUsedIntegral(int used_integral) {
            this.used_integral = used_integral;
        }

        public void setUsedMoney(int used_money) {
            this.used_money = used_money;
        }

        public void setYundouAmount(String yundou_amount) {
            this.yundou_amount = yundou_amount;
        }

        /**
         * Holds a title and a value as strings plus two ints, delay_show and time_slot_in, each 0
         * until set.
         */
        public static class OnLineTime {

            private String title;

            private String value;
            private int delay_show;

            public int getDelay_show() {
                return delay_show;
            }

            public String getTitle() {
                return title;
            }

            public String getValue() {
                return value;
            }

            public void setDelay_show(int delay_show) {
                this.delay_show = delay_show;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setValue(String value) {
                this.value = value;
            }

            /**
             * time_slot_in is declared after the accessors above, but it is an ordinary member
             * with its own getter and setter, like delay_show.
             */
            private int time_slot_in;

            public int getTime_slot_in() {
                return time_slot_in;
            }

            public void setTime_slot_in(int time_slot_in) {
                this.time_slot_in = time_slot_in;
            }
        }
    }
}
