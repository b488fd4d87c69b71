/*
 * Turns one finger of a touch gesture into mouse input: the first finger moves the pointer to
 * where it touches and a short tap there is a left click; the second finger's tap is a right click
 * and its vertical drag scrolls. Positions are the stream view's pixels, kept inside the screen.
 */
package com.lornelia.gamestream.core.binding.input;

import android.view.View;

import com.lornelia.base.communication.nvstream.InputChannel;

public class TouchPointerHandler {
    private static final int TAP_MAX_MS = 250;
    private static final int TAP_MAX_DISTANCE = 20;
    private static final int SCROLL_STEP = 40;

    private final InputChannel conn;
    private final int actionIndex;
    private final int width, height;

    private int downX, downY, lastY;
    private long downTime;
    private boolean cancelled;
    private boolean moved;
    private int moveCounter;

    public TouchPointerHandler(InputChannel conn, int actionIndex, int width, int height, View targetView) {
        this.conn = conn;
        this.actionIndex = actionIndex;
        this.width = width;
        this.height = height;
    }

    public int getActionIndex() {
        return actionIndex;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancelTouch() {
        cancelled = true;
    }

    public void touchDownEvent(int x, int y) {
        downX = x;
        downY = y;
        lastY = y;
        downTime = System.currentTimeMillis();
        cancelled = false;
        moved = false;
        if (actionIndex == 0) {
            movePointer(x, y);
        }
    }

    public void touchMoveEvent(int x, int y) {
        if (cancelled) {
            return;
        }
        if (Math.abs(x - downX) > TAP_MAX_DISTANCE || Math.abs(y - downY) > TAP_MAX_DISTANCE) {
            moved = true;
        }
        if (actionIndex == 0) {
            movePointer(x, y);
        } else if (Math.abs(y - lastY) >= SCROLL_STEP) {
            conn.sendMouseScroll((byte) (y > lastY ? 1 : -1));
            lastY = y;
        }
    }

    public void touchUpEvent(int x, int y) {
        if (cancelled || moved || System.currentTimeMillis() - downTime > TAP_MAX_MS) {
            return;
        }
        byte button = (byte) (actionIndex == 0 ? 1 : 3);
        conn.sendMouseButtonDown(button, clampX(downX), clampY(downY));
        conn.sendMouseButtonUp(button, clampX(downX), clampY(downY));
    }

    private void movePointer(int x, int y) {
        conn.sendMouseMove(clampX(x), clampY(y), ++moveCounter, false);
    }

    private int clampX(int x) {
        return Math.max(0, Math.min(width - 1, x));
    }

    private int clampY(int y) {
        return Math.max(0, Math.min(height - 1, y));
    }
}
