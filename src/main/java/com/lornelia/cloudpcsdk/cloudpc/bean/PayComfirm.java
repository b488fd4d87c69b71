/*
 * Pay confirmation response whose Data payload carries the queue data as a string and one
 * Connect.Meal server entry.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

import com.lornelia.cloudpcsdk.cloudpc.mode.ApiResponse;

/**
 * 按量付费确认的返回：103 排队数据，104 可连接的服务器
 */
public class PayComfirm extends ApiResponse<PayComfirm.Data> {

    public static class Data {
        private String cque_data;
        private Connect.Meal ser_data;

        public String getCque_data() {
            return cque_data;
        }

        public Connect.Meal getSer_data() {
            return ser_data;
        }
    }
}
