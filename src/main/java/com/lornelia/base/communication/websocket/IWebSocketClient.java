package com.lornelia.base.communication.websocket;

/**
 * Websocket Client Interface
 *
 */
public interface IWebSocketClient {
    /** indicates normal closure, meaning that the purpose for which the connection was established has been fulfilled. */
    public static final int CLOSE_NORMAL = 1000;

    void connect(String url);

    /**
     * Close webSocket by self
     * @return close is or not success
     */
    boolean closeBySelf();

    /**
     * After webSocket closed, never can open this webSocket by open()
     */
    void cancel();

    /**
     * reconnected
     */
    void reconnect();

    /**
     * Send Obj(String or ByteString)
     * @param data String or ByteString
     * @return send is or not success
     */
    boolean sendObject(Object data);

    /**
     * WebSocket Current Status
     */
    enum ReadyState {
        CONNECTING, OPEN, CLOSING, CLOSED
    }
}
