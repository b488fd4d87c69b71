/*
 * Checks the byte layout of each input packet class and the path from InputSender's queue to an
 * InputWriter. wire serialises a packet into a buffer that already holds three stray bytes,
 * asserts it ends exactly getPacketLength() bytes in, and hex renders the bytes for comparison.
 * The sender test queues packets before start and reads them back in call order from the writer
 * callbacks. The failure test makes the writer throw and waits for the listener to report
 * termination code 601.
 */
package com.lornelia.base.communication.nvstream.input;

import com.lornelia.base.communication.nvstream.RecordingListener;
import com.lornelia.base.communication.nvstream.StreamConnection;
import com.lornelia.base.communication.nvstream.transport.InputWriter;

import com.lornelia.base.components.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class InputPacketTest {

    private static String hex(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        // For a byte argument "%02x" prints its unsigned value, so (byte) -1 comes out as "ff" and
        // every byte is exactly two characters.
        for (int i = 0; i < length; i++) sb.append(String.format("%02x", data[i]));
        return sb.toString();
    }

    /** The packet's bytes through toWire; toWire must write exactly getPacketLength() bytes. */
    private static String wire(InputPacket packet) {
        ByteBuffer buffer = ByteBuffer.allocate(128);
        // Because the position check below compares against the packet length alone, it only
        // passes if toWire writes from offset 0 over these bytes instead of after them.
        buffer.put(new byte[]{9, 9, 9});   // left over from an earlier packet
        packet.toWire(buffer);
        assertEquals(packet.getClass().getSimpleName(), packet.getPacketLength(), buffer.position());
        return hex(buffer.array(), buffer.position());
    }

    @Test
    public void eachPacketClassWritesHeaderThenPayload() {
        // Each packet starts with an 8-byte header: a big-endian payload byte count, here 0x0a =
        // 10 bytes, then a big-endian type word, here 0x0b. Numeric fields differ in byte order:
        // mouse move's -3 is big-endian "fffd", while special operate's 8000 is little-endian
        // "401f0000" and the unicode key 0x41 is "41000000".
        assertEquals("0000000a0000000b" + "03000000004100010000",
                wire(new KeyboardPacket((short) 0x41, (byte) 3, (byte) 1)));
        assertEquals("0000000900000005" + "0700000001000a0014",
                wire(new MouseButtonPacket(true, (byte) 1, (short) 10, (short) 20)));
        assertEquals("0000000900000008" + "070000000005fffd00",
                wire(new MouseMovePacket((short) 5, (short) -3, 7, false)));
        assertEquals("0000000d00000009" + "0300000000010002010004" + "0005",
                wire(new RepairMouseMovePacket((short) 1, (short) 2, 3, true, (short) 4, (short) 5)));
        assertEquals("000000080000000e" + "070000000001ffff",
                wire(new RootedMouseMovePacket((short) 1, (short) -1)));
        // A scroll of 1 is written as 0x0078 (120) twice; the sender test below shows -1 becoming
        // 0xff88 (-120).
        assertEquals("0000000a0000000a" + "09000000007800780000",
                wire(new MouseScrollPacket((byte) 1)));
        assertEquals("000000080000000c" + "4100000000000000",
                wire(new UnicodeKeyboardPacket(0x41, 0)));
        assertEquals("0000001200000005" + "0300" + "401f0000" + "000000000000000000000000",
                wire(new SpecialOperatePacket((short) 3, 8000, 0, 0, 0)));
        assertEquals("0000001e0000001e" + "0d000000" + "1a00" + "0000" + "0100" + "1400" + "0010" + "0000"
                        + "0000000000000000" + "9c0000005500",
                wire(new ControllerPacket((short) 0, (short) 1, (short) 0x1000, (byte) 0, (byte) 0,
                        (short) 0, (short) 0, (short) 0, (short) 0)));
    }

    @Test
    public void senderWritesQueuedPacketsThroughTheirWriterCalls() throws Exception {
        final LinkedBlockingQueue<String> written = new LinkedBlockingQueue<>();
        // The connection is never started here; it is only needed to build the sender.
        InputSender sender = new InputSender(new StreamConnection(new RecordingListener()));
        sender.initialize(new InputWriter() {
            @Override
            public void sendInputPacket(byte[] data, short length) {
                written.add("input " + hex(data, length));
            }

            @Override
            public void sendSpecialInputPacket(byte[] data, short length) {
                written.add("special " + hex(data, length));
            }

            @Override
            public void sendInputUnicodePacket(byte[] data, short length) {
                written.add("unicode " + hex(data, length));
            }
        });
        // All four packets are queued before start, so the test also shows that queued input is
        // kept and sent in call order once the sender runs.
        sender.sendKeyboardInput((short) 0x41, (byte) 3, (byte) 0);
        sender.sendSpecialOperate((short) 1, 0, 0, 0, 0);
        sender.sendUnicodeKeyboardInput('a', 0);
        sender.sendMouseScroll((byte) -1);
        sender.start();
        try {
            // Each packet class reaches its own writer call: keyboard and scroll go through
            // sendInputPacket, special operate through sendSpecialInputPacket, and unicode (here
            // 'a' = 0x61) through sendInputUnicodePacket.
            assertEquals("input 0000000a0000000b03000000004100000000", written.poll(5, TimeUnit.SECONDS));
            assertEquals("special 00000012000000050100" + "00000000000000000000000000000000", written.poll(5, TimeUnit.SECONDS));
            assertEquals("unicode 000000080000000c6100000000000000", written.poll(5, TimeUnit.SECONDS));
            assertEquals("input 0000000a0000000a09000000ff88ff880000", written.poll(5, TimeUnit.SECONDS));
        } finally {
            // Aborting in finally stops the sender's thread even when an assertion fails, so it
            // can't keep writing into later tests.
            sender.abort();
        }
    }

    @Test
    public void failedWriteEndsTheConnectionWith601() throws Exception {
        AppInfo.obtainAppInfo(RuntimeEnvironment.getApplication());
        RecordingListener listener = new RecordingListener();
        StreamConnection connection = new StreamConnection(listener);
        // Set to false so the connection isn't in its stopped state when the failing write
        // happens.
        connection.stopped = false;
        InputSender sender = new InputSender(connection);
        sender.initialize(new InputWriter() {
            @Override
            public void sendInputPacket(byte[] data, short length) throws IOException {
                throw new IOException();
            }

            @Override
            public void sendSpecialInputPacket(byte[] data, short length) {
            }

            @Override
            public void sendInputUnicodePacket(byte[] data, short length) {
            }
        });
        sender.start();
        // Unlike the test above, the packet is sent after start, so the write and its IOException
        // happen on the running sender.
        sender.sendKeyboardInput((short) 0x41, (byte) 3, (byte) 0);
        // await fails the test if no "terminated:601" line is recorded within five seconds.
        listener.await("terminated:601", 5000);
        // the controller reads the message of every NvConnException it gets
        assertNotNull(listener.lastTermination.getMessage());
        sender.abort();
    }
}
