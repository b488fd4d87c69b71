/*
 * Bundles a response's status, success flag, msg and last_modify_time with two lists: data of
 * ServiceType and types of ServiceTypeInfo. status and success are independent fields, and nothing
 * here derives one from the other. The lists are stored and returned by reference and are null
 * until set.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

import java.util.List;

public class KindsData {
	private int status;
	private String last_modify_time;
	private List<ServiceType> data;
	private List<ServiceTypeInfo> types;
	private String msg;
	private boolean success;

	public List<ServiceType> getData() {
		return data;
	}

	public String getLast_modify_time() {
		return last_modify_time;
	}

	public String getMsg() {
		return msg;
	}

	public int getStatus() {
		return status;
	}

	public List<ServiceTypeInfo> getTypes() {
		return types;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setData(List<ServiceType> data) {
		this.data = data;
	}

	public void setLast_modify_time(String last_modify_time) {
		this.last_modify_time = last_modify_time;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setTypes(List<ServiceTypeInfo> types) {
		this.types = types;
	}
}
