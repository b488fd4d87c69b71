/*
 * Wraps one partner_data string, null until set, behind a plain getter and setter.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

public class ConfirmCheckPartnerBlanceResponse {

	private String partner_data;

	public String getPartner_data() {
		return partner_data;
	}

	public void setPartner_data(String partner_data) {
		this.partner_data = partner_data;
	}

}
