/*
 * The chat engine behind a bound Android service: startInternal opens a socket (through SocketManager) to the
 * server named in the start options, connectInternal connects it, executeInternal sends one operation and
 * reports the server's acknowledgement, disconnectInternal closes it. What happens on the socket goes to the
 * MessageCallback that the subclass makes in createCallback.
 *
 * Start options: "url" the chat server, "query" the handshake query (e.g. the user's token).
 * The server acknowledges an operation with (error, result); a null error is a success.
 */
package com.ixveLor.service;

import android.app.Service;
import android.os.Bundle;

import com.ixveLor.service.callback.MessageCallback;
import com.ixveLor.service.callback.OperationCallback;
import com.ixveLor.socket.SocketConnection;
import com.ixveLor.socket.SocketManager;
import com.ixveLor.socket.events.EventBus;

import org.json.JSONObject;

import io.socket.client.Ack;
import io.socket.client.Socket;

public abstract class BaseService extends Service {

    /** Socket event that carries an operation to the server. */
    public static final String EVENT_EXECUTE = "execute";
    /** Socket event that carries data from the server. */
    public static final String EVENT_DATA = "data";

    private MessageCallback callback;
    private SocketConnection socket;

    protected abstract MessageCallback createCallback();

    @Override
    public void onCreate() {
        super.onCreate();
        callback = createCallback();
    }

    @Override
    public void onDestroy() {
        disconnectInternal();
        super.onDestroy();
    }

    protected void startInternal(Bundle options) {
        disconnectInternal();
        SocketManager.Options opts = new SocketManager.Options();
        opts.forceNew = true;
        opts.query = options.getString("query");
        try {
            socket = SocketManager.connect(options.getString("url"), opts);
        } catch (Exception e) {
            callback.onFailed(String.valueOf(e.getMessage()));
            return;
        }
        socket.on(Socket.EVENT_CONNECT, new EventBus.EventHandler() {
            @Override
            public void call(Object... args) {
                callback.onReady();
            }
        });
        EventBus.EventHandler failed = new EventBus.EventHandler() {
            @Override
            public void call(Object... args) {
                callback.onFailed(args.length > 0 ? String.valueOf(args[0]) : "");
            }
        };
        socket.on(Socket.EVENT_CONNECT_ERROR, failed);
        socket.on(Socket.EVENT_CONNECT_TIMEOUT, failed);
        socket.on(Socket.EVENT_ERROR, failed);
        socket.on(Socket.EVENT_RECONNECTING, new EventBus.EventHandler() {
            @Override
            public void call(Object... args) {
                callback.onStatus("reconnecting");
            }
        });
        socket.on(Socket.EVENT_DISCONNECT, new EventBus.EventHandler() {
            @Override
            public void call(Object... args) {
                callback.onClosed(args.length > 0 ? String.valueOf(args[0]) : "");
            }
        });
        socket.on(EVENT_DATA, new EventBus.EventHandler() {
            @Override
            public void call(Object... args) {
                callback.onData(String.valueOf(args[0]));
            }
        });
    }

    protected void connectInternal() {
        if (socket == null) {
            callback.onFailed("not started");
            return;
        }
        socket.connect();
    }

    protected void executeInternal(final OperationCallback operationCallback, Object... args) {
        if (!isConnectedInternal()) {
            operationCallback.onResult(OperationCallback.ResultCode.FAILURE, "not connected");
            return;
        }
        socket.emit(EVENT_EXECUTE, args, new Ack() {
            @Override
            public void call(Object... result) {
                Object error = result.length > 0 ? result[0] : null;
                if (error != null && error != JSONObject.NULL) {
                    operationCallback.onResult(OperationCallback.ResultCode.FAILURE, String.valueOf(error));
                } else {
                    operationCallback.onResult(OperationCallback.ResultCode.SUCCESS,
                            result.length > 1 ? String.valueOf(result[1]) : "");
                }
            }
        });
    }

    protected boolean isConnectedInternal() {
        return socket != null && socket.connected();
    }

    protected void disconnectInternal() {
        if (socket != null) {
            socket.disconnect();
            socket.off();
            socket = null;
        }
    }
}
