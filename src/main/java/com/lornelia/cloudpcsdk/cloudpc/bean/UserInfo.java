/*
 * Carries a user's account data (name, points, contact details, avatar, vip grade, invite code,
 * growth value and preSell) and is the type that IUserInfoActView.setUserInfo in Contract
 * receives. No constructor is declared, so instances come from Java's default one with every
 * String null and preSell 0.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

public class UserInfo {
    private String uname;
    /**
     * points and growUpValue are plain strings; no numeric check or conversion happens here, so
     * empty or non-numeric text passes through unchanged.
     */
    private String points;
    private String ext;
    private String phone;
    private String avatar;
    private String email;
    private String vipGrade;
    private String invitecode;
    private String growUpValue;
    /**
     * preSell is the only int, so getPreSell returns 0 both when it was never set and when it was
     * set to 0.
     */
    private int preSell;

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getExt() {
        return ext;
    }

    public String getGrowUpValue() {
        return growUpValue;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public String getPhone() {
        return phone;
    }

    public String getPoints() {
        return points;
    }

    public int getPreSell() {
        return preSell;
    }

    public String getUname() {
        return uname;
    }

    public String getVipGrade() {
        return vipGrade;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setGrowUpValue(String growUpValue) {
        this.growUpValue = growUpValue;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setPreSell(int preSell) {
        this.preSell = preSell;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setVipGrade(String vipGrade) {
        this.vipGrade = vipGrade;
    }
}
