/*
 * Holds one key event (code, action, modifiers) and serializes it as a little-endian payload for
 * the input sender.
 */
package com.lornelia.base.communication.nvstream.input;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KeyboardPacket extends InputPacket {
    private short keyCode;
    private byte action;
    private byte modifiers;

    public KeyboardPacket(short keyCode, byte action, byte modifiers) {
        super(11);

        this.keyCode = keyCode;
        this.action = action;
        this.modifiers = modifiers;
    }

    public int getPacketLength() {
        // The payload below is 10 bytes, and the sender passes this fixed 18 to the writer.
        return 18;
    }

    public void toWirePayload(ByteBuffer byteBuffer) {
        // The shared buffer keeps the byte order set by the previous packet, so this sets its own
        // order first. A keyCode of 0x0041 goes out as 41 00.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(action);
        byteBuffer.putShort((short) 0);
        byteBuffer.putShort((short) 0);
        byteBuffer.putShort(keyCode);
        byteBuffer.put(modifiers);
        byteBuffer.put((byte) 0);
        byteBuffer.put((byte) 0);
    }
}
