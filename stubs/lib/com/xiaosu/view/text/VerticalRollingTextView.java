/*
 * Stand-in for the VerticalRollingTextView library (no registry serves it), under the library's
 * names: a text view that shows its adapter's items one after another, a new one every three
 * seconds while running. run() starts, isRunning() tells whether it runs, stop() stops.
 */
package com.xiaosu.view.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class VerticalRollingTextView extends TextView {
    private static final long INTERVAL = 3000;
    private DataSetAdapter<?> adapter;
    private int current;
    private boolean running;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!running || adapter == null || adapter.count() == 0) {
                return;
            }
            current = (current + 1) % adapter.count();
            setText(adapter.textAt(current));
            postDelayed(this, INTERVAL);
        }
    };

    public VerticalRollingTextView(Context context) {
        super(context);
    }

    public VerticalRollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataSetAdapter(DataSetAdapter<?> adapter) {
        this.adapter = adapter;
        current = 0;
        setText(adapter != null && adapter.count() > 0 ? adapter.textAt(0) : null);
    }

    /** Starts rolling. */
    public void run() {
        if (running || adapter == null || adapter.count() == 0) {
            return;
        }
        running = true;
        setText(adapter.textAt(current));
        postDelayed(next, INTERVAL);
    }

    /** Whether it is rolling. */
    public boolean isRunning() {
        return running;
    }

    /** Stops rolling. */
    public void stop() {
        running = false;
        removeCallbacks(next);
    }
}
