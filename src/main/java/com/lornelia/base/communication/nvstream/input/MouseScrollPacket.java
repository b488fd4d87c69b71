/*
 * Holds one wheel step and serializes it with a fixed scroll type and the scaled amount written
 * twice.
 */
package com.lornelia.base.communication.nvstream.input;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MouseScrollPacket extends InputPacket {
    private int scrollType;
    private short amount;

    public MouseScrollPacket(byte direction) {
        super(10);

        this.scrollType = 9;
        // Each direction unit is scaled by 120, so 1 gives 120 and -1 gives -120. Even a byte of
        // -128 gives -15360, which fits in a short.
        this.amount = (short) (120 * direction);
    }

    public int getPacketLength() {
        return 18;
    }

    public void toWirePayload(ByteBuffer byteBuffer) {
        // The type is little-endian, and the amount fields that follow are big-endian.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN).putInt(scrollType);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);

        // AMOUNT
        byteBuffer.putShort(amount);
        // AMOUNT2
        byteBuffer.putShort(amount);
        // ZERO
        byteBuffer.putShort((short) 0);
    }
}
