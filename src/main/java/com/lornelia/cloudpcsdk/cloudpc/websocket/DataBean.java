/*
 * Defines the JSON shapes exchanged over the push websocket, which Gson maps field by field. An
 * incoming message is an envelope holding a type string and a data object whose class is chosen by
 * T. The handler first reads it with BaseBean to learn the type, then reads the same text again
 * with UserNum, WaitSucc or NotifyBean. Outgoing packages are SendBean objects that pair an
 * operation name with a BaseBean carrying a user name and a message id.
 */
package com.lornelia.cloudpcsdk.cloudpc.websocket;

/**
 * T is bounded by BaseBean, so every usable payload carries msg, msgid and uname; statusBean does
 * not extend BaseBean and so cannot be used as T.
 */
public class DataBean<T extends DataBean.BaseBean> {
    /**
     * The handler compares type against these to pick the payload class; Type_TimeGone,
     * Type_ChangePay and Type_Not_Money all share the NotifyBean payload.
     */
    public static final String Type_Queueing = "queueing_order";
    public static final String Type_WaitSuc = "push_single_queueing";
    /**
     * Same string as SendBean.Op_KeepAlive; a message of this type is treated as the server's
     * answer to a keep-alive package.
     */
    public static final String Type_KeepAlive = "get_online";
    public static final String Type_TimeGone = "push_time_msg";
    public static final String Type_ChangePay = "notify_user_delay";
    public static final String Type_Not_Money = "notify_user_charge";

    /**
     * Gson fills this with the class named in the caller's TypeToken, so getData returns whatever
     * payload class the caller asked for.
     */
    private T data;
    private String type;

    public T getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }

    /*
     * "msgid":"","uname":"","time":"","order":""
     */
    public static class UserNum extends BaseBean {
        private String order;
        private String time;

        public String getOrder() {
            return order;
        }
        public String getTime() {
            return time;
        }

        public void setOrder(String order) {
            this.order = order;
        }
        public void setTime(String time) {
            this.time = time;
        }
    }

    /*
     * "msgid":"","uname":"","txt":"","game_mark":"","pcode":"","resourceid":""
     */
    public static class WaitSucc extends BaseBean {
        private String time_slot_txt;
        /**
         * Held as an int, so a value Gson cannot read as an int makes the whole parse throw.
         */
        private int time_slot_in;
        private String txt;
        private String game_mark;
        private String pcode;
        private String resourceid;
        private String login_name;
        private String productcode;
        private String product_vip;

        public String getTime_slot_txt() {
            return time_slot_txt;
        }

        public int getTime_slot_in() {
            return time_slot_in;
        }

        public String getTxt() {
            return txt;
        }

        public String getGame_mark() {
            return game_mark;
        }

        public String getPcode() {
            return pcode;
        }

        public String getResourceid() {
            return resourceid;
        }

        public String getLogin_name() {
            return login_name;
        }

        public String getProductcode() {
            return productcode;
        }

        public String getProduct_vip() {
            return product_vip;
        }

        public void setTime_slot_txt(String time_slot_txt) {
            this.time_slot_txt = time_slot_txt;
        }

        public void setTime_slot_in(int time_slot_in) {
            this.time_slot_in = time_slot_in;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        public void setGame_mark(String game_mark) {
            this.game_mark = game_mark;
        }

        public void setPcode(String pcode) {
            this.pcode = pcode;
        }

        public void setResourceid(String resourceid) {
            this.resourceid = resourceid;
        }

        public void setLogin_name(String login_name) {
            this.login_name = login_name;
        }

        public void setProductcode(String productcode) {
            this.productcode = productcode;
        }

        public void setProduct_vip(String product_vip) {
            this.product_vip = product_vip;
        }
    }

    /*
     * "msgid":"","uname":"","cid":""
     */
    public static class NotifyBean extends BaseBean {
        /**
         * Passed on as the cid extra of the handler's local broadcast.
         */
        private String cid;

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }
    }

    /*
     * "success":""
     */
    public static class statusBean {
        private String success;

        public String getSuccess() {
            return success;
        }

        public void setSuccess(String success) {
            this.success = success;
        }
    }

    public static class BaseBean {
        private String msg;
        /**
         * Echoed back unchanged in a confirm_msgid package after a queue-success or notify
         * message.
         */
        private int msgid;
        private String uname;

        public String getMsg() {
            return msg;
        }

        public int getMsgid() {
            return msgid;
        }

        public String getUname() {
            return uname;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setMsgid(int msgid) {
            this.msgid = msgid;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }
    }
    
    /**
     * Serialized by Gson as op plus a params object; Gson's default setup leaves out null fields.
     */
    public static class SendBean {
        public static final String Op_KeepAlive = "get_online";
        public static final String Op_ReceiveConfirm = "confirm_msgid";

        private String op;
        private BaseBean params;

        public SendBean() {
        }

        /**
         * Builds params from a fresh BaseBean whose msg stays null. Confirms use a null uname with
         * the received id, and keep-alives use the stored phone number with id 0.
         */
        public SendBean(String op, String uname, int msgId) {
            this.op = op;
            BaseBean baseBean = new BaseBean();
            baseBean.setUname(uname);
            baseBean.setMsgid(msgId);

            this.params = baseBean;
        }

        public String getOp() {
            return op;
        }

        public BaseBean getParams() {
            return params;
        }

        public void setOp(String op) {
            this.op = op;
        }

        public void setParams(BaseBean params) {
            this.params = params;
        }
    }
}
