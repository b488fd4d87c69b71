/*
 * Holds string fields paycode, dealId, ctype, productName, productCode, etime, ctime, deliver,
 * providerId, intro and imgUrl, plus a list of ServiceInfo.ServiceMealInfo attributes. It shares
 * several values with Meal under different spellings: productCode against productcode, ctype
 * against c_type, and deliver against deliver_status. Neither class converts to the other, so
 * mapping between them is left to callers.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

import java.util.List;

public class Meal1 {
	private String paycode;
	private String dealId;
	private String ctype;
	private String productName;
	private String productCode;
	private String etime;
	private String ctime;
	/**
	 * Unlike Meal.deliver_status, which defaults to "2", this field starts null.
	 */
	private String deliver;
	private String providerId;
	private String intro;
	private String imgUrl;
	/**
	 * The list reference is stored and returned as is, so changes made through it show in this
	 * bean.
	 */
	private List<ServiceInfo.ServiceMealInfo> productAttrInfo;

	public String getCtime() {
		return ctime;
	}

	public String getCtype() {
		return ctype;
	}

	public String getDealId() {
		return dealId;
	}

	public String getDeliver() {
		return deliver;
	}

	public String getEtime() {
		return etime;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getIntro() {
		return intro;
	}

	public String getPaycode() {
		return paycode;
	}

	public List<ServiceInfo.ServiceMealInfo> getProductAttrInfo() {
		return productAttrInfo;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductName() {
		return productName;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public void setDealId(String dealId) {
		this.dealId = dealId;
	}

	public void setDeliver(String deliver) {
		this.deliver = deliver;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setPaycode(String paycode) {
		this.paycode = paycode;
	}

	public void setProductAttrInfo(
			List<ServiceInfo.ServiceMealInfo> productAttrInfo) {
		this.productAttrInfo = productAttrInfo;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}
}
