/*
 * Input that reaches the stream screen from outside its own views: the captured pointer's
 * relative moves, buttons and wheel, and keys by their Android key code.
 */
package com.lornelia.gamestream.core.binding.input.listener;

public interface RemoteInputListener {

    void keyboardEvent(boolean buttonDown, short keyCode);

    /**
     * buttonIndex 1 left, 2 middle, 3 right.
     */
    void mouseButtonEvent(int buttonIndex, boolean buttonDown);

    void mouseMove(int deltaX, int deltaY);

    void mouseScroll(byte amount);
}
