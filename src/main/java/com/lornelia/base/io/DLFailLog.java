/*
 * Record of a failure: a TYPE_ constant fixed at construction, plus the url, class and function
 * names, a tag, a throwable and a reason. toJson serializes it with the shared Gson from
 * GsonHelper. Whether the @Expose marks matter depends on that Gson being built to exclude fields
 * that lack them.
 */
package com.lornelia.base.io;

import com.lornelia.base.util.GsonHelper;
import com.google.gson.annotations.Expose;

public class DLFailLog {
	public static final int TYPE_HTTP_FAILURE = 1;
	public static final int TYPE_FATAL_ERROR = 2;
	public static final int TYPE_URL_ERROR = 3;
	public static final int TYPE_NO_RESULT = 4;

	@Expose
	String url;
	@Expose
	int type;
	@Expose
	String className;
	@Expose
	String functionName;
	@Expose
	String tag;
	@Expose
	Throwable throwable = null;
	@Expose
	String Resason;

	/**
	 * type has no setter, so the category chosen here is final for the record.
	 */
	public DLFailLog(int type) {
		super();
		this.type = type;
	}

	public String getClassName() {
		return className;
	}

	public String getFunctionName() {
		return functionName;
	}

	public String getReason() {
		return Resason;
	}

	public String getTag() {
		return tag;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public void setResason(String resason) {
		Resason = resason;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setThrowable(Throwable throwable) {
		// A null argument is ignored, so setThrowable(e) followed by setThrowable(null) still
		// keeps e.
		if (throwable != null) {
			this.throwable = throwable;
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String toJson() {
		return GsonHelper.getGson().toJson(this);
	}
}
