/*
 * One streaming connection to the stream host named by a GStreamApp. start() runs the stages on
 * its own thread: the control link on controlPort (hello with the session key; a refusal ends in
 * NvConnException 201), the video link on videoPort into the VideoDecoderRenderer, the audio link
 * on audioPort into the AudioRenderer, the network-delay probes on testNetDelayPort (type 528, as
 * ServerLatencyTester sends them) and the InputSender writing over the control link. The start
 * thread then reads the control link: the host's notices become listener calls. Every packet is a
 * little-endian short type followed by its payload. A failure ends the run in
 * connectionTerminated(NvConnException(code)). stop() ends the run silently and may be called
 * more than once and from the connection's own threads; start() may be called again afterwards.
 */
package com.lornelia.base.communication.nvstream;

import android.content.Context;
import android.view.SurfaceHolder;

import com.lornelia.base.communication.nvstream.av.audio.AudioRenderer;
import com.lornelia.base.communication.nvstream.av.video.VideoDecoderRenderer;
import com.lornelia.base.communication.nvstream.enet.EnetConnection;
import com.lornelia.base.communication.nvstream.exception.NvConnException;
import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.base.communication.nvstream.input.InputSender;
import com.lornelia.base.communication.nvstream.transport.InputWriter;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class InputChannel {
    // Client to host
    public static final short PACKET_KEEPALIVE = 0x0001;
    public static final short PACKET_HELLO = 0x0100;
    public static final short PACKET_INPUT = 0x0206;
    public static final short PACKET_SPECIAL_INPUT = 0x0207;
    public static final short PACKET_UNICODE_INPUT = 0x0208;
    public static final short PACKET_VIDEO_HELLO = 0x0300;
    public static final short PACKET_AUDIO_HELLO = 0x0310;
    public static final short PACKET_NETWORK_DELAY = 528;
    // Host to client
    public static final short PACKET_HELLO_ACCEPTED = 0x0101;
    public static final short PACKET_HELLO_REFUSED = 0x0102;
    public static final short PACKET_VIDEO_UNIT = 0x0301;
    public static final short PACKET_AUDIO_UNIT = 0x0311;
    public static final short PACKET_NOTICE_MESSAGE = 0x0400;
    public static final short PACKET_NOTICE_DISCOUNT_PERIOD = 0x0401;
    public static final short PACKET_NOTICE_MOUSE_MODE = 0x0402;
    public static final short PACKET_NOTICE_POOR_NETWORK = 0x0403;
    public static final short PACKET_NOTICE_TERMINATE = 0x0404;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * CONNECT_TIMEOUT_MS bounds both opening each link and the total wait for the hello answer.
     * READ_TIMEOUT_MS is the poll step after which the reading loops recheck active or send a
     * keepalive.
     */
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int READ_TIMEOUT_MS = 1000;
    private static final int DELAY_PROBE_INTERVAL_MS = 1000;
    private static final int DELAY_PROBE_MAX_MISSES = 3;
    /**
     * The upper bound passed to every readPacket on the control, video and audio links.
     */
    private static final int MAX_UNIT_LENGTH = 65000;

    private final GStreamApp app;
    private final String uniqueId;
    private final StreamConfig config;
    private final StreamConnection connContext;

    /**
     * Volatile so the send methods can read the current run without taking the lock. It is null
     * between stop() and the next start().
     */
    private volatile Session session;
    /**
     * Set by the start thread from the hello answer and read from other threads, hence volatile.
     */
    private volatile VideoDecoderRenderer.VideoFormat activeVideoFormat = VideoDecoderRenderer.VideoFormat.Unknown;
    /**
     * The sum and count of measured delays, changed and read only under this object's lock.
     * start() does not reset them.
     */
    private long networkLatencySum;
    private int networkLatencyCount;

    public InputChannel(Context context, GStreamApp app, String uniqueId, NvConnectionListener listener, StreamConfig config) {
        this.app = app;
        // A null id is sent as an empty string, so the hello still carries a zero-length id field.
        this.uniqueId = uniqueId == null ? "" : uniqueId;
        this.config = config;
        this.connContext = new StreamConnection(listener);
    }

    public StreamConnection getConnContext() {
        return connContext;
    }

    public VideoDecoderRenderer.VideoFormat getActiveVideoFormat() {
        return activeVideoFormat;
    }

    /**
     * The mean of the delays measured so far, in ms (0 before the first probe returns).
     */
    public synchronized int getAverageNetworkLatency() {
        // This is an integer mean: delays of 40 and 61 give a sum of 101 over 2, so 50.
        return networkLatencyCount == 0 ? 0 : (int) (networkLatencySum / networkLatencyCount);
    }

    public void start(SurfaceHolder surfaceHolder, int drFlags, AudioRenderer audioRenderer, VideoDecoderRenderer videoRenderer) {
        // Ends any previous run first, so only one Session is published at a time. The old run's
        // threads are joined (up to 2 s each) before the new one is built.
        stop();
        final Session s = new Session(surfaceHolder, drFlags, audioRenderer, videoRenderer);
        // Publishing the session and clearing stopped happen under the lock that endRun uses, so
        // endRun sees both changes together.
        synchronized (this) {
            session = s;
            connContext.stopped = false;
        }
        // The stages run on a new thread, so start() returns at once. Progress and failures arrive
        // only through the listener.
        s.spawn("Connection - Start", new Runnable() {
            @Override
            public void run() {
                s.run();
            }
        });
    }

    public void stop() {
        Session s;
        synchronized (this) {
            // Setting stopped first makes any later endRun return null, so a run ended here
            // reports nothing to the listener.
            connContext.stopped = true;
            s = session;
            session = null;
        }
        // shutdown runs outside this lock because it joins the run's threads, which may be waiting
        // for this same lock inside endRun.
        if (s != null) {
            s.shutdown();
        }
    }

    /**
     * session is read once into a local so a concurrent stop() cannot null it between the check
     * and the use. Every send method below does nothing until INPUT_START has set the sender, and
     * nothing after stop().
     */
    private InputSender sender() {
        Session s = session;
        return s == null ? null : s.inputSender;
    }

    public void sendKeyboardInput(short keyMap, byte keyDirection, byte modifier) {
        InputSender sender = sender();
        if (sender != null) sender.sendKeyboardInput(keyMap, keyDirection, modifier);
    }

    /**
     * Callers pass the key action first and the character second.
     */
    public void sendUnicodeKeyboardInput(int keyAction, int unicode) {
        InputSender sender = sender();
        // InputSender takes the character first and the action second, so the arguments go in the
        // reverse of this method's order.
        if (sender != null) sender.sendUnicodeKeyboardInput(unicode, keyAction);
    }

    public void sendMouseButtonDown(byte mouseButton, float x, float y) {
        InputSender sender = sender();
        if (sender != null) sender.sendMouseButtonDown(mouseButton, x, y);
    }

    public void sendMouseButtonUp(byte mouseButton, float x, float y) {
        InputSender sender = sender();
        if (sender != null) sender.sendMouseButtonUp(mouseButton, x, y);
    }

    public void sendMouseMove(float x, float y, int packetCount, boolean compareCount) {
        InputSender sender = sender();
        if (sender != null) sender.sendMouseMove(x, y, packetCount, compareCount);
    }

    public void sendRootedMouseMove(float deltaX, float deltaY) {
        InputSender sender = sender();
        if (sender != null) sender.sendRootedMouseMove(deltaX, deltaY);
    }

    public void sendRepairMouseMove(float x, float y, int packetCount, boolean compareCount, float cursorScaleX, float cursorScaleY) {
        InputSender sender = sender();
        if (sender != null) sender.sendRepairMouseMove(x, y, packetCount, compareCount, cursorScaleX, cursorScaleY);
    }

    public void sendMouseScroll(byte scrollClicks) {
        InputSender sender = sender();
        if (sender != null) sender.sendMouseScroll(scrollClicks);
    }

    public void sendSpecialOperate(short operate, int param1, int param2, int param3, int param4) {
        InputSender sender = sender();
        if (sender != null) sender.sendSpecialOperate(operate, param1, param2, param3, param4);
    }

    public void sendControllerInput(short controllerNumber, short activeGamepadMask, short buttonFlags, byte leftTrigger,
                                    byte rightTrigger, short leftStickX, short leftStickY, short rightStickX, short rightStickY) {
        InputSender sender = sender();
        if (sender != null) sender.sendControllerInput(controllerNumber, activeGamepadMask, buttonFlags,
                leftTrigger, rightTrigger, leftStickX, leftStickY, rightStickX, rightStickY);
    }

    /**
     * Called from the delay-probe thread. It is synchronized with getAverageNetworkLatency so that
     * sum and count change together.
     */
    private synchronized void addNetworkLatency(int delay) {
        networkLatencySum += delay;
        networkLatencyCount++;
    }

    /**
     * Allocates exactly 2 + payloadLength bytes in little-endian order and writes the type,
     * leaving the position at 2 for the caller to fill in the payload. Writing past the declared
     * length throws BufferOverflowException.
     */
    private static ByteBuffer packet(short type, int payloadLength) {
        ByteBuffer buffer = ByteBuffer.allocate(2 + payloadLength).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(type);
        return buffer;
    }

    /**
     * Writes a short length prefix, then the bytes, using 2 + bytes.length of the buffer. Callers
     * count both in the payload size.
     */
    private static void putString(ByteBuffer buffer, byte[] bytes) {
        buffer.putShort((short) bytes.length);
        buffer.put(bytes);
    }

    /**
     * The links, threads and listener of one start(); shutdown() silences and closes them all.
     */
    private final class Session implements InputWriter {
        final SurfaceHolder surfaceHolder;
        final int drFlags;
        final AudioRenderer audioRenderer;
        final VideoDecoderRenderer videoRenderer;
        /**
         * Every thread spawned and every link opened for this run, guarded by the Session's lock
         * so that shutdown can close and join them.
         */
        final List<Thread> threads = new ArrayList<>();
        final List<EnetConnection> links = new ArrayList<>();
        /**
         * Cleared once by shutdown. Every loop of the run checks it, and link() refuses new links
         * once it is false.
         */
        volatile boolean active = true;
        volatile InputSender inputSender;
        /**
         * Written by startControl on the start thread and read by writeInput when input is sent.
         */
        EnetConnection control;
        /**
         * These record which renderers were set up, so shutdown releases only those.
         */
        boolean videoSetUp, audioSetUp;

        /**
         * Forwards to the shared guarded listener while this run is active.
         */
        final NvConnectionListener listener = new StreamConnection.Guard() {
            @Override
            NvConnectionListener target() {
                // Evaluated on each call, so a listener call made after shutdown has cleared
                // active finds no target.
                return active ? connContext.listener : null;
            }
        };

        Session(SurfaceHolder surfaceHolder, int drFlags, AudioRenderer audioRenderer, VideoDecoderRenderer videoRenderer) {
            this.surfaceHolder = surfaceHolder;
            this.drFlags = drFlags;
            this.audioRenderer = audioRenderer;
            this.videoRenderer = videoRenderer;
        }

        /**
         * The thread is added to threads under the Session lock, so the snapshot of the list that
         * shutdown copies is consistent.
         */
        synchronized void spawn(String name, Runnable body) {
            Thread thread = new Thread(body, name);
            threads.add(thread);
            thread.start();
        }

        /**
         * The link is opened without holding the lock and kept only if the run is still active.
         * Otherwise it is closed, and the IOException fails the calling stage; endRun keeps that
         * failure silent because active is already false.
         */
        EnetConnection link(int port) throws IOException {
            EnetConnection link = EnetConnection.connection(app.getHost(), port, CONNECT_TIMEOUT_MS);
            synchronized (this) {
                if (active) {
                    links.add(link);
                    return link;
                }
            }
            link.close();
            throw new IOException("stopped");
        }

        void fail(IOException e, int code) {
            // An NvConnException keeps its own code. Any other IOException is wrapped with the
            // code of the part that failed; for example, an audio read error becomes
            // NV_CONN_AUDIO_STREAM_RECEIVE.
            NvConnException reported = e instanceof NvConnException ? (NvConnException) e : new NvConnException(e.getMessage(), code);
            NvConnectionListener l = endRun();
            if (l != null) {
                l.connectionTerminated(reported);
            }
        }

        /**
         * Ends this run from one of its own threads: marks the connection stopped, so nothing
         * else of the run (the input sender's interruption included) reaches the listener, closes
         * the run and returns the listener to report the end to, or null when the run was already
         * over.
         */
        NvConnectionListener endRun() {
            // Locks the InputChannel, not the Session, because stop() and start() change stopped
            // under that lock. Only the first of several failing threads gets past this check.
            synchronized (InputChannel.this) {
                if (!active || connContext.stopped) {
                    return null;
                }
                connContext.stopped = true;
            }
            // Read directly from connContext rather than through the Session's guarded listener,
            // which shutdown is about to silence.
            NvConnectionListener l = connContext.connListener;
            shutdown();
            return l;
        }

        void shutdown() {
            List<Thread> running;
            // Only the first call gets past this check, so a race between stop() and a failing
            // thread closes the run once.
            synchronized (this) {
                if (!active) {
                    return;
                }
                active = false;
                // A thread blocked in a read sees active false at the latest after its read
                // timeout (1 s, or 2 s for the delay probe), which the 2000 ms joins below cover.
                for (EnetConnection link : links) {
                    link.close();
                }
                running = new ArrayList<>(threads);
            }
            // inputSender is set only under this lock while active is true, so a sender started by
            // run() is always seen and aborted here.
            if (inputSender != null) {
                inputSender.abort();
            }
            for (Thread thread : running) {
                // Skips the calling thread, so a run ending itself from one of its own threads
                // does not join itself.
                if (thread != Thread.currentThread()) {
                    try {
                        thread.join(2000);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and goes on to the remaining threads and to
                        // releasing the renderers.
                        Thread.currentThread().interrupt();
                    }
                }
            }
            // Renderers are released only after the joins, once the receive threads have ended or
            // their 2 s wait has run out.
            if (videoSetUp) {
                videoRenderer.stop();
                videoRenderer.release();
            }
            if (audioSetUp) {
                audioRenderer.cleanup();
            }
        }

        void run() {
            // stage tracks the step in progress, so a generic failure can name it in stageFailed.
            NvConnectionListener.Stage stage = NvConnectionListener.Stage.CONTROL_START;
            try {
                listener.stageStarting(stage);
                startControl();
                listener.stageComplete(stage);

                stage = NvConnectionListener.Stage.VIDEO_START;
                listener.stageStarting(stage);
                startVideo();
                listener.stageComplete(stage);

                stage = NvConnectionListener.Stage.AUDIO_START;
                listener.stageStarting(stage);
                startAudio();
                listener.stageComplete(stage);

                // A port of 0 skips the delay stage, and the average latency then stays 0.
                if (app.getTestNetDelayPort() != 0) {
                    stage = NvConnectionListener.Stage.NETWORK_DELAY_START;
                    listener.stageStarting(stage);
                    final EnetConnection delayLink = link(app.getTestNetDelayPort());
                    spawn("Network delay", new Runnable() {
                        @Override
                        public void run() {
                            probeNetworkDelay(delayLink);
                        }
                    });
                    listener.stageComplete(stage);
                }

                stage = NvConnectionListener.Stage.INPUT_START;
                listener.stageStarting(stage);
                // The Session itself is the sender's InputWriter, so input leaves through
                // writeInput on the control link.
                InputSender sender = new InputSender(connContext);
                sender.initialize(this);
                // Checking active and starting the sender under the Session lock means that either
                // shutdown sees inputSender and aborts it, or shutdown came first and the sender
                // is never started.
                synchronized (this) {
                    if (!active) {
                        return;
                    }
                    inputSender = sender;
                    sender.start();
                }
                listener.stageComplete(stage);
                listener.connectionStarted();
            } catch (NvConnException e) {
                fail(e, e.getErrorCode());
                return;
            } catch (Exception e) {
                NvConnectionListener l = endRun();
                if (l != null) {
                    l.stageFailed(stage, String.valueOf(e.getMessage()));
                }
                return;
            }
            // Once every stage is complete, the start thread stays in readControl until the run
            // ends.
            readControl();
        }

        private void startControl() throws IOException {
            control = link(app.getControlPort());
            // The session key is sent as its String.valueOf text in UTF-8, here and in
            // sessionHello.
            byte[] key = String.valueOf(app.getSessionKey()).getBytes(UTF8);
            byte[] id = uniqueId.getBytes(UTF8);
            // Seven ints (28 bytes) and three bytes make 31, and the two length prefixes add 4,
            // giving the fixed 35. For example, a 6-byte key and a 4-byte id give a 45-byte
            // payload in a 47-byte buffer.
            ByteBuffer hello = packet(PACKET_HELLO, 35 + key.length + id.length);
            hello.putInt(config.getWidth());
            hello.putInt(config.getHeight());
            hello.putInt(config.getDeviceWidth());
            hello.putInt(config.getDeviceHeight());
            hello.putInt(config.getRefreshRate());
            hello.putInt(config.getBitrate());
            hello.putInt(config.getApp() == null ? 0 : config.getApp().getAppId());
            hello.put((byte) (config.getHevcSupported() ? 1 : 0));
            hello.put((byte) config.getAudioConfiguration());
            hello.put((byte) config.getFlags());
            putString(hello, key);
            putString(hello, id);
            control.writePacket(hello);
            // Waits in 1 s reads, and each timeout adds to waited, so the third silent second
            // reaches 3000 and fails with ENET_CONNECTION_FAILED. Packets of other types are
            // skipped and do not count toward the wait.
            for (int waited = 0; ; ) {
                ByteBuffer answer;
                try {
                    answer = control.readPacket(MAX_UNIT_LENGTH, READ_TIMEOUT_MS);
                } catch (SocketTimeoutException e) {
                    waited += READ_TIMEOUT_MS;
                    if (waited >= CONNECT_TIMEOUT_MS) {
                        throw new NvConnException(e.getMessage(), NvConnException.NV_CONN_EXCEPTION_ENET_CONNECTION_FAILED);
                    }
                    continue;
                }
                short type = answer.getShort();
                if (type == PACKET_HELLO_REFUSED) {
                    throw new NvConnException("", NvConnException.NV_CONN_EXCEPTION_VERIFICATION_FAILED);
                } else if (type == PACKET_HELLO_ACCEPTED) {
                    // The byte after the type picks the codec: 2 means H265, and any other value
                    // means H264.
                    activeVideoFormat = answer.get() == 2 ? VideoDecoderRenderer.VideoFormat.H265 : VideoDecoderRenderer.VideoFormat.H264;
                    return;
                }
            }
        }

        private void startVideo() throws IOException {
            final EnetConnection video = link(app.getVideoPort());
            // If decoder setup fails, the run aborts and videoSetUp stays false, so shutdown
            // neither stops nor releases the renderer.
            if (!videoRenderer.setup(activeVideoFormat, config.getWidth(), config.getHeight(), config.getRefreshRate(), surfaceHolder, drFlags)) {
                throw new NvConnException("", NvConnException.NV_CONN_VIDEO_DECODER_FAILED_TO_INITIALIZE);
            }
            videoSetUp = true;
            videoRenderer.start();
            video.writePacket(sessionHello(PACKET_VIDEO_HELLO));
            spawn("Video - Receive", new Runnable() {
                @Override
                public void run() {
                    receiveUnits(video, PACKET_VIDEO_UNIT, NvConnException.NV_CONN_VIDEO_STREAM_RECEIVE);
                }
            });
        }

        private void startAudio() throws IOException {
            final EnetConnection audio = link(app.getAudioPort());
            // A failed audio setup does not fail the stage. audioSetUp stays false, so units are
            // dropped and cleanup is skipped.
            audioSetUp = audioRenderer.setup(config.getAudioConfiguration());
            audio.writePacket(sessionHello(PACKET_AUDIO_HELLO));
            spawn("Audio - Receive", new Runnable() {
                @Override
                public void run() {
                    receiveUnits(audio, PACKET_AUDIO_UNIT, NvConnException.NV_CONN_AUDIO_STREAM_RECEIVE);
                }
            });
        }

        private ByteBuffer sessionHello(short type) {
            byte[] key = String.valueOf(app.getSessionKey()).getBytes(UTF8);
            // The payload is the 2-byte length prefix plus the key bytes.
            ByteBuffer hello = packet(type, 2 + key.length);
            putString(hello, key);
            return hello;
        }

        private void receiveUnits(EnetConnection link, short unitType, int failureCode) {
            while (active) {
                try {
                    ByteBuffer unit = link.readPacket(MAX_UNIT_LENGTH, READ_TIMEOUT_MS);
                    // Packets of any other type on this link are dropped.
                    if (unit.getShort() != unitType) {
                        continue;
                    }
                    // The bytes are passed in place: offset 2 skips the type, and length covers
                    // everything after it. For example, a 1202-byte packet gives 1200 bytes.
                    int length = unit.limit() - 2;
                    if (unitType == PACKET_VIDEO_UNIT) {
                        videoRenderer.submitDecodeUnit(unit.array(), 2, length, System.currentTimeMillis());
                    } else if (audioSetUp) {
                        audioRenderer.playDecodedAudio(unit.array(), 2, length);
                    }
                } catch (SocketTimeoutException e) {
                    // nothing arrived this second; keep waiting
                } catch (IOException e) {
                    // A read error ends the whole run, not only this stream, and is reported with
                    // this stream's failure code.
                    fail(e, failureCode);
                    return;
                }
            }
        }

        /**
         * Every second a probe [528][16][0][send time] goes out; the host echoes it, and half the
         * round trip is the delay. Three probes in a row without an echo end the run with 503.
         */
        private void probeNetworkDelay(EnetConnection link) {
            int misses = 0;
            while (active) {
                try {
                    long sentTime = System.currentTimeMillis();
                    ByteBuffer probe = packet(PACKET_NETWORK_DELAY, 16);
                    probe.putInt(16);
                    probe.putInt(0);
                    probe.putLong(sentTime);
                    link.writePacket(probe);
                    boolean answered = false;
                    try {
                        while (!answered) {
                            // Reads until the echo of this probe arrives: at least 18 bytes, the
                            // probe type, and the same send time at byte 10, after the 2-byte type
                            // and two ints. Older echoes and other packets are skipped.
                            ByteBuffer echo = link.readPacket(128, 2000);
                            answered = echo.limit() >= 18 && echo.getShort() == PACKET_NETWORK_DELAY && echo.getLong(10) == sentTime;
                        }
                    } catch (SocketTimeoutException e) {
                        // A miss sends the next probe at once, without the one-second sleep.
                        // misses resets after any answered probe.
                        if (++misses >= DELAY_PROBE_MAX_MISSES) {
                            throw new NvConnException(e.getMessage(), NvConnException.NV_CONN_CONTROL_STREAM_TEST_NETWORK_DELAY);
                        }
                        continue;
                    }
                    misses = 0;
                    // The elapsed time is cast to int and then halved; for example, an echo after
                    // 81 ms gives a delay of 40.
                    int delay = (int) (System.currentTimeMillis() - sentTime) / 2;
                    addNetworkLatency(delay);
                    listener.notifyNetworkDelay(delay);
                    Thread.sleep(DELAY_PROBE_INTERVAL_MS);
                } catch (IOException e) {
                    fail(e, NvConnException.NV_CONN_CONTROL_STREAM_TEST_NETWORK_DELAY);
                    return;
                } catch (InterruptedException e) {
                    // Interrupted while sleeping, the thread ends without reporting anything.
                    return;
                }
            }
        }

        private void readControl() {
            while (active) {
                try {
                    ByteBuffer notice;
                    try {
                        notice = control.readPacket(MAX_UNIT_LENGTH, READ_TIMEOUT_MS);
                    } catch (SocketTimeoutException e) {
                        // A quiet second on the control link sends a keepalive instead of failing.
                        // A failed keepalive write throws IOException and ends the run.
                        control.writePacket(packet(PACKET_KEEPALIVE, 0));
                        continue;
                    }
                    // Notice types not listed below are ignored.
                    short type = notice.getShort();
                    if (type == PACKET_NOTICE_MESSAGE) {
                        // Two ints in order: the message type, then a second value passed along
                        // with it.
                        int msgType = notice.getInt();
                        listener.notifyMessage(msgType, notice.getInt());
                    } else if (type == PACKET_NOTICE_DISCOUNT_PERIOD) {
                        boolean isDiscount = notice.get() != 0;
                        // Everything after the flag byte is read as UTF-8 text.
                        String time = new String(notice.array(), notice.position(), notice.remaining(), UTF8);
                        listener.notifyDiscountPeriod(time, isDiscount);
                    } else if (type == PACKET_NOTICE_MOUSE_MODE) {
                        listener.notifyMouseMode(notice.get() != 0);
                    } else if (type == PACKET_NOTICE_POOR_NETWORK) {
                        listener.notifyPoorNetworkConnection();
                    } else if (type == PACKET_NOTICE_TERMINATE) {
                        // The host's code becomes the exception's code, so the listener receives
                        // connectionTerminated with exactly that code.
                        int code = notice.getInt();
                        fail(new NvConnException("", code), code);
                        return;
                    }
                } catch (IOException e) {
                    fail(e, NvConnException.NV_CONN_EXCEPTION_FAILED_TO_RECEIVE_ENET_PACKET);
                    return;
                }
            }
        }

        /**
         * Builds [type][the first length bytes of data]. Before startControl has set control there
         * is no link, and this is reported as ENET_CONNECTION_FAILED.
         */
        private void writeInput(short type, byte[] data, short length) throws IOException {
            ByteBuffer packet = packet(type, length);
            packet.put(data, 0, length);
            EnetConnection link = control;
            if (link == null) {
                throw new NvConnException("", NvConnException.NV_CONN_EXCEPTION_ENET_CONNECTION_FAILED);
            }
            link.writePacket(packet);
        }

        /**
         * Each InputWriter call from the InputSender maps to one packet type on the control link.
         */
        @Override
        public void sendInputPacket(byte[] data, short length) throws IOException {
            writeInput(PACKET_INPUT, data, length);
        }

        @Override
        public void sendSpecialInputPacket(byte[] data, short length) throws IOException {
            writeInput(PACKET_SPECIAL_INPUT, data, length);
        }

        @Override
        public void sendInputUnicodePacket(byte[] data, short length) throws IOException {
            writeInput(PACKET_UNICODE_INPUT, data, length);
        }
    }
}
