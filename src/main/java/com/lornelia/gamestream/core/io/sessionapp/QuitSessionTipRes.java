/*
 * Stands alone rather than extending ResponseBean. It holds a success flag plus a text value that
 * getMsg and setMsg read and write through the field txt.
 */
package com.lornelia.gamestream.core.io.sessionapp;

public class QuitSessionTipRes {

    private boolean success;
    private String txt;

    public QuitSessionTipRes() {
    }

    public String getMsg() {
        return txt;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setMsg(String txt) {
        this.txt = txt;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
