/*
 * Serializes user input into packets and sends them from a single background thread. Each public
 * send method builds a packet and passes it to queueInput. queueInput appends the packet to an
 * unbounded blocking queue, records the last mouse coordinates and stamps mouse-move packets with
 * a monotonic time. The thread launched by start() takes packets in order and routes
 * special-operation and Unicode packets to their own writer calls. It drops mouse moves older than
 * 25 ms and writes the rest. initialize must supply the writer before start, and abort interrupts
 * and joins the thread.
 */
package com.lornelia.base.communication.nvstream.input;

import com.lornelia.base.communication.nvstream.StreamConnection;
import com.lornelia.base.communication.nvstream.transport.InputWriter;
import com.lornelia.base.communication.nvstream.exception.NvConnException;
import com.lornelia.base.communication.nvstream.exception.NvInterruptedException;
import com.lornelia.gamestream.core.utils.GSLog;
import com.lornelia.gamestream.core.utils.TimeHelper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class InputSender {
    /**
     * Used only to report termination, through its listener, when the send loop ends on
     * interruption or an IOException.
     */
    private StreamConnection connection;
    /**
     * Stays null until start(), so abort() before start() does nothing.
     */
    private Thread sendThread;
    // Writes the serialized packets out
    private InputWriter writer;
    /**
     * One 128-byte buffer is reused for every packet; only the send thread serializes into it,
     * because the write methods are called only from its loop.
     */
    private ByteBuffer byteBuffer = ByteBuffer.allocate(128);
    /**
     * The queue is unbounded, so add never blocks a producer, and take on the send thread waits
     * while it is empty.
     */
    private final LinkedBlockingQueue<InputPacket> chunkedPacketQueue = new LinkedBlockingQueue<InputPacket>();

    /**
     * These hold the last coordinates recorded by queueInput and are reused by the mouse-button
     * methods when they get the (-1, -1) sentinel.
     */
    private short mouseX;
    private short mouseY;

    public InputSender(StreamConnection stream) {
        connection = stream;
    }

    private void queueInput(InputPacket packet) {

        // Locking on the queue keeps each enqueue and its mouseX/mouseY update together when
        // several threads send input at once.
        synchronized (chunkedPacketQueue) {
            if (packet instanceof MouseButtonPacket) {
                MouseButtonPacket mouseButtonPacket = (MouseButtonPacket) packet;
                mouseX = mouseButtonPacket.getMouseX();
                mouseY = mouseButtonPacket.getMouseY();
            } else if (packet instanceof MouseMovePacket) {
                MouseMovePacket mouseMovePacket = (MouseMovePacket) packet;
                // A move records its deltas here rather than an absolute position, so a later
                // sentinel button event reuses these deltas.
                mouseX = mouseMovePacket.getDeltaX();
                mouseY = mouseMovePacket.getDeltaY();

                // The send loop measures a move's age from this stamp, taken when it is queued.
                mouseMovePacket.timestamp = TimeHelper.getMonotonicMillis();
            } else if (packet instanceof RepairMouseMovePacket) {
                RepairMouseMovePacket repairMouseMovePacket = (RepairMouseMovePacket) packet;
                repairMouseMovePacket.timestamp = TimeHelper.getMonotonicMillis();
            } else if (packet instanceof RootedMouseMovePacket) {
                RootedMouseMovePacket rootedMouseMovePacket = (RootedMouseMovePacket) packet;
                rootedMouseMovePacket.timestamp = TimeHelper.getMonotonicMillis();
            }
            // Queued only once stamped, or the send loop may take a move whose stamp is still 0
            // and drop it as stale.
            chunkedPacketQueue.add(packet);
        }

    }

    /**
     * Each packet is written into the shared buffer, and the writer gets the backing array, which
     * is always 128 bytes, along with the packet's own getPacketLength() cast to short.
     */
    private void writeInputPacket(InputPacket packet) throws IOException {
        packet.toWire(byteBuffer);
        writer.sendInputPacket(byteBuffer.array(), (short) packet.getPacketLength());
    }

    private void writeSpecialInputPacket(InputPacket packet) throws IOException {
        packet.toWire(byteBuffer);
        writer.sendSpecialInputPacket(byteBuffer.array(), (short) packet.getPacketLength());
    }

    private void writeUnicodePacket(InputPacket packet) throws IOException {
        packet.toWire(byteBuffer);
        writer.sendInputUnicodePacket(byteBuffer.array(), (short) packet.getPacketLength());
    }

    /**
     * Interrupting a thread blocked in take() wakes it with InterruptedException. The loop then
     * reports the termination through the listener and exits, so join returns after that callback.
     */
    public void abort() {
        if (sendThread != null) {
            // Signal the send thread to stop
            sendThread.interrupt();

            // Wait for it to stop
            try {
                sendThread.join();
            } catch (InterruptedException e) {
                GSLog.info("InputStream inputThread e: " + e.getMessage());
            }
        }
    }

    /**
     * The send loop dereferences writer for every packet, so this must be called before start().
     */
    public void initialize(InputWriter writer) {
        this.writer = writer;
    }

    public void sendControllerInput(short buttonFlags, byte leftTrigger, byte rightTrigger, short leftStickX,
            short leftStickY, short rightStickX, short rightStickY) {
        // This overload always sends as controller 0 with active gamepad mask 1.
        queueInput(new ControllerPacket(
                (short) 0, (short) 1, buttonFlags, leftTrigger, rightTrigger,
                leftStickX, leftStickY, rightStickX, rightStickY
        ));
    }

    public void sendControllerInput(short controllerNumber, short activeGamepadMask, short buttonFlags,
            byte leftTrigger, byte rightTrigger, short leftStickX, short leftStickY, short rightStickX, short rightStickY) {
        queueInput(new ControllerPacket(
                controllerNumber, activeGamepadMask, buttonFlags, leftTrigger, rightTrigger,
                leftStickX, leftStickY, rightStickX, rightStickY
        ));
    }

    public void sendKeyboardInput(short keyMap, byte keyDirection, byte modifier) {
        queueInput(new KeyboardPacket(keyMap, keyDirection, modifier));
    }

    public void sendMouseButtonDown(byte mouseButtonIndex, float deltaX, float deltaY) {
        // A (-1, -1) pair means "no position given". For example, after a move with deltas (5,
        // -3), sendMouseButtonDown(1, -1f, -1f) sends the coordinates (5, -3).
        if (deltaX == -1.0f && deltaY == -1.0f) {
            synchronized (chunkedPacketQueue) {
                deltaX = mouseX;
                deltaY = mouseY;
            }
        }
        // Math.round turns 10.6f into 11 and -2.5f into -2 before the cast to short.
        queueInput(new MouseButtonPacket(true, mouseButtonIndex, (short) Math.round(deltaX), (short) Math.round(deltaY)));
    }

    public void sendMouseButtonUp(byte mouseButtonIndex, float deltaX, float deltaY) {
        if (deltaX == -1.0f && deltaY == -1.0f) {
            synchronized (chunkedPacketQueue) {
                deltaX = mouseX;
                deltaY = mouseY;
            }
        }
        queueInput(new MouseButtonPacket(false, mouseButtonIndex, (short) Math.round(deltaX), (short) Math.round(deltaY)));
    }

    public void sendMouseMove(float deltaX, float deltaY, int packetCount, boolean compareCount) {
        // packetCount becomes the packet's counter, and compareCount becomes its relative flag (1
        // when true, 0 when false).
        queueInput(new MouseMovePacket((short) Math.round(deltaX), (short) Math.round(deltaY), packetCount, compareCount));
    }

    public void sendMouseScroll(byte verticalDirection) {
        queueInput(new MouseScrollPacket(verticalDirection));
    }

    public void sendRepairMouseMove(float deltaX, float deltaY, int packetCount, boolean compareCount, float cursorScaleX, float cursorScaleY) {
        // The cursor scales are rounded like the deltas, so 1.4f becomes a correction of 1.
        queueInput(new RepairMouseMovePacket((short) Math.round(deltaX), (short) Math.round(deltaY), packetCount, compareCount, (short) Math.round(cursorScaleX), (short) Math.round(cursorScaleY)));
    }

    public void sendRootedMouseMove(float deltaX, float deltaY) {
        queueInput(new RootedMouseMovePacket((short) Math.round(deltaX), (short) Math.round(deltaY)));
    }

    public void sendSpecialOperate(short operate, int param1, int param2, int param3, int param4) {
        queueInput(new SpecialOperatePacket(operate, param1, param2, param3, param4));
    }

    public void sendUnicodeKeyboardInput(int key, int action) {
        queueInput(new UnicodeKeyboardPacket(key, action));
    }

    public void start() {
        sendThread = new Thread() {
            @Override
            public void run() {
                // The loop ends when the thread is interrupted, when take() is interrupted, or
                // when a write throws IOException.
                while (!isInterrupted()) {
                    InputPacket packet;
                    try {
                        packet = chunkedPacketQueue.take();
                    } catch (InterruptedException e) {
                        // An interrupted wait is reported as a terminated connection with
                        // NvInterruptedException(6), and the thread exits.
                        connection.listener.connectionTerminated(new NvInterruptedException(6));
                        break;
                    }
                    try {
                        // 特殊控制
                        if (packet instanceof SpecialOperatePacket) {
                            // Special-operation and Unicode packets skip the staleness check and
                            // always go out through their dedicated writer calls.
                            writeSpecialInputPacket(packet);
                            continue;
                        }

                        // unicode键盘控制
                        if (packet instanceof UnicodeKeyboardPacket) {
                            writeUnicodePacket(packet);
                            continue;
                        }

                        // 延迟高于25ms的鼠标移动事件不进行发送
                        if (packet instanceof MouseMovePacket) {
                            // A move queued at 1000 ms and taken at 1030 ms is 30 ms old, which is
                            // over 25, so it is dropped. If taken at 1025 ms it is sent.
                            if ((TimeHelper.getMonotonicMillis() - ((MouseMovePacket) packet).timestamp > 25)) {
                                continue;
                            }
                        } else if (packet instanceof RootedMouseMovePacket) {
                            if ((TimeHelper.getMonotonicMillis() - ((RootedMouseMovePacket) packet).timestamp > 25)) {
                                continue;
                            }
                        } else if (packet instanceof RepairMouseMovePacket) {
                            if ((TimeHelper.getMonotonicMillis() - ((RepairMouseMovePacket) packet).timestamp > 25)) {
                                continue;
                            }
                        }
                        // Keyboard, button, scroll and controller packets, and moves that are
                        // still fresh, all go out through the plain input writer.
                        writeInputPacket(packet);
                    } catch (IOException e) {
                        // The first write failure ends the thread, and any packets still queued
                        // are never sent.
                        connection.listener.connectionTerminated(new NvConnException(e.getMessage(), 601));
                        break;
                    }
                }
            }
        };
        sendThread.setName("Input - Queue");
        // Priority 6 is one above Thread.NORM_PRIORITY (5).
        sendThread.setPriority(6);
        sendThread.start();
    }

}
