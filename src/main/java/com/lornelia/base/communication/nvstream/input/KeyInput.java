/*
 * Base for key handlers: subclasses map key codes, and these helpers send press and release events
 * through the input channel.
 */
package com.lornelia.base.communication.nvstream.input;

import com.lornelia.base.communication.nvstream.InputChannel;

public abstract class KeyInput {
    protected InputChannel inputChannel;

    public KeyInput(InputChannel inputChannel) {
        this.inputChannel = inputChannel;
    }

    public void sendKeyDown(short keyCode, byte mod) {
        // Press and release differ only in the action byte, which is 3 here and 4 in sendKeyUp.
        inputChannel.sendKeyboardInput(keyCode, (byte) 3, mod);
    }

    public void sendKeyUp(short keyCode, byte mod) {
        inputChannel.sendKeyboardInput(keyCode, (byte) 4, mod);
    }

    /**
     * Returns a short, the type that sendKeyDown and sendKeyUp accept as keyCode.
     */
    public abstract short translate(int keyCode);
}
