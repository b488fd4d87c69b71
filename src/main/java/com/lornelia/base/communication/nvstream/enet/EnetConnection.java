/*
 * A packet link to one port of the stream host, in plain Java over UDP. Each datagram starts with
 * one kind byte: CONNECT (client hello), ACCEPT (host answer), DATA (one packet) or DISCONNECT
 * (either side leaving). connection() sends CONNECT until the host accepts or the timeout passes.
 * Failures are NvConnExceptions with the codes that name them (101 no socket, 103 not accepted,
 * 104 packet too large, 105 receive failed or link dropped, 106 send failed); a read that waits
 * longer than its timeout throws SocketTimeoutException.
 */
package com.lornelia.base.communication.nvstream.enet;

import com.lornelia.base.communication.nvstream.exception.NvConnException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EnetConnection {
    public static final byte KIND_CONNECT = 1;
    public static final byte KIND_ACCEPT = 2;
    public static final byte KIND_DATA = 3;
    public static final byte KIND_DISCONNECT = 4;

    private static final int CONNECT_RETRY_MS = 500;

    private final DatagramSocket socket;
    private volatile boolean disconnected;
    /**
     * Reused by readPacket; each link has one reading thread.
     */
    private byte[] receiveBuffer = new byte[0];

    private EnetConnection(DatagramSocket socket) {
        this.socket = socket;
    }

    public static EnetConnection connection(String host, int port, int timeoutMs) throws IOException {
        DatagramSocket socket;
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            throw new NvConnException(e.getMessage(), NvConnException.NV_CONN_EXCEPTION_UNABLE_CREATE_ENET_CLIENT);
        }
        try {
            socket.connect(InetAddress.getByName(host), port);
            byte[] answer = new byte[16];
            socket.setSoTimeout(Math.max(1, Math.min(timeoutMs, CONNECT_RETRY_MS)));
            for (int waited = 0; ; waited += CONNECT_RETRY_MS) {
                if (waited >= timeoutMs) {
                    throw new SocketTimeoutException("no answer from " + host + ":" + port);
                }
                socket.send(new DatagramPacket(new byte[]{KIND_CONNECT}, 1));
                DatagramPacket packet = new DatagramPacket(answer, answer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                if (packet.getLength() > 0 && answer[0] == KIND_ACCEPT) {
                    return new EnetConnection(socket);
                }
            }
        } catch (IOException e) {
            socket.close();
            throw new NvConnException(e.getMessage(), NvConnException.NV_CONN_EXCEPTION_ENET_CONNECTION_FAILED);
        }
    }

    /**
     * Waits up to timeoutMs for the next packet and returns it as a little-endian buffer over its
     * own array, from position 0 to its length.
     */
    public ByteBuffer readPacket(int maxLength, int timeoutMs) throws IOException {
        if (receiveBuffer.length < maxLength + 2) {
            receiveBuffer = new byte[maxLength + 2];
        }
        byte[] data = receiveBuffer;
        while (true) {
            pumpSocket();
            DatagramPacket packet = new DatagramPacket(data, data.length);
            try {
                socket.setSoTimeout(timeoutMs);
                socket.receive(packet);
            } catch (SocketTimeoutException e) {
                throw e;
            } catch (IOException e) {
                throw new NvConnException(e.getMessage(), NvConnException.NV_CONN_EXCEPTION_FAILED_TO_RECEIVE_ENET_PACKET);
            }
            int length = packet.getLength();
            if (length == 0) {
                continue;
            }
            if (data[0] == KIND_DISCONNECT) {
                disconnected = true;
                continue;
            }
            if (data[0] != KIND_DATA) {
                continue;
            }
            if (length - 1 > maxLength) {
                throw new NvConnException("", NvConnException.NV_CONN_EXCEPTION_RECEIVE_ENET_PACKET_TOO_LARGE);
            }
            byte[] payload = new byte[length - 1];
            System.arraycopy(data, 1, payload, 0, payload.length);
            return ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    /**
     * Sends the buffer's bytes from index 0 up to its limit as one packet.
     */
    public void writePacket(ByteBuffer buffer) throws IOException {
        pumpSocket();
        byte[] datagram = new byte[buffer.limit() + 1];
        datagram[0] = KIND_DATA;
        System.arraycopy(buffer.array(), buffer.arrayOffset(), datagram, 1, buffer.limit());
        try {
            socket.send(new DatagramPacket(datagram, datagram.length));
        } catch (IOException e) {
            throw new NvConnException(e.getMessage(), NvConnException.NV_CONN_EXCEPTION_FAILED_TO_SEND_ENET_PACKET);
        }
    }

    /**
     * Raises what is pending on the link: a disconnect received from the host, or a closed socket.
     */
    public void pumpSocket() throws IOException {
        if (disconnected || socket.isClosed()) {
            throw new NvConnException("disconnected", NvConnException.NV_CONN_EXCEPTION_FAILED_TO_RECEIVE_ENET_PACKET);
        }
    }

    public void close() {
        if (!socket.isClosed()) {
            try {
                socket.send(new DatagramPacket(new byte[]{KIND_DISCONNECT}, 1));
            } catch (IOException ignored) {
            }
            socket.close();
        }
    }
}
