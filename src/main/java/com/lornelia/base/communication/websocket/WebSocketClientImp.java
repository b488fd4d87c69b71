/*
 * Drives one OkHttp WebSocket and tracks its ReadyState. connect moves CLOSED to CONNECTING, and
 * the inner listener sets OPEN, CLOSING or CLOSED as OkHttp reports events, forwarding each event
 * unchanged to the WebSocketHandler. reconnect reuses the last request and listener once the state
 * is CLOSED. connect reuses any builder given through resetRequestBuilder and replaces only its
 * URL.
 */
package com.lornelia.base.communication.websocket;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.OkHttpClient;

import okio.ByteString;

import com.lornelia.gamestream.core.utils.GSLog;

public class WebSocketClientImp implements IWebSocketClient {
    private static final String TAG = "WebSocketClientImp";
    private final OkHttpClient mClient;
    private WebSocketListener mWebSocketListener;
    private WebSocket mWebSocket;
    private Request.Builder mRequestBuilder;
    private WebSocketClient.WebSocketHandler mWebSocketHandler;
    private ReadyState mReadyState = ReadyState.CLOSED;

    public WebSocketClientImp(OkHttpClient client, WebSocketClient.WebSocketHandler handler) {
        mClient = client;
        mWebSocketHandler = handler;
    }

    public void cancel() {
        if (mWebSocket != null) mWebSocket.cancel();
    }

    @Override
    public boolean closeBySelf() {
        // OkHttp's close returns false when a shutdown has already started or the socket is
        // released; here it is also false before any connect.
        return mWebSocket != null && mWebSocket.close(CLOSE_NORMAL, "Anormalclosure");
    }

    public void connect(String url) {
        // A new listener for each connect; reconnect later reuses whichever listener the last
        // connect created.
        mWebSocketListener = new WebSocketListenerWrapper();
        if (mRequestBuilder == null) {
            // newWebSocket returns at once and the handshake runs in the background, so the state
            // stays CONNECTING until onOpen or onFailure arrives.
            mWebSocket = mClient.newWebSocket(new Request.Builder().url(url).build(), mWebSocketListener);
        } else {
            mWebSocket = mClient.newWebSocket(mRequestBuilder.url(url).build(), mWebSocketListener);
        }
        mReadyState = ReadyState.CONNECTING;
    }

    public ReadyState getReadyState() {
        return mReadyState;
    }

    /** reconnect after close */
    public void reconnect() {
        if (mReadyState == ReadyState.CLOSED) {
            // Needs an earlier connect, since it reads the request of the previous socket; the new
            // socket replaces the old one in mWebSocket.
            mWebSocket = mClient.newWebSocket(mWebSocket.request(), mWebSocketListener);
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
    public WebSocketClientImp resetRequestBuilder(Request.Builder builder) {
        // Headers or other settings on the builder carry over to later connects; connect
        // overwrites only the URL.
        mRequestBuilder = builder;
        return this;
    }

    public boolean sendObject(Object data) {
        // A null matches neither type and so throws. A String or ByteString with no socket gives
        // false; otherwise the result is OkHttp's send, which is false when the message was not
        // queued.
        boolean ret = true;
        if (data instanceof String) {
            ret = mWebSocket != null && mWebSocket.send(((String) data));
        } else if (data instanceof ByteString) {
            ret = mWebSocket != null && mWebSocket.send(((ByteString) data));
        }
        else throw new IllegalArgumentException("OkhttpWebSocketClient can only send String or ByteString");
        return ret;
    }

    public class WebSocketListenerWrapper extends WebSocketListener {
        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            GSLog.info(TAG + "web" + "Socket: onClosed reason: " + reason);
            mReadyState = ReadyState.CLOSED;
            mWebSocketHandler.preParseOnClosed(webSocket, code, reason);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            GSLog.info(TAG + "web" + "Socket: onClosing reason: " + reason);
            mReadyState = ReadyState.CLOSING;
            mWebSocketHandler.preParseOnClosing(webSocket, code, reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // A failure ends this socket, so the state goes straight to CLOSED, which lets
            // reconnect run.
            mReadyState = ReadyState.CLOSED;
            GSLog.warning(TAG + "web" + "Socket: onFailure response: " + response);
            mWebSocketHandler.preParseOnFailure(webSocket, t, response);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            GSLog.info(TAG + "web" + "Socket: onMessage text: " + text);
            mWebSocketHandler.preParseOnMessage(webSocket, text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            GSLog.info(TAG + "web" + "Socket: onMessage bytes: " + bytes);
            mWebSocketHandler.preParseOnMessage(webSocket, bytes);
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            GSLog.info(TAG + "web" + "Socket: onOpen: " + response);
            // Keeps the socket that OkHttp reports as open.
            mWebSocket = webSocket;
            mReadyState = ReadyState.OPEN;
            mWebSocketHandler.preParseOnOpen(webSocket, response);
        }
    }
}
