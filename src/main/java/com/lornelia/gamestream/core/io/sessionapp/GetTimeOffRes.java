package com.lornelia.gamestream.core.io.sessionapp;

import com.lornelia.gamestream.core.io.ResponseBean;

/**
 * The user's hang-up time: type 0..3 are the presets (15, 30, 45, 60), 4 a custom value in minutes.
 */
public class GetTimeOffRes extends ResponseBean<Object> {
    private int type;
    private int value;

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
