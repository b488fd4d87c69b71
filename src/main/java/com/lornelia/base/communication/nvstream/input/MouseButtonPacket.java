/*
 * Holds a mouse button press or release with coordinates and serializes it as a big-endian
 * payload.
 */
package com.lornelia.base.communication.nvstream.input;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MouseButtonPacket extends InputPacket {
    byte button;
    byte action;
    private short mouseX;
    private short mouseY;

    public MouseButtonPacket(boolean down, byte button, short mouseX, short mouseY) {
        super(5);

        this.button = button;
        // A press uses action 7 and a release uses 8.
        action = down ? (byte) 7 : (byte) 8;

        this.mouseX = mouseX;
        this.mouseY = mouseY;
    }

    public short getMouseX() {
        return mouseX;
    }

    public short getMouseY() {
        return mouseY;
    }

    public int getPacketLength() {
        // The payload is 9 bytes: action 1, button 4, X 2, Y 2.
        return 17;
    }

    public void toWirePayload(ByteBuffer byteBuffer) {
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put(action);
        // The button byte is widened to a 4-byte big-endian int, so button 1 is written as 00 00
        // 00 01.
        byteBuffer.putInt(button);

        byteBuffer.putShort(mouseX);
        byteBuffer.putShort(mouseY);
    }
}
