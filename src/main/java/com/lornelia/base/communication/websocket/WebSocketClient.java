/*
 * Owns one WebSocketClientImp at a time for a fixed URL and OkHttpClient. connect builds a fresh
 * implementation and starts it, send forwards data to it, and disConnect closes it and drops the
 * reference. Events go from the implementation straight to the WebSocketHandler given at
 * construction. Errors thrown while starting are reported through that handler's failure callback.
 */
package com.lornelia.base.communication.websocket;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.OkHttpClient;

import okio.ByteString;

import com.lornelia.gamestream.core.utils.GSLog;

import javax.net.ssl.TrustManager;

/**
 * WebSocket的包装类<br/>
 * 对其使用Listener<br/>
 * 对其操作底层使用WebSocketClientImp
 */
public class WebSocketClient {
    private static final String TAG = "WebSocketClient";
    private OkHttpClient mOkhttpClient;
    private final WebSocketHandler mWebSocketHandler;
    private final String mUrl;
    /**
     * Set through setTrustManager and, being static, shared by every instance.
     */
    private static TrustManager[] sTrustManager;
    private WebSocketClientImp mSocket;

    public static void setTrustManager(TrustManager[] trustManager) {
        sTrustManager = trustManager;
    }

    public WebSocketClient(OkHttpClient httpClient, String url, WebSocketHandler listener) {
        mOkhttpClient = httpClient;
        mUrl = url;
        mWebSocketHandler = listener;
    }

    /** Websockt链接初始化 */
    public void connect() {
        // code only records whether the try block threw; on an exception the handler gets
        // preParseOnFailure with a null socket and a null response, so failure handlers must
        // accept nulls.
        int code = ConnectFailCode.NONE;
        Exception error = null;
        try {
            mSocket = new WebSocketClientImp(mOkhttpClient, mWebSocketHandler);
            mSocket.connect(mUrl);
        } catch (Exception e) {
            code = ConnectFailCode.UNKNOWN;
            error = e;
        }
        if(code != ConnectFailCode.NONE)
            mWebSocketHandler.preParseOnFailure(null, error, null);
    }

    public void disConnect() {
        if (null != mSocket) {
            // The close runs asynchronously and its result is ignored; clearing mSocket at once
            // makes isSocketExist false and send return false, even while the close handshake is
            // still running.
            mSocket.closeBySelf();
            mSocket = null;
        }
    }

    public WebSocketHandler getListener() {
        return mWebSocketHandler;
    }

    public boolean isSocketExist() {
        return mSocket != null;
    }

    /**
     * Gives false without a socket; otherwise it gives the result of sendObject, which throws for
     * data that is neither String nor ByteString.
     */
    public boolean send(Object data) {
        boolean ret = false;
        if (mSocket != null) {
            ret = mSocket.sendObject(data);
        } else {
            GSLog.info(TAG + "Socket not connected");
        }
        return ret;
    }

    public interface WebSocketHandler {
        void preParseOnMessage(WebSocket mWebSocket, String msg);

        void preParseOnMessage(WebSocket mWebSocket, final ByteString bytes);

        void preParseOnOpen(WebSocket mWebSocket, Response response);

        void preParseOnClosing(WebSocket mWebSocket, int code, String reason);

        void preParseOnClosed(WebSocket mWebSocket, int code, String reason);

        void preParseOnFailure(WebSocket mWebSocket, Throwable t, Response response);
    }

    /**
     * 断开的错误码
     */
    public class ConnectFailCode {
        /** 链接被拒绝  */
        public static final int CONNECTION_REFUSE = 744;
        /** 登录失败  */
        public static final int LOGIN_FAIL = 751;
        /** 已有链接  */
        public static final int EXIST_CONNECTION = 747;

        /** 默认开始值 */
        public static final int NONE = 0;
        /** 表示未在服务器断开前获取返回的响应码，或者连接成功时，服务器未返回成功的响应码。 */
        public static final int RECEIVE_NO_REPLAY_FROM_SERVER = 1;
        /** 服务器未返回Upgrade的标准响应头。 */
        public static final int BAD_HEADER = 2;
        /**
         * These values, the 0 to 9 range and the three server codes above are the keys that
         * AbstractWebSocketHandleStub.getCloseCodeDetail maps to messages.
         */
        public static final int NO_HEADER = 3;
        public static final int EOF_EXCEPTION = 4;
        public static final int SSL_EXCEPTION = 5;
        public static final int SOCKET_TIME_OUT = 6;
        public static final int HTTP_STATUS_ERROR = 7;
        /** 正常断开  */
        public static final int CLOSE_BY_SELF = 8;
        /** 初始化失败,或未知原因  */
        public static final int UNKNOWN = 9;
    }
}
