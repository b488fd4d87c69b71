/*
 * The on-screen gamepad: A, B, X and Y buttons over the stream's bottom-right corner. Holding a
 * button sends controller 0 with that button's flag set, releasing it sends the flags again.
 */
package com.lornelia.gamestream.core.binding.input.virtual_controller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lornelia.base.communication.nvstream.InputChannel;

import java.util.ArrayList;
import java.util.List;

public class VirtualController {
    // Gamepad button flags: A, B, X, Y
    private static final int[] FLAGS = {0x1000, 0x2000, 0x4000, 0x8000};
    private static final String[] LABELS = {"A", "B", "X", "Y"};
    private static final int[] COLORS = {0x9943A047, 0x99E53935, 0x991E88E5, 0x99FDD835};

    private final InputChannel conn;
    private final FrameLayout layout;
    private final Context context;
    private final List<View> buttons = new ArrayList<>();
    private short buttonFlags;

    public VirtualController(InputChannel conn, FrameLayout layout, Context context) {
        this.conn = conn;
        this.layout = layout;
        this.context = context;
    }

    /**
     * Lays the buttons out again for the layout's current size, as a diamond (Y top, A bottom).
     */
    public void refreshLayout() {
        for (View button : buttons) {
            layout.removeView(button);
        }
        buttons.clear();
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        // column and row of A, B, X, Y counted from the bottom-right corner
        int[][] cells = {{1, 0}, {0, 1}, {2, 1}, {1, 2}};
        for (int i = 0; i < LABELS.length; i++) {
            Button button = new Button(context);
            button.setText(LABELS[i]);
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(COLORS[i]);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
            params.rightMargin = size / 2 + cells[i][0] * size;
            params.bottomMargin = size / 2 + cells[i][1] * size;
            final int flag = FLAGS[i];
            button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        buttonFlags |= flag;
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        buttonFlags &= ~flag;
                    } else {
                        return true;
                    }
                    conn.sendControllerInput((short) 0, (short) 1, buttonFlags, (byte) 0, (byte) 0,
                            (short) 0, (short) 0, (short) 0, (short) 0);
                    return true;
                }
            });
            layout.addView(button, params);
            buttons.add(button);
        }
    }
}
