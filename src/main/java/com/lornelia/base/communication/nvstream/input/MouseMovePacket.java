/*
 * Holds one relative mouse move with a sequence counter and serializes it with mixed byte order.
 * InputSender stamps its timestamp and drops it if it waits too long.
 */
package com.lornelia.base.communication.nvstream.input;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MouseMovePacket extends InputPacket {
    int counter;
    short deltaX;
    short deltaY;
    long timestamp;
    private byte relative;

    public MouseMovePacket(short deltaX, short deltaY, int counter, boolean compareCounter) {
        super(8);

        this.counter = counter;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        // The relative byte carries the compareCounter flag as 1 or 0.
        this.relative = (byte) (compareCounter ? 1 : 0);
    }

    public short getDeltaX() {
        return deltaX;
    }

    public short getDeltaY() {
        return deltaY;
    }

    public int getPacketLength() {
        return 17;
    }

    public void toWirePayload(ByteBuffer byteBuffer) {

        // The counter is little-endian while the deltas are big-endian. The order must be switched
        // between them, or the deltas would be written little-endian.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN).putInt(counter);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.putShort(deltaX);
        byteBuffer.putShort(deltaY);

        byteBuffer.put(relative);
    }
}
