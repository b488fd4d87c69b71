/*
 * Holds one user's profile and usage figures, filled through the three-argument constructor or
 * field by field through the setters. Every value except gameAuthority is kept as text, so nothing
 * here parses or checks times, counts or phone numbers; callers decide what the strings mean.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

public class UserDetail {
    private String nickName;
    private String userAvatar;
    private String userGrade;
    private String todayUsedTime;
    private String allUsedTime;
    private String yundou;
    /**
     * The only primitive field, so an object whose setGameAuthority was never called reads 0, the
     * same as an explicit 0.
     */
    private int gameAuthority;
    private String phoneNumber;
    private String acount;

    public UserDetail() {
    }

    /**
     * Sets only the three display fields; the time, yundou, phone and acount fields stay null and
     * gameAuthority stays 0 until their setters run.
     */
    public UserDetail(String nickName, String userAvatar, String userGrade) {
        this.nickName = nickName;
        this.userAvatar = userAvatar;
        this.userGrade = userGrade;
    }

    public String getAcount() {
        return acount;
    }

    public String getAllUsedTime() {
        return allUsedTime;
    }

    public int getGameAuthority() {
        return gameAuthority;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getTodayUsedTime() {
        return todayUsedTime;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserGrade() {
        return userGrade;
    }

    public String getYundou() {
        return yundou;
    }

    public void setAcount(String acount) {
        this.acount = acount;
    }

    public void setAllUsedTime(String allUsedTime) {
        this.allUsedTime = allUsedTime;
    }

    public void setGameAuthority(int gameAuthority) {
        this.gameAuthority = gameAuthority;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setTodayUsedTime(String todayUsedTime) {
        this.todayUsedTime = todayUsedTime;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserGrade(String userGrade) {
        this.userGrade = userGrade;
    }

    public void setYundou(String yundou) {
        this.yundou = yundou;
    }

    /**
     * Builds one brace-wrapped line of comma-joined "name = value" pairs in field order; null
     * fields print as the word null, so an object from the three-argument constructor shows
     * todayUsedTime = null and gameAuthority = 0.
     */
    @Override
    public String toString() {
        return "{" +
                "nickName = " + this.nickName +
                ",userAvatar = " + this.userAvatar +
                ",userGrade = " + this.userGrade +
                ",todayUsedTime = " + this.todayUsedTime +
                ",allUsedTime = " + this.allUsedTime +
                ",yundou = " + this.yundou +
                ",gameAuthority = " + this.gameAuthority +
                ",phoneNumber = " + this.phoneNumber +
                ",accont = " + this.acount +
                "}";
    }
}
