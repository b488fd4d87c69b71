/*
 * Defines only string constants for the stream flow: thirteen key names, each the package prefix
 * followed by the constant's own name, three one-character message-type values, and one action
 * name without that prefix. The class has no state or methods. Every field is a compile-time
 * constant, so Java copies its value into the classes that use it, and changing a value means
 * recompiling those classes too.
 */
package com.lornelia.gamestream.core.config;

public class GSIntent {
    public static final String KEY_SESSION_CID = "com.lornelia.gamestream.KEY_SESSION_CID";
    public static final String KEY_SESSION_CTYPE = "com.lornelia.gamestream.KEY_SESSION_CTYPE";
    //----------------------- 流程所需参数
    public static final String KEY_GSTREAM_KEY = "com.lornelia.gamestream.KEY_GSTREAM_KEY";

    //---------------------- 通用广播接收相关内容
    public static final String KEY_GAMESTREAM_CID = "com.lornelia.gamestream.KEY_GAMESTREAM_CID";
    public static final String KEY_GAMESTREAM_ACT_MSG = "com.lornelia.gamestream.KEY_GAMESTREAM_ACT_MSG";
    public static final String KEY_GAMESTREAM_IM_BROADCAST_VALUE = "com.lornelia.gamestream.KEY_GAMESTREAM_IM_BROADCAST_VALUE";
    public static final String KEY_GAMESTREAM_IM_BROADCAST_ACTION = "com.lornelia.gamestream.KEY_GAMESTREAM_IM_BROADCAST_ACTION";
    public static final String KEY_GAMESTREAM_MSG_TYPE = "com.lornelia.gamestream.KEY_GAMESTREAM_MSG_TYPE";
    public static final String KEY_GAMESTREAM_QUIT_SESSION = "com.lornelia.gamestream.KEY_GAMESTREAM_QUIT_SESSION";
    public static final String KEY_GAMESTREAM_QUIT_SESSION_AD_IMG_URL = "com.lornelia.gamestream.KEY_GAMESTREAM_QUIT_SESSION_AD_IMG_URL";
    public static final String KEY_GAMESTREAM_QUIT_SESSION_AD_CLICK_URL = "com.lornelia.gamestream.KEY_GAMESTREAM_QUIT_SESSION_AD_CLICK_URL";
    public static final String KEY_GAMESTREAM_BROADCAST_ACTION = "com.lornelia.gamestream.KEY_GAMESTREAM_BROADCAST_ACTION";
    public static final String KEY_CONTACT_CUSTOMER_SERVICE = "com.lornelia.gamestream.KEY_CONTACT_CUSTOMER_SERVICE";
    /**
     * The three message-type values differ only by digit, so any new type needs a digit string not
     * already used here.
     */
    public static final String KEY_GAMESTREAM_MSG_TYPE_EXPERIENCE = "0"; //试用时间提醒
    public static final String KEY_GAMESTREAM_MSG_TYPE_TO_REMIND_CONSUMPTION = "1"; //消耗提醒
    public static final String KEY_GAMESTREAM_MSG_TYPE_RECHAREGE = "2";//充值提醒
    /**
     * Unlike the keys above, this action string has no package prefix, so it must be used exactly
     * as written.
     */
    public static final String KEY_RECHARGE_BROADCAST_ACTION = "AppReceiver_Action_ReCharge";
}
