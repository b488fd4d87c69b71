/*
 * Follows the game controllers plugged in while streaming. Each gamepad gets a controller number
 * (all share number 0 unless multiController), and when one goes away its controller is sent at
 * rest, so no button stays held on the host.
 */
package com.lornelia.gamestream.core.binding.input;

import android.hardware.input.InputManager;
import android.util.SparseIntArray;
import android.view.InputDevice;

import com.lornelia.base.communication.nvstream.InputChannel;

public class InputDeviceMonitor implements InputManager.InputDeviceListener {
    private final InputChannel conn;
    private final boolean multiController;
    private final SparseIntArray controllerNumbers = new SparseIntArray();

    public InputDeviceMonitor(InputChannel conn, boolean multiController) {
        this.conn = conn;
        this.multiController = multiController;
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        InputDevice device = InputDevice.getDevice(deviceId);
        if (device != null && (device.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                && controllerNumbers.indexOfKey(deviceId) < 0) {
            controllerNumbers.put(deviceId, multiController ? nextFreeNumber() : 0);
        }
    }

    private int nextFreeNumber() {
        int number = 0;
        while (number < 3 && controllerNumbers.indexOfValue(number) >= 0) {
            number++;
        }
        return number;
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        int index = controllerNumbers.indexOfKey(deviceId);
        if (index < 0) {
            return;
        }
        short number = (short) controllerNumbers.valueAt(index);
        controllerNumbers.removeAt(index);
        conn.sendControllerInput(number, (short) (1 << number), (short) 0, (byte) 0, (byte) 0,
                (short) 0, (short) 0, (short) 0, (short) 0);
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
        onInputDeviceAdded(deviceId);
    }
}
