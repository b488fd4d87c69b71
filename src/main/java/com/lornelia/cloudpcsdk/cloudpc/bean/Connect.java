/*
 * Models a connection result as nested objects: Connect carries a status code, a message and a
 * DataBean. The DataBean holds a QueBean, a c_data string, a list of nested Meal entries and a
 * list of TestServerInfo. The nested Meal adds a static helper that checks a connection type
 * string against fixed constants. All other members are plain fields whose setters store
 * references without copying.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

import java.util.List;

public class Connect {

	private int status;
	private DataBean data;
	private String msg;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public DataBean getData() {
		return data;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * A static nested class, so it is built on its own and linked to a Connect only through
	 * setData; any of its four fields may be null.
	 */
	public static class DataBean {

		private QueBean que_data;
		private String c_data;
		/**
		 * Inside Connect, the simple name Meal resolves to the nested Connect.Meal, not the
		 * top-level Meal class of this package. This list therefore holds entries with ports and
		 * session fields.
		 */
		private List<Meal> ser_data;
		private List<TestServerInfo> idc_data;

		public QueBean getQue_data() {
			return que_data;
		}

		public void setQue_data(QueBean que_data) {
			this.que_data = que_data;
		}

		public String getC_data() {
			return c_data;
		}

		public void setC_data(String c_data) {
			this.c_data = c_data;
		}

		public List<Meal> getSer_data() {
			return ser_data;
		}

		public void setSer_data(List<Meal> ser_data) {
			this.ser_data = ser_data;
		}

		public List<TestServerInfo> getIdc_data() {
			return idc_data;
		}

		public void setIdc_data(List<TestServerInfo> idc_data) {
			this.idc_data = idc_data;
		}
	}

	public static class Meal {
		/**
		 * Type_Stream is not among Type_Rdps, so TypeContainsRdp("dlflow") returns false.
		 */
		public static final String Type_Stream = "dlflow";
		public static final String[] Type_Rdps = {"dlvoi","ali","huayun"};

		/** Whether the connection type is one of the RDP types. */
		public static boolean TypeContainsRdp(String type){
			// Scans Type_Rdps in order and stops at the first exact, case-sensitive match. Because
			// equals is called on the array element, a null type simply yields false. For example,
			// "ali" matches at index 1 and returns true, while "ALI" returns false.
			boolean contains = false;
			for(int i=0; i< Type_Rdps.length; i++){
				if(Type_Rdps[i].equals(type)){
					contains = true;
					break;
				}
			}
			return contains;
		}
		private String msg;
		private String ip;
		private int audioport;
		private String cid;
		private String c_type;
		private String game_mark;
		private String session_key;
		/**
		 * Unlike audioport, centport, videoport and speed_port, which are ints that default to 0,
		 * rdpport is a String and stays null when unset.
		 */
		private String rdpport;
		private String etime;
		private String pwd;
		private String login_name;
		private String pcode;
		private int centport;
		private int videoport;
		private int product_vip;
		private int speed_port;

		public int getSpeed_port() {
			return speed_port;
		}

		public void setSpeed_port(int speed_port) {
			this.speed_port = speed_port;
		}

		public int getProduct_vip() {
			return product_vip;
		}

		public void setProduct_vip(int product_vip) {
			this.product_vip = product_vip;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getIp() {
			return ip;
		}

		public void setIp(String ip) {
			this.ip = ip;
		}

		public int getAudioport() {
			return audioport;
		}

		public void setAudioport(int audioport) {
			this.audioport = audioport;
		}

		public String getCid() {
			return cid;
		}

		public void setCid(String cid) {
			this.cid = cid;
		}

		public String getC_type() {
			return c_type;
		}

		public void setC_type(String c_type) {
			this.c_type = c_type;
		}

		public String getGame_mark() {
			return game_mark;
		}

		public void setGame_mark(String game_mark) {
			this.game_mark = game_mark;
		}

		public String getSession_key() {
			return session_key;
		}

		public void setSession_key(String session_key) {
			this.session_key = session_key;
		}

		public String getRdpport() {
			return rdpport;
		}

		public void setRdpport(String rdpport) {
			this.rdpport = rdpport;
		}

		public String getEtime() {
			return etime;
		}

		public void setEtime(String etime) {
			this.etime = etime;
		}

		public String getPwd() {
			return pwd;
		}

		public void setPwd(String pwd) {
			this.pwd = pwd;
		}

		public String getLogin_name() {
			return login_name;
		}

		public void setLogin_name(String login_name) {
			this.login_name = login_name;
		}

		public String getPcode() {
			return pcode;
		}

		public void setPcode(String pcode) {
			this.pcode = pcode;
		}

		public int getCentport() {
			return centport;
		}

		public void setCentport(int centport) {
			this.centport = centport;
		}

		public int getVideoport() {
			return videoport;
		}

		public void setVideoport(int videoport) {
			this.videoport = videoport;
		}
	}

	/**
	 * Holds two ints, order and time, both 0 until set. A DataBean with no queue data returns null
	 * from getQue_data, not a QueBean of zeros.
	 */
	public static class QueBean {

		private int order;
		private int time;

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		public int getTime() {
			return time;
		}

		public void setTime(int time) {
			this.time = time;
		}
	}
}
