package com.lornelia.gamestream.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A phone-style number pad on the GridPickerView: keys 1-9, then the "OK" alternate key, 0, and an unused
 * alternate slot. Digit keys report to the number listener, the alternate key to the alt listener.
 */
public class NumberPadView extends GridPickerView {
    private static final int ALT_KEY = 9;
    private static final int ZERO_KEY = 10;
    private static final int SPARE_KEY = 11;

    public NumberPadView(Context context) {
        this(context, null);
    }

    public NumberPadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        for (int i = 0; i < ALT_KEY; i++) {
            getButton(i).setText(String.valueOf(i + 1));
        }
        getButton(ALT_KEY).setText("OK");
        getButton(ZERO_KEY).setText("0");
        getButton(SPARE_KEY).setVisibility(View.INVISIBLE);
    }

    public void setOnNumberKeyClickListener(OnClickListener listener) {
        for (int i = 0; i < ALT_KEY; i++) {
            getButton(i).setOnClickListener(listener);
        }
        getButton(ZERO_KEY).setOnClickListener(listener);
    }

    public void setOnAltKeyClickListener(OnClickListener listener) {
        getButton(ALT_KEY).setOnClickListener(listener);
    }
}
