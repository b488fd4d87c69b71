/*
 * Mutable holder for one choice in a list: its text, a tip and a selected flag. Until a setter
 * runs, both strings are null and the flag is false.
 */
package com.lornelia.gamestream.core.io.selecthunguptime;

public class SelectHungUpTimeBean {
    private String content;
    private boolean isSelected;
    private String tip;

    public String getContent() {
        return content;
    }

    public String getTip() {
        return tip;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
