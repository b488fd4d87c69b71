/*
 * A white three-column GridLayout that inflates its button layout into itself and looks up twelve
 * buttons by fixed ids. Subclasses reach them by index through getButton, in the order of
 * TEXT_IDS.
 */
package com.lornelia.gamestream.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.GridLayout;

import com.lornelia.gamestream.core.R;

public class GridPickerView extends GridLayout {

    private static final int[] TEXT_IDS = new int[]{R.id.gpv_text_0, R.id.gpv_text_1, R.id.gpv_text_2, R.id.gpv_text_3, R.id.gpv_text_4, R.id.gpv_text_5, R.id.gpv_text_6, R.id.gpv_text_7,R.id.gpv_text_8,R.id.gpv_text_9,R.id.gpv_text_10,R.id.gpv_text_11};

    private final Button[] buttons;

    public GridPickerView(Context context) {
        this(context, null);
    }

    public GridPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        buttons = new Button[TEXT_IDS.length];
        setColumnCount(3);

        // Inflation must come before the lookups, because findViewById returns null for any id the
        // layout does not contain.
        inflate(context, R.layout.dl_layout_grid_picker_view, this);

        setBackground(new ColorDrawable(Color.WHITE));

        for (int i = 0; i < TEXT_IDS.length; i++) {
            buttons[i] = (Button) findViewById(TEXT_IDS[i]);
        }
    }

    /**
     * Valid indexes are 0 to 11; any other index throws ArrayIndexOutOfBoundsException.
     */
    protected final Button getButton(int i) {
        return buttons[i];
    }
}
