/*
 * Drives InputChannel against a local StreamHost stub. Each test builds the channel with the
 * stub's control, video, audio and delay ports and a session key. It starts the channel with a
 * no-op audio renderer and a video renderer that queues each decode unit, then watches the event
 * strings of a RecordingListener. Covered are the order of start stages, refusal of a wrong key,
 * local input reaching the host, host messages reaching the listener and renderer, a dropped link,
 * and stop followed by restart. setUp makes a fresh stub for key-1; tearDown stops any channel,
 * then closes the stub.
 */
package com.lornelia.base.communication.nvstream;

import com.lornelia.base.communication.nvstream.av.audio.AudioRenderer;
import com.lornelia.base.communication.nvstream.av.video.VideoDecoderRenderer;
import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.base.communication.nvstream.http.NvApp;
import com.lornelia.base.components.AppInfo;
import com.lornelia.gamestream.core.binding.input.TouchPointerHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StreamHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InputChannelTest {
    private StreamHost host;
    private RecordingListener listener;
    private InputChannel channel;
    /**
     * Decode units the renderer received, in arrival order; polled by the traffic test.
     */
    private final LinkedBlockingQueue<byte[]> videoUnits = new LinkedBlockingQueue<>();

    private final VideoDecoderRenderer video = new VideoDecoderRenderer() {
        @Override
        public boolean setup(VideoFormat format, int width, int height, int redrawRate, Object renderTarget, int drFlags) {
            return true;
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }

        @Override
        public void release() {
        }

        @Override
        public void submitDecodeUnit(byte[] data, int offset, int length, long receiveTimeMs) {
            // Copies only the offset..offset+length slice, so a 5-byte unit taken from a larger
            // buffer is stored as exactly those 5 bytes.
            videoUnits.add(Arrays.copyOfRange(data, offset, offset + length));
        }

        @Override
        public int getCapabilities() {
            return 0;
        }
    };

    private final AudioRenderer audio = new AudioRenderer() {
        @Override
        public boolean setup(int audioConfiguration) {
            return true;
        }

        @Override
        public void playDecodedAudio(byte[] pcm, int offset, int length) {
        }

        @Override
        public void cleanup() {
        }
    };

    @Before
    public void setUp() throws Exception {
        AppInfo.obtainAppInfo(RuntimeEnvironment.getApplication());
        // The stub is created with key-1, and the wrong-key test shows it refuses other-key.
        host = new StreamHost("key-1");
        listener = new RecordingListener();
    }

    @After
    public void tearDown() {
        if (channel != null) channel.stop();
        host.close();
    }

    private InputChannel channel(String sessionKey) {
        GStreamApp app = new GStreamApp.Builder().setHost("127.0.0.1").setControlPort(host.controlPort())
                .setVideoPort(host.videoPort()).setAudioPort(host.audioPort()).setTestDelayPort(host.delayPort())
                .setSessionKey(sessionKey).build();
        StreamConfig config = new StreamConfig.StreamConfigBuilder().setResolution(1280, 720)
                .setApp(new NvApp("desktop", 123465)).setBitrate(20000).build();
        channel = new InputChannel(RuntimeEnvironment.getApplication(), app, "device-1", listener, config);
        return channel;
    }

    private void startAndWait() throws Exception {
        // Waits up to 10 seconds. connectionStarted is reported only after every stage has
        // completed, as the first test checks.
        channel("key-1").start(null, 0, audio, video);
        listener.await("connectionStarted", 10000);
    }

    @Test
    public void startRunsTheStagesThenReportsConnectionStarted() throws Exception {
        startAndWait();
        // The stub records its handshake answer as accepted: or refused: followed by the key it
        // received.
        assertEquals("accepted:key-1", host.awaitHello(1000));
        List<String> events = new ArrayList<>();
        // Keeps only stage and connection events, dropping others such as delay reports, so the
        // list can be compared exactly.
        for (String event : listener.events()) {
            if (event.startsWith("stage") || event.startsWith("connection")) events.add(event);
        }
        // Five stages run in order, each starting and completing before the next, and
        // connectionStarted comes last.
        assertEquals(Arrays.asList("stageStarting:control", "stageComplete:control", "stageStarting:video",
                "stageComplete:video", "stageStarting:audio", "stageComplete:audio", "stageStarting:network delay",
                "stageComplete:network delay", "stageStarting:input", "stageComplete:input", "connectionStarted"),
                events);
        // INPUT_START is the enum's last value, so no stage follows input.
        assertEquals(NvConnectionListener.Stage.INPUT_START, NvConnectionListener.Stage.values()[NvConnectionListener.Stage.values().length - 1]);
        assertEquals(VideoDecoderRenderer.VideoFormat.H264, channel.getActiveVideoFormat());
    }

    @Test
    public void wrongSessionKeyEndsWith201() throws Exception {
        channel("other-key").start(null, 0, audio, video);
        listener.await("terminated:201", 10000);
        assertEquals("refused:other-key", host.awaitHello(1000));
        // connectionStarted is counted, not awaited, so this proves it never arrived before
        // termination.
        assertEquals(0, listener.count("connectionStarted"));
    }

    @Test
    public void localInputReachesTheHost() throws Exception {
        startAndWait();
        // Key code 0x41 with bytes 3 and 0 is expected on the PACKET_INPUT channel with packet
        // type 11.
        channel.sendKeyboardInput((short) 0x41, (byte) 3, (byte) 0);
        StreamHost.Input key = host.awaitInput(5000);
        assertEquals(InputChannel.PACKET_INPUT, key.channel);
        assertEquals(11, key.packetType);

        // Unicode text has its own channel: 'a' arrives as 0x61 followed by seven zero bytes, an
        // 8-byte payload.
        channel.sendUnicodeKeyboardInput(0, 'a');
        StreamHost.Input text = host.awaitInput(5000);
        assertEquals(InputChannel.PACKET_UNICODE_INPUT, text.channel);
        assertArrayEquals(new byte[]{0x61, 0, 0, 0, 0, 0, 0, 0}, text.payload);

        // With the arguments 3, 8000, 0, 0, 0, the special operation arrives on its own channel
        // with an 18-byte payload.
        channel.sendSpecialOperate((short) 3, 8000, 0, 0, 0);
        StreamHost.Input special = host.awaitInput(5000);
        assertEquals(InputChannel.PACKET_SPECIAL_INPUT, special.channel);
        assertEquals(18, special.payload.length);

        // a tap of the first finger: the left button goes down and up where it touched
        TouchPointerHandler touch = new TouchPointerHandler(channel, 0, 1920, 1080, null);
        touch.touchDownEvent(100, 200);
        touch.touchUpEvent(100, 200);
        StreamHost.Input down = host.awaitInput(5000);
        // If the first packet has type 8, it is the move that the inner comment describes, and the
        // next packet is taken as the press.
        if (down.packetType == 8) {
            // the move to the tap's position (a move waiting over 25 ms is dropped as stale)
            down = host.awaitInput(5000);
        }
        StreamHost.Input up = host.awaitInput(5000);
        // The press payload is compared whole, with 100 and 200 from the tap among its bytes. Only
        // the first byte of the release is checked.
        assertArrayEquals(new byte[]{7, 0, 0, 0, 1, 0, 100, 0, (byte) 200}, down.payload);
        assertEquals(8, up.payload[0]);
    }

    @Test
    public void hostTrafficReachesTheListenerAndTheRenderer() throws Exception {
        startAndWait();
        // Each host message is then awaited by its own event string, up to 5 seconds each.
        host.sendNotice(1, 45);
        host.sendNotice(4, 0);
        host.sendDiscountPeriod("20:00-22:00", true);
        host.sendMouseMode(true);
        host.sendPoorNetwork();
        // This unit goes through the renderer rather than the listener and lands in videoUnits.
        host.sendVideoUnit(new byte[]{0, 0, 0, 1, 0x67});
        listener.await("notifyMessage:1,45", 5000);
        listener.await("notifyMessage:4,0", 5000);
        listener.await("discount:20:00-22:00,true", 5000);
        listener.await("mouseMode:true", 5000);
        listener.await("poorNetwork", 5000);
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67}, videoUnits.poll(5, TimeUnit.SECONDS));
        // The event reads delay:<n>, and substring(6) drops the six-character prefix, so delay:37
        // gives 37.
        int delay = Integer.parseInt(listener.await("delay:", 5000).substring(6));
        // The reported delay and the channel's average latency are only checked to be
        // non-negative.
        assertTrue(delay >= 0 && channel.getAverageNetworkLatency() >= 0);
    }

    @Test
    public void droppedLinkEndsWith105Once() throws Exception {
        startAndWait();
        host.dropLink();
        listener.await("terminated:105", 5000);
        // The 1.5-second pause gives a second termination report time to appear before the count.
        Thread.sleep(1500);
        assertEquals(1, listener.count("terminated:"));
    }

    @Test
    public void stopIsSilentIdempotentCallableFromItsCallbackAndRestartable() throws Exception {
        channel("key-1");
        // The hook stops the channel from within its own started callback.
        listener.onStarted = new Runnable() {
            @Override
            public void run() {
                channel.stop();
            }
        };
        channel.start(null, 0, audio, video);
        listener.await("connectionStarted", 10000);
        // A second stop, right after the one in the callback, must be harmless.
        channel.stop();
        assertTrue(channel.getConnContext().stopped);
        // The event count is taken after stop; no event, including a termination, may follow in
        // the next 1.5 seconds.
        int seen = listener.events().size();
        Thread.sleep(1500);
        assertEquals(seen, listener.events().size());
        assertEquals(0, listener.count("terminated:"));

        listener.onStarted = null;
        // Restarting the same object clears stopped at once, before the connection completes.
        channel.start(null, 0, audio, video);
        assertFalse(channel.getConnContext().stopped);
        Thread.sleep(100);
        // Polls every 50 ms until a second connectionStarted appears and fails after 10 seconds,
        // because the first start already left one such event.
        for (long end = System.currentTimeMillis() + 10000; listener.count("connectionStarted") < 2; ) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // Notices and input still flow after the restart.
        host.sendNotice(2, 0);
        listener.await("notifyMessage:2,0", 5000);
        channel.sendKeyboardInput((short) 0x41, (byte) 4, (byte) 0);
        assertNotNull(host.awaitInput(5000));

        // with the listener taken away nothing is delivered and nothing breaks
        channel.getConnContext().connListener = null;
        // Sent after the listener field is cleared; the 0.5-second pause lets it arrive before the
        // count.
        host.sendNotice(3, 0);
        Thread.sleep(500);
        assertEquals(0, listener.count("notifyMessage:3"));
        channel.stop();
        // After the final stop, awaitInput finds nothing within 300 ms, so no further input
        // reached the host.
        assertNull(host.awaitInput(300));
    }
}
