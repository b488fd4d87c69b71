/*
 * Holds six profile strings, userName, nickName, userImgUrl, userVIP, userEmail and userPhoneNum,
 * through plain accessors.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

public class PartnerUserInfo {
	/**
	 * Every field starts as the empty string, so a fresh instance's getters return "" rather than
	 * null. A getter returns null only after an explicit setter call with null.
	 */
	private String userName = "";
	private String nickName = "";
	private String userImgUrl = "";
	private String userVIP = "";
	private String userEmail = "";
	private String userPhoneNum = "";
	
	public String getNickName() {
		return nickName;
	}
	public String getUserEmail() {
		return userEmail;
	}
	public String getUserImgUrl() {
		return userImgUrl;
	}
	public String getUserName() {
		return userName;
	}
	public String getUserPhoneNum() {
		return userPhoneNum;
	}
	public String getUserVIP() {
		return userVIP;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	public void setUserImgUrl(String userImgUrl) {
		this.userImgUrl = userImgUrl;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setUserPhoneNum(String userPhoneNum) {
		this.userPhoneNum = userPhoneNum;
	}
	public void setUserVIP(String userVIP) {
		this.userVIP = userVIP;
	}
}
