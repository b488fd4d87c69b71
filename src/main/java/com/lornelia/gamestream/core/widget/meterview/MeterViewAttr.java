/*
 * Reads a MeterView's DLMeterView styleable attributes once, in the constructor, into final fields
 * and exposes them through plain getters. Each attribute the XML leaves out gets a default. Size
 * defaults are given in dp and multiplied by the screen density, so the 10 dp tick label size
 * becomes 30 px at density 3.0. The TypedArray is recycled before the constructor returns, so
 * every value is copied out first, and no reference to the context is kept.
 */
package com.lornelia.gamestream.core.widget.meterview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.lornelia.gamestream.core.R;

/**
 * The XML attributes of a MeterView (styleable DLMeterView), read once with their defaults.
 */
public class MeterViewAttr {
    /**
     * Tick labels. The only field with no default: it stays null when the attribute is absent, so
     * readers of it must handle null.
     */
    private final CharSequence[] tikeStrArray;
    private final int tikeColor;
    /**
     * Kept as an unrounded float in pixels, unlike the other sizes, which getDimensionPixelSize
     * rounds to whole pixels.
     */
    private final float tikeStrSize;
    private final String text;
    private final int textSize;
    private final int textColor;
    private final int progressStrokeWidth;
    private final int backgroundColor;
    private final int startColor;
    private final int endColor;
    private final int progressColor;
    private final int circleColor;
    private final int padding;

    public MeterViewAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        float density = context.getResources().getDisplayMetrics().density;
        // defStyleAttr lets a theme attribute supply values; defStyleRes 0 means there is no
        // fallback style resource.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DLMeterView, defStyleAttr, 0);
        tikeStrArray = a.getTextArray(R.styleable.DLMeterView_dl_meter_tick_labels);
        tikeColor = a.getColor(R.styleable.DLMeterView_dl_meter_tick_color, Color.WHITE);
        tikeStrSize = a.getDimension(R.styleable.DLMeterView_dl_meter_tick_text_size, 10 * density);
        String value = a.getString(R.styleable.DLMeterView_dl_meter_text);
        // Never null: a missing attribute becomes an empty string.
        text = value == null ? "" : value;
        // The default is truncated by the cast: 14 dp at density 1.5 gives 21 px, and at 1.33
        // gives 18 px.
        textSize = a.getDimensionPixelSize(R.styleable.DLMeterView_dl_meter_text_size, (int) (14 * density));
        textColor = a.getColor(R.styleable.DLMeterView_dl_meter_text_color, Color.WHITE);
        progressStrokeWidth = a.getDimensionPixelSize(R.styleable.DLMeterView_dl_meter_progress_stroke_width, (int) (8 * density));
        backgroundColor = a.getColor(R.styleable.DLMeterView_dl_meter_background_color, Color.parseColor("#FF263238"));
        startColor = a.getColor(R.styleable.DLMeterView_dl_meter_start_color, Color.parseColor("#FF00E676"));
        endColor = a.getColor(R.styleable.DLMeterView_dl_meter_end_color, Color.parseColor("#FFFF1744"));
        progressColor = a.getColor(R.styleable.DLMeterView_dl_meter_progress_color, Color.parseColor("#FF00B0FF"));
        circleColor = a.getColor(R.styleable.DLMeterView_dl_meter_circle_color, Color.parseColor("#FF37474F"));
        // No padding unless the XML sets one.
        padding = a.getDimensionPixelSize(R.styleable.DLMeterView_dl_meter_padding, 0);
        // Must come after the last read, since a recycled TypedArray may not be read again.
        a.recycle();
    }

    public CharSequence[] getTikeStrArray() {
        return tikeStrArray;
    }

    public int getTikeColor() {
        return tikeColor;
    }

    public float getTikeStrSize() {
        return tikeStrSize;
    }

    public String getText() {
        return text;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getProgressStrokeWidth() {
        return progressStrokeWidth;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getPadding() {
        return padding;
    }
}
