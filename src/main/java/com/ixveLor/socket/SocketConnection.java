/*
 * A socket on one namespace of a SocketPool's connection. It hands on to the socket.io client's Socket that
 * the pool's Manager made for the namespace (so the Manager's connection events reach it too).
 */
package com.ixveLor.socket;

import com.ixveLor.socket.events.EventBus;

import io.socket.client.Ack;
import io.socket.client.Socket;

public class SocketConnection {

    private final Socket socket;

    SocketConnection(Socket socket) {
        this.socket = socket;
    }

    public SocketConnection on(String event, EventBus.EventHandler handler) {
        socket.on(event, handler);
        return this;
    }

    public SocketConnection off() {
        socket.off();
        return this;
    }

    public SocketConnection connect() {
        socket.connect();
        return this;
    }

    public void emit(String event, Object[] args, Ack ack) {
        socket.emit(event, args, ack);
    }

    public boolean connected() {
        return socket.connected();
    }

    public SocketConnection disconnect() {
        socket.disconnect();
        return this;
    }
}
