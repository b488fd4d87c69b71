/*
 * Holds one Unicode code point and its key action, serialized as two little-endian ints and sent
 * through the sender's dedicated Unicode writer call.
 */
package com.lornelia.base.communication.nvstream.input;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * unicode键盘输入
 */

public class UnicodeKeyboardPacket extends InputPacket {
    private int unicode;
    private int keyAction;

    public UnicodeKeyboardPacket(int unicode, int keyAction) {
        super(12);
        this.unicode = unicode;
        this.keyAction = keyAction;
    }

    public int getPacketLength() {
        // The payload is 8 bytes, two 4-byte ints.
        return 16;
    }

    public void toWirePayload(ByteBuffer byteBuffer) {
        // For example, a code point of 0x41 is written as 41 00 00 00.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(unicode);
        byteBuffer.putInt(keyAction);
    }
}
