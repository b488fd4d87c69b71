package com.lornelia.gamestream.core.progress;

/**
 * A progress view that a SmoothHandler can drive with fractions from 0 to 1.
 */
public interface SmoothProgressTarget {
    float getPercent();

    void setPercent(float percent);

    void setSmoothPercent(float percent);

    void setSmoothPercent(float percent, long duration);
}
