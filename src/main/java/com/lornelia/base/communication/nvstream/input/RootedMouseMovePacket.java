/*
 * Holds a relative mouse move sent under a separate packet kind. Its payload starts with a fixed
 * inner type and carries only the two deltas. InputSender stamps its timestamp and drops stale
 * ones.
 */
package com.lornelia.base.communication.nvstream.input;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RootedMouseMovePacket extends InputPacket {
    private int packetType;
    short deltaX;
    short deltaY;
    long timestamp;

    public RootedMouseMovePacket(short deltaX, short deltaY) {
        super(14);
        // The superclass gets 14, while the payload's leading type word is 7.
        this.packetType = 7;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }

    public short getDeltaX() {
        return deltaX;
    }

    public short getDeltaY() {
        return deltaY;
    }

    public int getPacketLength() {
        // The payload is 8 bytes: type 4, deltaX 2, deltaY 2.
        return 16;
    }

    public void toWirePayload(ByteBuffer byteBuffer) {
        // The type is little-endian and the deltas are big-endian, so a deltaX of 1 is written as
        // 00 01.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN).putInt(packetType);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.putShort(deltaX);
        byteBuffer.putShort(deltaY);
    }
}
