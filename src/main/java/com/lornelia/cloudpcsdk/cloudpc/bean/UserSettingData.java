/*
 * Wraps the single speed_mode value that Api.getAutoSelectIdcMode returns; unset, it reads 0.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

public class UserSettingData {
    private int speed_mode;
    public int getSpeed_mode() {
        return speed_mode;
    }
    public void setSpeed_mode(int speed_mode) {
        this.speed_mode = speed_mode;
    }
}
