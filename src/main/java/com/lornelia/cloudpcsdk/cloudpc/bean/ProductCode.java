/*
 * Holds a productcode string with three ints, c_type, cid and use, which read 0 until set. c_type
 * and cid are ints here but Strings in Meal, so values move between the classes only with
 * conversion.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

public class ProductCode {

	private int c_type;
	private int cid;
	private String productcode;
	private int use;

	public int getC_type() {
		return c_type;
	}

	public int getCid() {
		return cid;
	}

	public String getProductcode() {
		return productcode;
	}

	public int getUse() {
		return use;
	}

	public void setC_type(int c_type) {
		this.c_type = c_type;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setProductcode(String productcode) {
		this.productcode = productcode;
	}

	public void setUse(int use) {
		this.use = use;
	}

}
