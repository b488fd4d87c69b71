/*
 * Holds a mouse move together with rounded cursor-scale corrections and serializes it like
 * MouseMovePacket, with the two correction shorts appended. InputSender stamps its timestamp and
 * drops it if it waits too long.
 */
package com.lornelia.base.communication.nvstream.input;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RepairMouseMovePacket extends InputPacket {
    int counter;
    short deltaX;
    short deltaY;
    long timestamp;
    private byte relative;
    short correctionX;
    short correctionY;

    /**
     * InputSender passes the rounded cursor scales in as correctionX and correctionY.
     */
    public RepairMouseMovePacket(short deltaX, short deltaY, int counter, boolean compareCounter, short correctionX, short correctionY) {
        super(9);

        this.counter = counter;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.relative = (byte) (compareCounter ? 1 : 0);
        this.correctionX = correctionX;
        this.correctionY = correctionY;
    }

    public short getDeltaX() {
        return deltaX;
    }

    public short getDeltaY() {
        return deltaY;
    }

    public int getPacketLength() {
        // The payload is 13 bytes: counter 4, deltas 4, relative flag 1, corrections 4.
        return 21;
    }

    public void toWirePayload(ByteBuffer byteBuffer) {

        // The counter is little-endian, and everything after it, including the corrections, is
        // big-endian.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN).putInt(counter);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.putShort(deltaX);
        byteBuffer.putShort(deltaY);

        byteBuffer.put(relative);

        // The corrections follow the relative byte directly, with no alignment padding.
        byteBuffer.putShort(correctionX);
        byteBuffer.putShort(correctionY);
    }
}
