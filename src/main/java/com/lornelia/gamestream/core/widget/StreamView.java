/*
 * A SurfaceView for the stream that only adds a stored desired aspect ratio. It has no measuring
 * code of its own, so its size comes from SurfaceView.
 */
package com.lornelia.gamestream.core.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class StreamView extends SurfaceView
{
    // 宽高比
    private double aspectRatio;

    public StreamView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StreamView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public StreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StreamView(Context context) {
        super(context);
    }

    public void setDesiredAspectRatio(double aspectRatio) {
        // Only stores the value; no layout or redraw is requested here.
        this.aspectRatio = aspectRatio;
    }

}
