/*
 * Captures the mouse for the stream screen so that its moves arrive as relative motion.
 */
package com.lornelia.gamestream.core.binding.input.capture;

import android.view.MotionEvent;

public abstract class InputCapture {

    public abstract void enableCapture();

    public abstract void disableCapture();

    public abstract void destory();

    public abstract boolean eventHasRelativeMouseAxes(MotionEvent event);

    public abstract float getRelativeAxisX(MotionEvent event);

    public abstract float getRelativeAxisY(MotionEvent event);
}
