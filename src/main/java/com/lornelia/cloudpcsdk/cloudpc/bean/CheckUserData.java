/*
 * Holds user fields on two levels. The top level has ext2, vipGrade, uname, preSell, password,
 * mobile, uid and useravatar, and a nested UserDataInfo carries its own all-string copy of several
 * of the same names. The accessors only read and write fields, and nothing keeps the two levels in
 * step, so callers choose which level to read.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

public class CheckUserData {

	/**
	 * This field is an int, whereas UserDataInfo.ext2 is a String. Likewise vipGrade is an int
	 * while the nested user_vip is a String, so the two levels cannot be compared without
	 * conversion.
	 */
	private int ext2;
	private int vipGrade;
	private String uname;
	private int preSell;
	private String password;
	private String mobile;
	private String uid;
	/**
	 * Starts null, so getInfo returns null until setInfo is called and callers must check it
	 * before reading nested fields.
	 */
	private UserDataInfo info;
	private String useravatar;

	public int getExt2() {
		return ext2;
	}

	public UserDataInfo getInfo() {
		return info;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPassword() {
		return password;
	}

	public int getPreSell() {
		return preSell;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getUseravatar() {
		return useravatar;
	}

	public int getVipGrade() {
		return vipGrade;
	}

	public void setExt2(int ext2) {
		this.ext2 = ext2;
	}

	public void setInfo(UserDataInfo info) {
		this.info = info;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPreSell(int preSell) {
		this.preSell = preSell;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setUseravatar(String useravatar) {
		this.useravatar = useravatar;
	}

	public void setVipGrade(int vipGrade) {
		this.vipGrade = vipGrade;
	}

	/**
	 * A static nested type, so it can be created without a CheckUserData instance; every field is
	 * a String that starts null.
	 */
	public static class UserDataInfo {
		private String email;
		private String ext2;
		private String id;
		private String mobile;
		private String nickname;
		private String uid;
		private String user_vip;
		private String useravatar;
		private String username;

		public String getEmail() {
			return email;
		}

		public String getExt2() {
			return ext2;
		}

		public String getId() {
			return id;
		}

		public String getMobile() {
			return mobile;
		}

		public String getNickname() {
			return nickname;
		}

		public String getUid() {
			return uid;
		}

		public String getUser_vip() {
			return user_vip;
		}

		public String getUseravatar() {
			return useravatar;
		}

		public String getUsername() {
			return username;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public void setExt2(String ext2) {
			this.ext2 = ext2;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setUser_vip(String user_vip) {
			this.user_vip = user_vip;
		}

		public void setUseravatar(String useravatar) {
			this.useravatar = useravatar;
		}

		public void setUsername(String username) {
			this.username = username;
		}

	}

}
