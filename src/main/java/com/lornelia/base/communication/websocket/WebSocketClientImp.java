package com.lornelia.base.communication.websocket;

import a.aa;
import a.ac;
import a.ag;
import a.ah;
import a.x;

import b.f;

import com.lornelia.gamestream.core.utils.GSLog;

public class WebSocketClientImp implements IWebSocketClient {
    private static final String TAG = "WebSocketClientImp";
    private final x mClient;
    private ah mWebSocketListener;
    private ag mWebSocket;
    private aa.a_2 mRequestBuilder;
    private WebSocketClient.WebSocketHandler mWebSocketHandler;
    private ReadyState mReadyState = ReadyState.CLOSED;

    public WebSocketClientImp(x client, WebSocketClient.WebSocketHandler handler) {
        mClient = client;
        mWebSocketHandler = handler;
    }

    public void cancel() {
        if (mWebSocket != null) mWebSocket.b();
    }

    @Override
    public boolean closeBySelf() {
        return mWebSocket != null && mWebSocket.a(CLOSE_NORMAL, "Anormalclosure");
    }

    public void connect(String url) {
        mWebSocketListener = new WebSocketListenerWrapper();
        if (mRequestBuilder == null) {
            mWebSocket = mClient.a(new aa.a_2().a(url).a(), mWebSocketListener);
        } else {
            mWebSocket = mClient.a(mRequestBuilder.a(url).a(), mWebSocketListener);
        }
        mReadyState = ReadyState.CONNECTING;
    }

    public ReadyState getReadyState() {
        return mReadyState;
    }

    /** reconnect after close */
    public void reconnect() {
        if (mReadyState == ReadyState.CLOSED) {
            mWebSocket = mClient.a(mWebSocket.a(), mWebSocketListener);
            mReadyState = ReadyState.CONNECTING;
        } else {
            GSLog.warning(TAG + "Cannot reconnect because status is error!");
        }
    }

    /**
     * Set Client FatherBuild
     *
     * @param builder request builder used by connect
     * @return this
     */
    public WebSocketClientImp resetRequestBuilder(aa.a_2 builder) {
        mRequestBuilder = builder;
        return this;
    }

    public boolean sendObject(Object data) {
        boolean ret = true;
        if (data instanceof String) {
            ret = mWebSocket != null && mWebSocket.a(((String) data));
        } else if (data instanceof f) {
            ret = mWebSocket != null && mWebSocket.a(((f) data));
        }
        else throw new IllegalArgumentException("OkhttpWebSocketClient can only send String or ByteString");
        return ret;
    }

    public class WebSocketListenerWrapper extends ah {
        @Override
        public void onClosed(ag webSocket, int code, String reason) {
            GSLog.info(TAG + "web" + "Socket: onClosed reason: " + reason);
            mReadyState = ReadyState.CLOSED;
            mWebSocketHandler.preParseOnClosed(webSocket, code, reason);
        }

        @Override
        public void onClosing(ag webSocket, int code, String reason) {
            GSLog.info(TAG + "web" + "Socket: onClosing reason: " + reason);
            mReadyState = ReadyState.CLOSING;
        }

        @Override
        public void onFailure(ag webSocket, Throwable t, ac response) {
            mReadyState = ReadyState.CLOSED;
            GSLog.warning(TAG + "web" + "Socket: onFailure response: " + response);
        }

        @Override
        public void onMessage(ag webSocket, String text) {
            GSLog.info(TAG + "web" + "Socket: onMessage text: " + text);
            mWebSocketHandler.preParseOnMessage(webSocket, text);
        }

        @Override
        public void onMessage(ag webSocket, f bytes) {
            GSLog.info(TAG + "web" + "Socket: onMessage bytes: " + bytes);
            mWebSocketHandler.preParseOnMessage(webSocket, bytes);
        }

        @Override
        public void onOpen(ag webSocket, ac response) {
            GSLog.info(TAG + "web" + "Socket: onOpen: " + response);
            mWebSocket = webSocket;
            mReadyState = ReadyState.OPEN;
            mWebSocketHandler.preParseOnOpen(webSocket, response);
        }
    }
}
