/*
 * One connection to a server (the socket.io client's Manager) and the SocketConnection opened on it for each
 * namespace path, kept in connections.
 */
package com.ixveLor.socket;

import java.net.URI;
import java.util.concurrent.ConcurrentHashMap;

import io.socket.client.Manager;

public class SocketPool {

    final ConcurrentHashMap<String, SocketConnection> connections = new ConcurrentHashMap<String, SocketConnection>();

    private final Manager manager;
    private final ConnectionConfig config;

    public SocketPool(URI uri, ConnectionConfig config) {
        this.config = config;
        manager = new Manager(uri, config);
    }

    /** The connection for a namespace path, made on first use. */
    public SocketConnection socket(String path) {
        SocketConnection connection = connections.get(path);
        if (connection == null) {
            connection = new SocketConnection(manager.socket(path, config));
            SocketConnection present = connections.putIfAbsent(path, connection);
            if (present != null) {
                connection = present;
            }
        }
        return connection;
    }

    public static class ConnectionConfig extends Manager.Options {
    }
}
