/*
 * Parcelable error summary holding a type code and a user-facing message. getException builds one
 * from a Throwable: it maps network, timeout and Gson parsing failures to types 1 to 3 with
 * localized text, and anything else to type 4. Callers can pass the result between components and
 * branch on getExceptionType, because the message alone does not always tell the cases apart.
 */
package com.lornelia.base.io.exception;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lornelia.base.components.AppInfo;
import com.lornelia.gamestream.core.R;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class DLException implements Parcelable {
	// 网络异常-1 网络超时-2 服务器异常-3 未知异常-4
	public static final int EXCEPTION_TYPE_NET_ERROR = 1;
	public static final int EXCEPTION_TYPE_NET_TIME_OUT = 2;
	public static final int EXCEPTION_TYPE_SERVER = 3;
	public static final int EXCEPTION_TYPE_UNKNOW = 4;
	/**
	 * Stays UNKNOW until getException or setExceptionType changes it.
	 */
	private int exceptionType = EXCEPTION_TYPE_UNKNOW;
	/** 异常信息 **/
	private String exceptionMsg;

	public DLException() {
	}

	/**
	 * Reads the int and then the string, matching writeToParcel. Changing one order without the
	 * other mixes up the fields.
	 */
	protected DLException(Parcel in) {
		exceptionType = in.readInt();
		exceptionMsg = in.readString();
	}

	public static final Creator<DLException> CREATOR = new Creator<DLException>() {
		@Override
		public DLException createFromParcel(Parcel in) {
			return new DLException(in);
		}

		@Override
		public DLException[] newArray(int size) {
			return new DLException[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Example: a SocketTimeoutException gives type 2 and the time-out text. A JsonSyntaxException
	 * gives type 3 and the server-busy text, whereas checkException in BaseLazyloadFragment shows
	 * a parsing message for it. Outside develop mode, unknown errors also get the server-busy
	 * text, so only the type separates them from type 3.
	 */
	public static DLException getException(Context context, Throwable ex) {

		String msg;
		DLException e = new DLException();
		if (ex instanceof UnknownHostException || ex instanceof ConnectException) {
			e.setExceptionType(EXCEPTION_TYPE_NET_ERROR);
			msg = context.getResources().getString(R.string.dl_exception_msg_net_error);
		} else if (ex instanceof SocketTimeoutException || ex instanceof SocketTimeoutException) {
			e.setExceptionType(EXCEPTION_TYPE_NET_TIME_OUT);
			msg = context.getResources().getString(R.string.dl_exception_msg_time_out);
		} else if (ex instanceof JsonSyntaxException || ex instanceof JsonParseException) {
			e.setExceptionType(EXCEPTION_TYPE_SERVER);
			msg = context.getResources().getString(R.string.dl_the_server_is_busy);
		} else {
			e.setExceptionType(EXCEPTION_TYPE_UNKNOW);
			if (AppInfo.isDevelopMode()) {
				msg = context.getResources().getString(R.string.dl_exception_msg_unknow_error) + ex.getMessage();
			} else {
				msg = context.getResources().getString(R.string.dl_the_server_is_busy);
			}
		}
		e.setExceptionMsg(msg);
		return e;
	}

	public String getExceptionMsg() {
		return exceptionMsg;
	}

	public int getExceptionType() {
		return exceptionType;
	}

	public void setExceptionMsg(String exceptionMsg) {
		this.exceptionMsg = exceptionMsg;
	}

	public void setExceptionType(int exceptionType) {
		this.exceptionType = exceptionType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(exceptionType);
		dest.writeString(exceptionMsg);
	}
}
