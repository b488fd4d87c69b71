package com.lornelia.gamestream.core.widget.interpolator;

import android.animation.TimeInterpolator;

/**
 * Needle motion of the meter: quick start, gentle stop (a quadratic ease-out).
 */
public class MeterInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float input) {
        return 1f - (1f - input) * (1f - input);
    }
}
