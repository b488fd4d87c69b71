/*
 * Holds four strings for one entry: pic, name, clickUrl and clickType. All start null, and the
 * accessors only return or replace them; the same clickType and clickUrl pair also appears in
 * AdBanner and AdText.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

public class Found {
	private String pic;
	private String name;
	private String clickUrl;
	private String clickType;

	public String getClickType() {
		return clickType;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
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

	public void setPic(String pic) {
		this.pic = pic;
	}
}
