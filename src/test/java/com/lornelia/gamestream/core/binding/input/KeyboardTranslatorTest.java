/*
 * Feeds Android key codes through KeyboardTranslator and compares each result with the number the
 * table expects for it.
 */
package com.lornelia.gamestream.core.binding.input;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTranslatorTest {

    @Test
    public void androidKeyCodesBecomeWindowsVirtualKeys() {
        // translate is exercised here with a null constructor argument.
        KeyboardTranslator translator = new KeyboardTranslator(null);
        // Each pair is an Android key code and its expected result. The gamepad button's 0 shows
        // that a code without a mapping gives 0.
        int[][] expected = {
                {KeyEvent.KEYCODE_A, 0x41}, {KeyEvent.KEYCODE_Z, 0x5A}, {KeyEvent.KEYCODE_0, 0x30},
                {KeyEvent.KEYCODE_9, 0x39}, {KeyEvent.KEYCODE_F1, 0x70}, {KeyEvent.KEYCODE_F12, 0x7B},
                {KeyEvent.KEYCODE_NUMPAD_3, 0x63}, {KeyEvent.KEYCODE_ENTER, 0x0D}, {KeyEvent.KEYCODE_DEL, 0x08},
                {KeyEvent.KEYCODE_CTRL_LEFT, 162}, {KeyEvent.KEYCODE_SHIFT_RIGHT, 161}, {KeyEvent.KEYCODE_ALT_LEFT, 164},
                {KeyEvent.KEYCODE_DPAD_LEFT, 0x25}, {KeyEvent.KEYCODE_COMMA, 0xBC}, {KeyEvent.KEYCODE_BUTTON_A, 0},
        };
        for (int[] pair : expected) {
            // The key's name goes into the message, so a failure says which pair broke.
            assertEquals(KeyEvent.keyCodeToString(pair[0]), pair[1], translator.translate(pair[0]));
        }
    }
}
