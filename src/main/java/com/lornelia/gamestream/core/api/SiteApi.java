/*
 * Single entry point for the session-app requests. Each public method hands its arguments and
 * listener to a new SessionAppApi, takes back the Retrofit Call, and records it in a static map
 * under the listener's toString(). A caller passes that same string to cancelRequestByTag to
 * cancel the request. Results reach the caller only through the listener interfaces, because every
 * request method returns void.
 */
package com.lornelia.gamestream.core.api;

import com.lornelia.gamestream.core.api.listener.OnConsumptionByVolumeListener;
import com.lornelia.gamestream.core.api.listener.OnDiscountPeriodListener;
import com.lornelia.gamestream.core.api.listener.OnGetMerryGoRoundListener;
import com.lornelia.gamestream.core.api.listener.OnGetQuitSessionTipListener;
import com.lornelia.gamestream.core.api.listener.OnGetSessionAppListener;
import com.lornelia.gamestream.core.api.listener.OnGetSessionInfoListener;
import com.lornelia.gamestream.core.api.listener.OnGetSessionUserInfoListener;
import com.lornelia.gamestream.core.api.listener.OnGetTimeOffListener;
import com.lornelia.gamestream.core.api.listener.OnPostDelayTimeListener;
import com.lornelia.gamestream.core.api.listener.OnQuitSessionAppListener;
import com.lornelia.gamestream.core.api.listener.OnRestartSessionListener;
import com.lornelia.gamestream.core.api.listener.OnSetTimeOffListener;
import com.lornelia.gamestream.core.api.listener.OnSystemResetSessionListener;

import java.util.HashMap;

import retrofit2.Call;

public class SiteApi {

	/**
	 * Maps a tag (a listener's toString()) to the latest Call made with that listener. Entries are
	 * removed only by cancelRequestByTag, so a finished request stays mapped until its tag is
	 * cancelled.
	 */
	private static HashMap<String, Call> callsHashMap = new HashMap<>();

	/**
	 * A put with an existing tag replaces the older Call. If one listener is reused for two
	 * requests, only the second can be cancelled by tag.
	 */
	private void addTag(String tag, Call call)
	{
		callsHashMap.put(tag, call);
	}

	private SiteApi() {
	}

	/**
	 * Every caller shares this one instance, and callsHashMap is static anyway, so all tags live
	 * in a single map.
	 */
	public static SiteApi getInstance() {
		return SiteApiHolder.INSTANCE;
	}

	/**
	 * 通过tag取消请求
	 */
	public void cancelRequestByTag(String tag) {

		// Removing before cancelling makes a repeated call with the same tag a no-op, as is any
		// tag that was never stored.
		Call call = callsHashMap.remove(tag);
		if (call != null){
			call.cancel();
		}

	}

	/**
	 * All request methods below follow this pattern. The Call is stored only when a listener is
	 * given, since a null listener has no toString() to act as the tag, so such a request cannot
	 * be cancelled through this class.
	 */
	public void consumpionByVolume(String idx, String micro, OnConsumptionByVolumeListener listener) {
		Call call = new SessionAppApi().doConsumptionByVolume(idx,micro, listener);
		if (listener != null) {
			addTag(listener.toString(), call);
		}
	}

	public void discountPeriod(String cmd, int days, OnDiscountPeriodListener listener) {
		Call call = new SessionAppApi().doDiscountPeriod(cmd, days, listener);
		if (listener != null) {
			addTag(listener.toString(), call);
		}
	}

	public void getMerryGoRound(OnGetMerryGoRoundListener listener) {
		Call call = new SessionAppApi().doGetMerryGoRound(listener);
		if (listener != null) {
			addTag(listener.toString(), call);
		}
	}

	public void getQuitSessionTip(String idx, String micro, OnGetQuitSessionTipListener listener){
		Call call = new SessionAppApi().doGetQuitSessionTip(idx, micro, listener);
		if (listener != null) {
			addTag(listener.toString(), call);
		}
	}

	public void getSessionApp(OnGetSessionAppListener listener) {
		Call call = new SessionAppApi().doGetSessionApp(listener);
		if (listener != null) {
			addTag(listener.toString(), call);
		}
	}

	public void getSessionInfo(String idx, OnGetSessionInfoListener listener) {
		Call call = new SessionAppApi().doGetSessionInfo(idx, listener);
		if (listener != null) {
			addTag(listener.toString(), call);
		}
	}

	public void getSessionUserInfo(String usrToken, String idx, String rsaString, OnGetSessionUserInfoListener listener) {
		Call call = new SessionAppApi().doGetSessionUserInfo(usrToken, idx, rsaString, listener);
		if (listener != null) {
			addTag(listener.toString(), call);
		}
	}

	/**
	 * This overload omits usrToken. Both getTimeOff variants report through OnGetTimeOffListener.
	 */
	public void getTimeOff(String micro, OnGetTimeOffListener listener) {
		Call call = new SessionAppApi().doGetTimeOff(micro, listener);
		if (listener != null) {
			addTag(listener.toString(), call);
		}
	}

	public void getTimeOff(String usrToken, String micro, OnGetTimeOffListener listener) {
		Call call = new SessionAppApi().doGetTimeOff(usrToken, micro, listener);
		if (listener != null) {
			addTag(listener.toString(), call);
		}
	}

	public void postDelayTime(String usrToken, String micro, String cmd, OnPostDelayTimeListener listener) {
		Call call = new SessionAppApi().doPostDelayTime(usrToken, micro, cmd, listener);
		if (listener != null) {
			addTag(listener.toString(), call);
		}
	}

	public void quitSessionApp(String usrToken, String idx, OnQuitSessionAppListener listener) {
		Call call = new SessionAppApi().doQuitSessionApp(usrToken, idx, listener);
		if (listener != null) {
			addTag(listener.toString(), call);
		}
	}

	public void restartSession(String idx, String usrToken, OnRestartSessionListener listener) {
		Call call = new SessionAppApi().doRestartSession(idx, usrToken, listener);
		if (listener != null) {
			addTag(listener.toString(), call);
		}
	}

	public void setTimeOff(String idx, String usrToken, String cmd, OnSetTimeOffListener listener) {
		Call call = new SessionAppApi().doSetTimeOff(idx, usrToken, cmd, listener);
		if (listener != null) {
			addTag(listener.toString(), call);
		}
	}

	/**
	 * Same as the four-argument setTimeOff, but it also passes micro on to SessionAppApi.
	 */
	public void setTimeOff(String idx, String usrToken, String micro, String cmd, OnSetTimeOffListener listener) {
		Call call = new SessionAppApi().doSetTimeOff(idx, usrToken, micro, cmd, listener);
		if (listener != null) {
			addTag(listener.toString(), call);
		}
	}

	public void systemResetSession(String micro, String cmd, OnSystemResetSessionListener listener) {
		Call call = new SessionAppApi().doSystemResetSession(micro, cmd, listener);
		if (listener != null) {
			addTag(listener.toString(), call);
		}
	}

	/**
	 * The JVM initialises this holder class, and so creates INSTANCE, only on its first access
	 * from getInstance. That gives lazy creation, exactly once, with no explicit locking.
	 */
	private static final class SiteApiHolder {
		private static final SiteApi INSTANCE = new SiteApi();

	}
}
