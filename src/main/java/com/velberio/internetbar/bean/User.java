/*
 * Holds one user's profile as plain strings: display name, phone, passport, usage times, grade,
 * yundou, linked nick names and open ids, and the isAuthed flag. Every member is a bare getter or
 * setter with no validation, defaults or derived values, so each field stays null until it is set.
 */
package com.velberio.internetbar.bean;

public class User {
    /**
     * Every field is a String, including the times, grade, yundou and isAuthed, so any parsing
     * into numbers or flags is left to the code that reads them.
     */
    private String displayName;
    private String phone;
    private String passport;
    private String allUsedTime;
    private String userGrade;
    private String yundou;
    private String todayUsedTime;
    private String wechatNickName;
    private String qqNickName;
    /**
     * uid is stored separately from phone and passport; nothing here links or cross-checks them.
     */
    private String uid;
    private String gameAuthority;
    private String steamOpenId;
    private String qqOpenId;
    private String wechatUnionId;
    /**
     * Stored as text rather than boolean, so a check on it must compare strings and handle null.
     */
    private String isAuthed;

    /**
     * Getters return the stored reference as is; a field that was never set yields null.
     */
    public String getAllUsedTime() {
        return allUsedTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGameAuthority() {
        return gameAuthority;
    }

    public String getIsAuthed() {
        return isAuthed;
    }

    public String getPassport() {
        return passport;
    }

    public String getPhone() {
        return phone;
    }

    public String getQqNickName() {
        return qqNickName;
    }

    public String getQqOpenId() {
        return qqOpenId;
    }

    public String getSteamOpenId() {
        return steamOpenId;
    }

    public String getTodayUsedTime() {
        return todayUsedTime;
    }

    public String getUid() {
        return uid;
    }

    public String getUserGrade() {
        return userGrade;
    }

    public String getWechatNickName() {
        return wechatNickName;
    }

    public String getWechatUnionId() {
        return wechatUnionId;
    }

    public String getYundou() {
        return yundou;
    }

    /**
     * Setters overwrite unconditionally, accept null or empty strings, and change no other field.
     */
    public void setAllUsedTime(String allUsedTime) {
        this.allUsedTime = allUsedTime;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setGameAuthority(String gameAuthority) {
        this.gameAuthority = gameAuthority;
    }

    public void setIsAuthed(String isAuthed) {
        this.isAuthed = isAuthed;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setQqNickName(String qqNickName) {
        this.qqNickName = qqNickName;
    }

    public void setQqOpenId(String qqOpenId) {
        this.qqOpenId = qqOpenId;
    }

    public void setSteamOpenId(String steamOpenId) {
        this.steamOpenId = steamOpenId;
    }

    public void setTodayUsedTime(String todayUsedTime) {
        this.todayUsedTime = todayUsedTime;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserGrade(String userGrade) {
        this.userGrade = userGrade;
    }

    public void setWechatNickName(String wechatNickName) {
        this.wechatNickName = wechatNickName;
    }

    public void setWechatUnionId(String wechatUnionId) {
        this.wechatUnionId = wechatUnionId;
    }

    public void setYundou(String yundou) {
        this.yundou = yundou;
    }
}
