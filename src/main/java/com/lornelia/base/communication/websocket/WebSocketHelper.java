/*
 * Builds the socket URL from the debug or release prefix chosen by AppInfo.isDevelopMode, followed
 * directly by the string form of a LoginBean whose name is appRom.
 */
package com.lornelia.base.communication.websocket;

import com.lornelia.base.components.AppInfo;
import com.lornelia.base.io.websocket.LoginBean;

public class WebSocketHelper {

    private static final String DEBUG_WS_URL = "ws://debug-socket.example:9504?";
    private static final String RELEASE_WS_URL = "ws://socket.example:9504?";

    public static String getWsUrl(String appRom) {
        String pre = AppInfo.isDevelopMode() ? DEBUG_WS_URL : RELEASE_WS_URL;
        LoginBean loginBean = new LoginBean();
        loginBean.setName(appRom);
        return pre + loginBean.toString();
    }
}
