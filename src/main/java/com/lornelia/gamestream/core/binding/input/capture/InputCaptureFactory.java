/*
 * Picks the mouse capture for the device: Android's pointer capture (8.0 and newer), whose captured
 * events go to the RemoteInputListener, or none.
 */
package com.lornelia.gamestream.core.binding.input.capture;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.lornelia.gamestream.core.binding.input.listener.RemoteInputListener;

public class InputCaptureFactory {

    /**
     * From Android 8.0 the window's decor view hosts pointer capture, so captured events for the
     * whole window reach listener; older devices get a capture that does nothing.
     */
    public static InputCapture getInputCaptureProvider(Activity activity, RemoteInputListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new PointerCapture(activity.getWindow().getDecorView(), listener);
        }
        return new NoCapture();
    }

    /**
     * Every call is a no-op, and every event reports no relative axes and zero motion.
     */
    private static class NoCapture extends InputCapture {
        @Override
        public void enableCapture() {
        }

        @Override
        public void disableCapture() {
        }

        @Override
        public void destory() {
        }

        @Override
        public boolean eventHasRelativeMouseAxes(MotionEvent event) {
            return false;
        }

        @Override
        public float getRelativeAxisX(MotionEvent event) {
            return 0;
        }

        @Override
        public float getRelativeAxisY(MotionEvent event) {
            return 0;
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static class PointerCapture extends InputCapture implements View.OnCapturedPointerListener {
        private final View view;
        private final RemoteInputListener listener;
        /**
         * Last seen button mask; starting at 0 means buttons already held when capture begins are
         * reported as pressed on the first event.
         */
        private int buttonState;

        PointerCapture(View view, RemoteInputListener listener) {
            this.view = view;
            this.listener = listener;
            // Only registers the listener; capture begins once enableCapture requests it.
            view.setOnCapturedPointerListener(this);
        }

        @Override
        public void enableCapture() {
            view.requestPointerCapture();
        }

        @Override
        public void disableCapture() {
            view.releasePointerCapture();
        }

        @Override
        public void destory() {
            // Only detaches the listener; an active capture ends through disableCapture.
            view.setOnCapturedPointerListener(null);
        }

        @Override
        public boolean eventHasRelativeMouseAxes(MotionEvent event) {
            // Exact comparison: only events whose source is SOURCE_MOUSE_RELATIVE alone count.
            return event.getSource() == android.view.InputDevice.SOURCE_MOUSE_RELATIVE;
        }

        @Override
        public float getRelativeAxisX(MotionEvent event) {
            // In a relative mouse event, getX and getY carry the motion since the last event, not
            // a position.
            return event.getX();
        }

        @Override
        public float getRelativeAxisY(MotionEvent event) {
            return event.getY();
        }

        @Override
        public boolean onCapturedPointer(View view, MotionEvent event) {
            // XOR keeps the changed bits: from PRIMARY to PRIMARY|SECONDARY gives SECONDARY, so
            // one press of button 3 is sent.
            int changed = event.getButtonState() ^ buttonState;
            buttonState = event.getButtonState();
            // Numbers passed on: primary 1, tertiary 2, secondary 3.
            int[][] buttons = {{MotionEvent.BUTTON_PRIMARY, 1}, {MotionEvent.BUTTON_TERTIARY, 2}, {MotionEvent.BUTTON_SECONDARY, 3}};
            for (int[] button : buttons) {
                if ((changed & button[0]) != 0) {
                    listener.mouseButtonEvent(button[1], (buttonState & button[0]) != 0);
                }
            }
            if (event.getActionMasked() == MotionEvent.ACTION_SCROLL) {
                // The cast truncates: a vertical scroll of 0.5 sends 0, and one of -1.0 sends -1.
                listener.mouseScroll((byte) event.getAxisValue(MotionEvent.AXIS_VSCROLL));
            } else if (event.getX() != 0 || event.getY() != 0) {
                listener.mouseMove((int) event.getX(), (int) event.getY());
            }
            // Every captured event is consumed.
            return true;
        }
    }
}
