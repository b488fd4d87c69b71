/*
 * Holds five strings, originalName, mobile, uname, password and uid, each null until set. The
 * accessors neither check nor transform them, so originalName and uname can differ freely with
 * nothing tying one to the other.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

public class PartnerLoginData {
	private String originalName;
	private String mobile;
	private String uname;
	private String password;
	private String uid;

	public String getMobile() {
		return mobile;
	}

	public String getOriginalName() {
		return originalName;
	}

	public String getPassword() {
		return password;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}
}
