/*
 * Holds partner settings: appKey, partnerId, channelId and haveAccountSystem. An instance is built
 * either empty and then filled by setters, or all at once by the four-argument constructor.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

public class PartnerData {
	private String appKey;
	private String partnerId;
	/**
	 * Defaults to "" only when the no-argument constructor is used; the four-argument one
	 * overwrites it with whatever is passed, null included.
	 */
	private String channelId = "";
	private boolean haveAccountSystem;

	public PartnerData(){}

	public PartnerData(String appKey, String partnerId, String channelId,
			boolean haveAccountSystem) {
		super();
		this.appKey = appKey;
		this.partnerId = partnerId;
		this.channelId = channelId;
		this.haveAccountSystem = haveAccountSystem;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public boolean isHaveAccountSystem() {
		return haveAccountSystem;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setHaveAccountSystem(boolean haveAccountSystem) {
		this.haveAccountSystem = haveAccountSystem;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
}
