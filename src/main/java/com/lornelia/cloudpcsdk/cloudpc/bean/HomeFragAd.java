/*
 * Holds two lists of strings, adTextData and adBannerData, both null until set. The getters return
 * the same list objects the setters stored, so edits through either reference change the bean.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

import java.util.List;

public class HomeFragAd {
	private List<String> adTextData;
	private List<String> adBannerData;

	public List<String> getAdBannerData() {
		return adBannerData;
	}

	public List<String> getAdTextData() {
		return adTextData;
	}

	public void setAdBannerData(List<String> adBannerData) {
		this.adBannerData = adBannerData;
	}

	public void setAdTextData(List<String> adTextData) {
		this.adTextData = adTextData;
	}
}
