/*
 * Holds a response with status, rtime, action and actionUrl plus a list of nested Ad entries, each
 * with type, showtime, skip and url strings. The accessors do no parsing, so values such as
 * showtime stay text and any numeric use needs conversion by the caller.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

import java.util.List;

public class LauncherAd {
	private int status;
	private String rtime;
	private String action;
	private String actionUrl;
	private List<Ad> data;

	public String getAction() {
		return action;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public List<Ad> getData() {
		return data;
	}

	public String getRtime() {
		return rtime;
	}

	public int getStatus() {
		return status;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public void setData(List<Ad> data) {
		this.data = data;
	}

	public void setRtime(String rtime) {
		this.rtime = rtime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * A static nested class, so entries exist independently of a LauncherAd; all four fields start
	 * null.
	 */
	public static class Ad {
		private String type;
		private String showtime;
		private String skip;
		private String url;

		public String getShowtime() {
			return showtime;
		}

		public String getSkip() {
			return skip;
		}

		public String getType() {
			return type;
		}

		public String getUrl() {
			return url;
		}

		public void setShowtime(String showtime) {
			this.showtime = showtime;
		}

		public void setSkip(String skip) {
			this.skip = skip;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
