/*
 * Holds four strings for a text entry: clickType, clickUrl, name and textInfo. Each field starts
 * null, and the getters and setters only return or replace it, with no validation or copying.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

public class AdText {
	private String clickType;
	private String clickUrl;
	private String name;
	private String textInfo;

	public String getClickType() {
		return clickType;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getName() {
		return name;
	}

	public String getTextInfo() {
		return textInfo;
	}

	public void setClickType(String clickType) {
		this.clickType = clickType;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTextInfo(String textInfo) {
		this.textInfo = textInfo;
	}
}
