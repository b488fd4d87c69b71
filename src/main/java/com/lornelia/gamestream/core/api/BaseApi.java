/*
 * Holds the server address constants. When the class initializes, it picks development,
 * pre-release or release hosts from two AppInfo mode flags and appends fixed paths to form full
 * endpoint URLs. There are three bases: the main API host, a cloud host used for the list
 * endpoint, and a separate host for delay logs. Because every field is a static final, the chosen
 * mode stays fixed for the life of the process.
 */
package com.lornelia.gamestream.core.api;

import com.lornelia.base.components.AppInfo;

public class BaseApi {
    private static final boolean IS_DEBUG = AppInfo.isDevelopMode();
    private static final boolean IS_PRE = AppInfo.isPreReleaseMode();

    public static final String DEBUG_BASE_ADDRESS = "http://api-test.example/";
    public final static String DEBUG_BASE_POST_DELAY_TIME_ADDRESS = "http://stats.example:1024/";
    public static final String DEBUG_BASE_ADDRESS_YUN = "http://cloud-test.example/";

    public static final String PRE_BASE_ADDRESS = "http://api-pre.example/";
    public static final String RELEASE_BASE_ADDRESS = "http://api.example/";

    public final static String RELASE_BASE_POST_DELAY_TIME_ADDRESS = "http://stats.example:1024/";
    public static final String PRE_BASE_ADDRESS_YUN = "http://cloud-pre.example/";
    public static final String RELEASE_BASE_ADDRESS_YUN = "http://cloud.example/";


    /**
     * The development flag is checked first. If both flags are true, the debug host is used; if
     * neither is, the release host is used.
     */
    public static final String BASE_ADDRESS = (IS_DEBUG ? DEBUG_BASE_ADDRESS : IS_PRE ? PRE_BASE_ADDRESS : RELEASE_BASE_ADDRESS);

    /**
     * Takes the release constant directly, so this base does not depend on either mode flag.
     */
    public final static String BASE_POST_DELAY_TIME_ADDRESS =RELASE_BASE_POST_DELAY_TIME_ADDRESS;

    /**
     * Follows the same precedence as BASE_ADDRESS, applied to the cloud hosts.
     */
    public static final String BASE_ADDRESS_YUN = IS_DEBUG ? DEBUG_BASE_ADDRESS_YUN : IS_PRE ? PRE_BASE_ADDRESS_YUN : RELEASE_BASE_ADDRESS_YUN;


    /**
     * SessionApi repeats these relative paths in its annotations, where Retrofit resolves them
     * against the base; editing a path here does not change the request Retrofit sends.
     */
    public static final String SESSION_APP_ADDRESS = BASE_ADDRESS + "api/index.php/service/connect_service";//开启session
    public static final String QUIT_SESSION_APP_ADDRESS = BASE_ADDRESS + "api/index.php/serverMange/exit_server";//退出session
    public static final String GET_SESSION_INFO_ADDRESS = BASE_ADDRESS + "api/index.php/server/get_session_key";//获取session注册信息
    public static final String RESTART_SESSION_ADDRESS = BASE_ADDRESS + "api/index.php/serverMange/restart";//重启session
    public static final String SYSTEM_RESET_SESSION_ADDRESS = BASE_ADDRESS + "api/index.php/serverMange/resetSystem";//system
    public static final String GET_SESSION_USER_INFO_ADDRESS = BASE_ADDRESS + "api/index.php/serverMange/use_info";//get session user info
    public static final String CONSUMPTION_BY_VOLUME_ADDRESS = BASE_ADDRESS + "api/index.php/serverMange/to_anliang";
    public static final String QUIT_SESSION_TIP_ADDRESS = BASE_ADDRESS + "api/index.php/serverMange/exit_server_txt";//退出session时的提示文字
    public static final String GET_TIME_OFF_ADDRESS = BASE_ADDRESS + "api/index.php/user/list_user_off_time";
    public static final String SET_TIME_0FF_ADDRESS = BASE_ADDRESS + "api/index.php/user/set_user_off_time";
    /**
     * Appends to the stats base, not BASE_ADDRESS, so this URL lives on a different host and port.
     */
    public static final String POST_DELAY_TIME_ADDRESS = BASE_POST_DELAY_TIME_ADDRESS + "delaylog";

    public static final String SWITCH_STATUS_ADDRESS = BASE_ADDRESS + "api/index.php/service/switchStatus";

    /**
     * Built on the cloud base, unlike the endpoints above.
     */
    public static final String GET_ALL_LIST = BASE_ADDRESS_YUN + "api/apk/get_allList.php";

}
