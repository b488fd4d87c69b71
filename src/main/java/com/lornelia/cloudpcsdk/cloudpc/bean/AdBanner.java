/*
 * Holds four strings for a banner entry, banner_url, clickType, clickUrl and desc. Each starts
 * null, and it is read and written only through its plain getter and setter, which do no checking.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

public class AdBanner {
	private String clickUrl;
	private String desc;
	private String banner_url;
	private String clickType;

	public String getBanner_url() {
		return banner_url;
	}

	public String getClickType() {
		return clickType;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setBanner_url(String banner_url) {
		this.banner_url = banner_url;
	}

	public void setClickType(String clickType) {
		this.clickType = clickType;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
