/*
 * Base of the input packets. On the wire a packet is an 8-byte big-endian header (payload length,
 * packet type) followed by the subclass's payload, so getPacketLength() is 8 plus the payload size.
 */
package com.lornelia.base.communication.nvstream.input;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class InputPacket {
    public static final int HEADER_LENGTH = 8;

    private final int packetType;

    public InputPacket(int packetType) {
        this.packetType = packetType;
    }

    public abstract int getPacketLength();

    public abstract void toWirePayload(ByteBuffer byteBuffer);

    /**
     * Writes from the start of the buffer, which InputSender reuses for every packet.
     */
    public void toWire(ByteBuffer byteBuffer) {
        byteBuffer.clear();
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.putInt(getPacketLength() - HEADER_LENGTH);
        byteBuffer.putInt(packetType);
        toWirePayload(byteBuffer);
    }
}
