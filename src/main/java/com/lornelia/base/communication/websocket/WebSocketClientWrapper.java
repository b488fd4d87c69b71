/*
 * Single shared entry point that holds the OkHttpClient, the current WebSocketClient and the
 * subscriber stub, and turns socket events into stub calls and connection flags. Callers must call
 * initOkhttpClient and setWebSocketHandleStub before connect. Without the client, connect throws;
 * without the stub, it builds a WebSocketClient but never starts it. Every WebSocketClient it
 * creates reports to the single mWebSocketHandler below.
 */
package com.lornelia.base.communication.websocket;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.OkHttpClient;

import okio.ByteString;

import com.lornelia.gamestream.core.utils.GSLog;

/**
 * 暴露的Websocket的包装类<br/>
 * 使用WebSocketClient触发<br/>
 * 说明： 1.WebSocketClientImp中WebSocketListenerWrapper（类）处理okwebsocket返回（如onopen、onclose等）<br/>
 * 2.WebSocketClient用来启动websocket,持有okwebsocket所需的httpclient<br/>
 * 3.WebsocketClientWrapper统一调用者和提供外部交互接口（类似遥控器）<br/>
 * 4.WebsocketHandler在okwebsocket执行完预处理后再执行该接口
 *
 */
public class WebSocketClientWrapper {
    private static final String TAG = "WebSocketClientWrapper";
    /**
     * 提供外部交互代理类:{@link AbstractWebSocketHandleStub}
     */
    private AbstractWebSocketHandleStub mWebSocketHandleStub;

    private WebSocketClient mWebSocketClient;
    /**
     * isConnected follows the current socket and is cleared on close or failure; the static
     * hasConnected stays true from the first open until disConnect.
     */
    private volatile boolean isConnected = false;
    private OkHttpClient innerOkhttpClient;
    private static volatile boolean hasConnected = false;

    /**
     * INSTANCE is created on the first getInstance call; JVM class initialization runs once, so
     * concurrent first calls get the same instance.
     */
    private static final class WebSocketClientWrapperHolder {
        private static final WebSocketClientWrapper INSTANCE = new WebSocketClientWrapper();
    }

    private WebSocketClientWrapper() {
    }

    public static WebSocketClientWrapper getInstance() {
        return WebSocketClientWrapperHolder.INSTANCE;
    }


    public void connect(String url) {
        if (innerOkhttpClient == null) {
            throw new IllegalStateException("Not initialized OkhttpClient");
        }
        // Only one client is kept: the previous one is closed first, and its late callbacks still
        // reach the same handler and stub.
        if (mWebSocketClient != null) {
            mWebSocketClient.disConnect();
        }
        mWebSocketClient = new WebSocketClient(innerOkhttpClient, url, mWebSocketHandler);

        if (mWebSocketHandleStub != null) {
            mWebSocketClient.connect();//Bind Callback && Start To Connect
        }
    }

    public void disConnect() {
        if (null != mWebSocketClient) {
            mWebSocketClient.disConnect();
        }
        isConnected = false;
        hasConnected = false;
    }

    public AbstractWebSocketHandleStub getWebSocketHandleStub() {
        return mWebSocketHandleStub;
    }

    /**
     * Access server return success
     */
    public boolean hasConnected() {
        return hasConnected;
    }


    public void initOkhttpClient(OkHttpClient okhttpClient) {
        innerOkhttpClient = okhttpClient;
    }


    /**
     * Current connection state
     */
    public boolean isConnected() {
        return isConnected;
    }

    public boolean isSocketExist() {
        return mWebSocketClient != null && mWebSocketClient.isSocketExist();
    }

    public boolean send(Object data) {
        GSLog.info(TAG + "send: " + data);
        return mWebSocketClient != null && mWebSocketClient.send(data);
    }

    public void setWebSocketHandleStub(AbstractWebSocketHandleStub handleStub) {
        // Observers are not carried over, since the new stub has its own map; initListener must
        // run here so the stub's tasks have listeners before events arrive.
        this.mWebSocketHandleStub = handleStub;
        if (mWebSocketHandleStub != null) {
            mWebSocketHandleStub.initListener();
        }
    }

    private WebSocketClient.WebSocketHandler mWebSocketHandler = new WebSocketClient.WebSocketHandler() {
        @Override
        public void preParseOnMessage(WebSocket mWebSocket, String msg) {
            if (mWebSocketHandleStub != null) {
                mWebSocketHandleStub.handleMessage(mWebSocket, msg);
            }
        }

        @Override
        public void preParseOnMessage(WebSocket mWebSocket, ByteString bytes) {
            if (mWebSocketHandleStub != null) {
                mWebSocketHandleStub.handleMessage(mWebSocket, bytes);
            }
        }

        @Override
        public void preParseOnOpen(WebSocket mWebSocket, Response response) {
            if (mWebSocketHandleStub != null) {
                // 先走预处理在走stub
                mWebSocketHandleStub.handleConnect(mWebSocket, response);
                // Set only after handleConnect returns, so observers refreshed for the open event
                // still read isConnected as false.
                isConnected = true;
                hasConnected = true;
            }
        }

        @Override
        public void preParseOnClosing(WebSocket mWebSocket, int code, String reason) {
            if (mWebSocketHandleStub != null) {
                mWebSocketHandleStub.handleCloseInfo(mWebSocket, code, reason);
            }
        }

        @Override
        public void preParseOnClosed(WebSocket mWebSocket, int code, String reason) {
            if (mWebSocketHandleStub != null) {
                mWebSocketHandleStub.handleCloseInfo(mWebSocket, code, reason);
            }
            // Cleared even without a stub; hasConnected is left as it is.
            isConnected = false;
        }

        @Override
        public void preParseOnFailure(WebSocket mWebSocket, Throwable t, Response response) {
            if (mWebSocketHandleStub != null) {
                mWebSocketHandleStub.handleFailure(mWebSocket, t, response);
            }
            isConnected = false;
        }
    };
}
