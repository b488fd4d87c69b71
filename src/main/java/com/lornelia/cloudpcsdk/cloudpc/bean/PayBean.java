/*
 * Holds one selectable entry: an int imgId, a name, an int type and an isChoosed flag.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

public class PayBean {

	private int imgId;
	private String name;
	private int type;
	private boolean isChoosed;

	/**
	 * Leaves imgId and type at 0, name null and isChoosed false; the four-argument constructor
	 * sets all of them at once.
	 */
	public PayBean() {

	}

	public PayBean(int imgId, String name, int type, boolean isChoosed) {
		this.imgId = imgId;
		this.name = name;
		this.type = type;
		this.isChoosed = isChoosed;
	}

	public int getImgId() {
		return imgId;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public boolean isChoosed() {
		return isChoosed;
	}

	public void setChoosed(boolean isChoosed) {
		this.isChoosed = isChoosed;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}
}
