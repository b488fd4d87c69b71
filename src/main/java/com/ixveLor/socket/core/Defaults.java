/*
 * Defaults of the socket client that SocketManager copies when it is loaded.
 */
package com.ixveLor.socket.core;

public class Defaults {

    /** Default connection mode: 0 opens each connection with the library's own settings. */
    public static int mode = 0;

    private Defaults() {
    }
}
