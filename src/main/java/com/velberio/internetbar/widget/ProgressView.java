/*
 * Keeps the progress clamped to 0..100 and redraws on every change. onDraw fills a rectangle from
 * the left edge to that share of the width, over the full height.
 */
package com.velberio.internetbar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin page-load bar: fills its width in proportion to a progress of 0..100.
 */
public class ProgressView extends View {
    private final Paint paint = new Paint();
    private int progress;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x2E, 0x9B, 0x4F));
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 is stored as 100 and -5 as 0. invalidate schedules
        // the redraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Float division keeps partial pixels: a width of 360 at progress 25 fills 0 to 90.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
