/*
 * Holds an operation code with four integer parameters and optional extra bytes, serialized in
 * little-endian order. InputSender sends these through its special-input writer call and never
 * drops them as stale.
 */
package com.lornelia.base.communication.nvstream.input;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 特殊控制支持
 */

public class SpecialOperatePacket extends InputPacket {
    private short operation;
    private int param1;
    private int param2;
    private int param3;
    private int param4;
    /**
     * This is null for the five-argument constructor, and then nothing is written after the
     * parameters.
     */
    private byte[] payload;

    public SpecialOperatePacket(short operation, int param1, int param2, int param3, int param4) {
        // Both constructors pass the same value, 5, to the superclass and differ only in whether
        // extra bytes are stored.
        super(5);
        this.operation = operation;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
        this.payload = null;
    }

    public SpecialOperatePacket(short operation, int param1, int param2, int param3, int param4, byte[] payload) {
        super(5);
        this.operation = operation;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
        this.payload = payload;
    }

    @Override
    public int getPacketLength() {
        // Header 8 and the fixed part 18, plus any extra payload bytes.
        return 26 + (payload == null ? 0 : payload.length);
    }

    @Override
    public void toWirePayload(ByteBuffer byteBuffer) {
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The fixed part is 18 bytes: a 2-byte operation followed by four 4-byte parameters, all
        // little-endian.
        byteBuffer.putShort(operation);
        byteBuffer.putInt(param1);
        byteBuffer.putInt(param2);
        byteBuffer.putInt(param3);
        byteBuffer.putInt(param4);
        if (payload != null) {
            // The bytes are copied as they are after param4. Together with the fixed fields they
            // must fit in the space left in the buffer, or put throws BufferOverflowException.
            byteBuffer.put(payload);
        }

    }
}
