/*
 * Where InputSender puts serialized input: each call gets the serializing buffer's backing array
 * and the packet's length, the packet's bytes being the first length bytes of the array.
 */
package com.lornelia.base.communication.nvstream.transport;

import java.io.IOException;

public interface InputWriter {

    void sendInputPacket(byte[] data, short length) throws IOException;

    void sendSpecialInputPacket(byte[] data, short length) throws IOException;

    void sendInputUnicodePacket(byte[] data, short length) throws IOException;
}
