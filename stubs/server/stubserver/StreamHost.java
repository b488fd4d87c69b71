package stubserver;

import com.lornelia.base.communication.nvstream.InputChannel;
import com.lornelia.base.communication.nvstream.enet.EnetConnection;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the cloud PC's stream host (the program that streams a remote desktop), on 127.0.0.1. It speaks
 * what InputChannel and EnetConnection speak: one UDP socket a port (control, video, audio, network delay), each
 * datagram a kind byte (connect / accept / data / disconnect), each data packet a little-endian short type and
 * its payload. The control port checks the session key of the client's hello, records the input packets it
 * receives and sends server notices; the delay port echoes each latency probe (type 528); the video and audio
 * ports send the units handed to them. dropLink() drops the control link.
 * Run alone: StreamHost sessionKey controlPort videoPort audioPort delayPort.
 */
public final class StreamHost {

    /** One input packet as it arrived: the control packet type it came in, then the packet's own header and payload. */
    public static final class Input {
        public final short channel;
        public final int packetType;
        public final byte[] payload;

        Input(short channel, int packetType, byte[] payload) {
            this.channel = channel;
            this.packetType = packetType;
            this.payload = payload;
        }
    }

    private final String sessionKey;
    private final Endpoint control, video, audio, delay;
    private final LinkedBlockingQueue<Input> inputs = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<String> hellos = new LinkedBlockingQueue<>();

    public StreamHost(String sessionKey, int controlPort, int videoPort, int audioPort, int delayPort) throws IOException {
        this.sessionKey = sessionKey;
        control = new Endpoint("control", controlPort);
        video = new Endpoint("video", videoPort);
        audio = new Endpoint("audio", audioPort);
        delay = new Endpoint("delay", delayPort);
    }

    /** All four ports chosen free by the system. */
    public StreamHost(String sessionKey) throws IOException {
        this(sessionKey, 0, 0, 0, 0);
    }

    public int controlPort() {
        return control.socket.getLocalPort();
    }

    public int videoPort() {
        return video.socket.getLocalPort();
    }

    public int audioPort() {
        return audio.socket.getLocalPort();
    }

    public int delayPort() {
        return delay.socket.getLocalPort();
    }

    /** Next input packet received, or null after the timeout. */
    public Input awaitInput(long timeoutMs) throws InterruptedException {
        return inputs.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** Session key of the next control hello received ("accepted:" or "refused:" before it), or null after the timeout. */
    public String awaitHello(long timeoutMs) throws InterruptedException {
        return hellos.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void sendNotice(int msgType, int msgValue) throws IOException {
        control.send(packet(InputChannel.PACKET_NOTICE_MESSAGE, 8).putInt(msgType).putInt(msgValue));
    }

    public void sendDiscountPeriod(String discountTime, boolean isDiscount) throws IOException {
        byte[] time = discountTime.getBytes(StandardCharsets.UTF_8);
        control.send(packet(InputChannel.PACKET_NOTICE_DISCOUNT_PERIOD, 1 + time.length).put((byte) (isDiscount ? 1 : 0)).put(time));
    }

    public void sendMouseMode(boolean relative) throws IOException {
        control.send(packet(InputChannel.PACKET_NOTICE_MOUSE_MODE, 1).put((byte) (relative ? 1 : 0)));
    }

    public void sendPoorNetwork() throws IOException {
        control.send(packet(InputChannel.PACKET_NOTICE_POOR_NETWORK, 0));
    }

    /** Ends the session from the host's side with an error code. */
    public void terminate(int code) throws IOException {
        control.send(packet(InputChannel.PACKET_NOTICE_TERMINATE, 4).putInt(code));
    }

    public void sendVideoUnit(byte[] unit) throws IOException {
        video.send(packet(InputChannel.PACKET_VIDEO_UNIT, unit.length).put(unit));
    }

    public void sendAudio(byte[] pcm) throws IOException {
        audio.send(packet(InputChannel.PACKET_AUDIO_UNIT, pcm.length).put(pcm));
    }

    /** Drops the control link: the client is told it is disconnected and forgotten. */
    public void dropLink() throws IOException {
        control.disconnect();
    }

    public void close() {
        for (Endpoint endpoint : new Endpoint[]{control, video, audio, delay}) {
            endpoint.socket.close();
        }
    }

    private static ByteBuffer packet(short type, int payloadLength) {
        return ByteBuffer.allocate(2 + payloadLength).order(ByteOrder.LITTLE_ENDIAN).putShort(type);
    }

    private void handle(Endpoint endpoint, ByteBuffer data) throws IOException {
        short type = data.getShort();
        if (endpoint == delay && type == InputChannel.PACKET_NETWORK_DELAY) {
            ByteBuffer echo = data.duplicate();
            echo.position(echo.limit());
            delay.send(echo);
        } else if (endpoint == control && type == InputChannel.PACKET_HELLO) {
            data.position(2 + 7 * 4);
            boolean offersHevc = data.get() != 0;
            data.position(data.position() + 2);
            byte[] key = new byte[data.getShort()];
            data.get(key);
            String offered = new String(key, StandardCharsets.UTF_8);
            boolean accepted = offered.equals(sessionKey);
            hellos.add((accepted ? "accepted:" : "refused:") + offered);
            if (accepted) {
                control.send(packet(InputChannel.PACKET_HELLO_ACCEPTED, 1).put((byte) (offersHevc ? 2 : 1)));
            } else {
                control.send(packet(InputChannel.PACKET_HELLO_REFUSED, 0));
            }
        } else if (endpoint == control && (type == InputChannel.PACKET_INPUT || type == InputChannel.PACKET_SPECIAL_INPUT
                || type == InputChannel.PACKET_UNICODE_INPUT)) {
            ByteBuffer header = data.slice().order(ByteOrder.BIG_ENDIAN);
            int length = header.getInt();
            int packetType = header.getInt();
            byte[] payload = new byte[Math.min(length, header.remaining())];
            header.get(payload);
            inputs.add(new Input(type, packetType, payload));
        }
    }

    /** One port: its socket, the client connected to it and the thread reading it. */
    private final class Endpoint implements Runnable {
        final DatagramSocket socket;
        volatile SocketAddress peer;

        Endpoint(String name, int port) throws IOException {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
            Thread thread = new Thread(this, "StreamHost " + name);
            thread.setDaemon(true);
            thread.start();
        }

        synchronized void send(ByteBuffer packet) throws IOException {
            SocketAddress to = peer;
            if (to == null) {
                throw new IOException("no client on port " + socket.getLocalPort());
            }
            byte[] datagram = new byte[packet.position() + 1];
            datagram[0] = EnetConnection.KIND_DATA;
            System.arraycopy(packet.array(), 0, datagram, 1, packet.position());
            socket.send(new DatagramPacket(datagram, datagram.length, to));
        }

        synchronized void disconnect() throws IOException {
            SocketAddress to = peer;
            peer = null;
            if (to != null) {
                socket.send(new DatagramPacket(new byte[]{EnetConnection.KIND_DISCONNECT}, 1, to));
            }
        }

        @Override
        public void run() {
            byte[] buffer = new byte[65536];
            while (!socket.isClosed()) {
                DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(datagram);
                    if (datagram.getLength() == 0) {
                        continue;
                    }
                    byte kind = buffer[0];
                    if (kind == EnetConnection.KIND_CONNECT) {
                        peer = datagram.getSocketAddress();
                        socket.send(new DatagramPacket(new byte[]{EnetConnection.KIND_ACCEPT}, 1, peer));
                    } else if (kind == EnetConnection.KIND_DISCONNECT) {
                        if (datagram.getSocketAddress().equals(peer)) {
                            peer = null;
                        }
                    } else if (kind == EnetConnection.KIND_DATA && datagram.getSocketAddress().equals(peer)) {
                        handle(this, ByteBuffer.wrap(Arrays.copyOfRange(buffer, 1, datagram.getLength())).order(ByteOrder.LITTLE_ENDIAN));
                    }
                } catch (IOException e) {
                    if (socket.isClosed()) {
                        return;
                    }
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        StreamHost host = new StreamHost(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]),
                Integer.parseInt(args[3]), Integer.parseInt(args[4]));
        System.out.println("stream host on 127.0.0.1: control " + host.controlPort() + ", video " + host.videoPort()
                + ", audio " + host.audioPort() + ", delay " + host.delayPort());
    }
}
