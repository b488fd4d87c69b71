/*
 * Holds one full gamepad state: buttons, two triggers and two sticks. It serializes the state as a
 * little-endian payload that starts with a type word and fixed constants and ends with fixed
 * padding bytes. InputSender uses the second constructor.
 */
package com.lornelia.base.communication.nvstream.input;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ControllerPacket extends InputPacket {
    /**
     * These six bytes are appended unchanged after every controller payload, and they are never
     * modified, so all packets share the same array.
     */
    private static final byte[] padding = new byte[]{(byte) 0x9C, 0, 0, 0, 0x55, 0};
    /**
     * The first constructor never assigns this field, so its packets write 0 as the leading int.
     * The second constructor sets it to 13.
     */
    private int packetType;
    short controllerNumber;
    short activeGamepadMask;
    short buttonFlags;
    byte leftTrigger;
    byte rightTrigger;
    short leftStickX;
    short leftStickY;
    short rightStickX;
    short rightStickY;

    public ControllerPacket(int packetType, short controllerNumber, short activeGamepadMask, short buttonFlags, byte leftTrigger, byte rightTrigger, short leftStickX, short leftStickY, short rightStickX, short rightStickY) {
        // Here packetType goes only to the superclass constructor.
        super(packetType);

        this.controllerNumber = controllerNumber;
        this.activeGamepadMask = activeGamepadMask;
        this.buttonFlags = buttonFlags;
        this.leftTrigger = leftTrigger;
        this.rightTrigger = rightTrigger;
        this.leftStickX = leftStickX;
        this.leftStickY = leftStickY;
        this.rightStickX = rightStickX;
        this.rightStickY = rightStickY;
    }

    public ControllerPacket(short controllerNumber, short activeGamepadMask, short buttonFlags, byte leftTrigger, byte rightTrigger, short leftStickX, short leftStickY, short rightStickX, short rightStickY) {
        // The superclass receives 0x1e, and the payload's own type word is set to 13.
        super(0x1e);
        this.packetType = 13;
        this.controllerNumber = controllerNumber;
        this.activeGamepadMask = activeGamepadMask;
        this.buttonFlags = buttonFlags;
        this.leftTrigger = leftTrigger;
        this.rightTrigger = rightTrigger;
        this.leftStickX = leftStickX;
        this.leftStickY = leftStickY;
        this.rightStickX = rightStickX;
        this.rightStickY = rightStickY;
    }

    public int getPacketLength() {
        // The payload is 30 bytes: type 4, three constant-or-id shorts plus mask 8, buttons 2,
        // triggers 2, sticks 8 and padding 6.
        return 38;
    }

    public void toWirePayload(ByteBuffer byteBuffer) {
        // Every field, including the signed stick axes, is little-endian, so a leftStickX of -1 is
        // written as FF FF.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(packetType);

        // This constant is written unchanged on every packet, just before the controller number.
        byteBuffer.putShort((short) 0x1a);

        byteBuffer.putShort(controllerNumber);
        byteBuffer.putShort(activeGamepadMask);
        // Another fixed constant, placed between the gamepad mask and the button flags.
        byteBuffer.putShort((short) 0x14);

        byteBuffer.putShort(buttonFlags);
        byteBuffer.put(leftTrigger);
        byteBuffer.put(rightTrigger);

        byteBuffer.putShort(leftStickX);
        byteBuffer.putShort(leftStickY);
        byteBuffer.putShort(rightStickX);
        byteBuffer.putShort(rightStickY);

        // Padding
        byteBuffer.put(padding);
    }

}
