/*
 * Every public method builds a form with form() and gets a SessionApi service from RetrofitClient.
 * It passes the request to enqueue with its own name and a Result that forwards to its listener's
 * success or failure method, some through the shared getTimeOff and setTimeOff helpers. enqueue
 * runs the request asynchronously and reposts both Retrofit callbacks to MAIN, where it checks
 * cancellation and turns a non-2xx status or a transport error into a log via failLog. Each method
 * returns the Call so the caller can cancel it, and a null listener silently drops the outcome.
 * MAIN is the only state shared between requests.
 */
package com.lornelia.gamestream.core.api;

import android.os.Handler;
import android.os.Looper;

import com.lornelia.base.io.DLFailLog;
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
import com.lornelia.gamestream.core.io.sessionapp.ConsumptionByVolumeRes;
import com.lornelia.gamestream.core.io.sessionapp.DiscountPeriodRes;
import com.lornelia.gamestream.core.io.sessionapp.GetMerryGoRoundRes;
import com.lornelia.gamestream.core.io.sessionapp.GetTimeOffRes;
import com.lornelia.gamestream.core.io.sessionapp.PostDelayTimeRes;
import com.lornelia.gamestream.core.io.sessionapp.QuitSessionAppRes;
import com.lornelia.gamestream.core.io.sessionapp.QuitSessionTipRes;
import com.lornelia.gamestream.core.io.sessionapp.RestartSessionRes;
import com.lornelia.gamestream.core.io.sessionapp.SessionAppRes;
import com.lornelia.gamestream.core.io.sessionapp.SessionInfoRes;
import com.lornelia.gamestream.core.io.sessionapp.SessionUserInfoRes;
import com.lornelia.gamestream.core.io.sessionapp.SetTimeOffRes;
import com.lornelia.gamestream.core.io.sessionapp.SystemResetSessionRes;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Runs the session service calls of SiteApi: builds the form of each call, enqueues it and hands the answer to the
 * caller's listener on the main thread, a failed or refused request as a DLFailLog; a cancelled call reports nothing.
 */
public class SessionAppApi {

    /**
     * Outcome pair that each public method fills with its own listener's methods, so enqueue works
     * for every response type without knowing the listener interfaces.
     */
    private interface Result<T> {
        void onSuccess(T res);

        void onFailed(DLFailLog failLog);
    }

    /**
     * Reads arguments as key, value pairs: form("cid", null, "x") gives {cid=""} and drops the
     * unpaired "x". A repeated key keeps its last value, and form() gives an empty map.
     */
    private static Map<String, String> form(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Builds a service on every call; all requests use it except doGetMerryGoRound and
     * doPostDelayTime, which ask RetrofitClient for other services.
     */
    private static SessionApi api() {
        return RetrofitClient.createService(SessionApi.class);
    }

    /** Listeners update views, so every answer is handed over on the main thread. */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * function only names the caller in a failure log; the same call object is returned, so
     * cancelling it silences the listener.
     */
    private static <T> Call<T> enqueue(Call<T> call, final String function, final Result<T> result) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(final Call<T> call, final Response<T> response) {
                // Both outcomes are reposted so that listeners run on the main thread, whatever
                // thread Retrofit calls back on.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked inside the posted task, so a cancel made after the answer
                        // arrived but before this task runs still suppresses it.
                        if (call.isCanceled()) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            // The body is passed unchecked; Retrofit leaves it null for a 204 or
                            // 205 answer.
                            result.onSuccess(response.body());
                        } else {
                            // A non-2xx status, e.g. 500, becomes TYPE_NO_RESULT with an
                            // HttpException holding that response.
                            result.onFailed(failLog(call, function, DLFailLog.TYPE_NO_RESULT, new HttpException(response)));
                        }
                    }
                });
            }

            @Override
            public void onFailure(final Call<T> call, final Throwable t) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Retrofit also reports a cancelled call here, hence the check. Any other
                        // error, such as a timeout or a body the converter cannot read, becomes
                        // TYPE_HTTP_FAILURE.
                        if (!call.isCanceled()) {
                            result.onFailed(failLog(call, function, DLFailLog.TYPE_HTTP_FAILURE, t));
                        }
                    }
                });
            }
        });
        // Returned before any answer arrives, so the caller may cancel while the request is in
        // flight.
        return call;
    }

    /**
     * The URL comes from the call's own request, and the reason is the throwable's message, which
     * can be null. For an HttpException the message reads like "HTTP 500" followed by the status
     * message.
     */
    private static DLFailLog failLog(Call<?> call, String function, int type, Throwable t) {
        DLFailLog log = new DLFailLog(type);
        log.setUrl(call.request().url().toString());
        log.setClassName(SessionAppApi.class.getSimpleName());
        log.setFunctionName(function);
        log.setThrowable(t);
        log.setResason(t.getMessage());
        return log;
    }

    /** Switches the session of cid (type cType) to pay by volume. */
    public Call doConsumptionByVolume(String cid, String cType, final OnConsumptionByVolumeListener listener) {
        // Sends cid and c_type; a null cType goes as an empty string.
        return enqueue(api().consumptionByVolume(form("cid", cid, "c_type", cType)), "doConsumptionByVolume",
                new Result<ConsumptionByVolumeRes>() {
                    public void onSuccess(ConsumptionByVolumeRes res) {
                        // A null listener is allowed: the result is dropped here, and every method
                        // below guards the same way.
                        if (listener != null) listener.onConsumptionByVolumeSuccess(res);
                    }

                    public void onFailed(DLFailLog failLog) {
                        if (listener != null) listener.onConsumptionByVolumeFailed(failLog);
                    }
                });
    }

    /** Takes (1) or declines (0) the discount period offered to the session of cid. */
    public Call doDiscountPeriod(String cid, int status, final OnDiscountPeriodListener listener) {
        // status goes as its decimal string, e.g. 1 becomes "1"; any int is sent unchecked.
        return enqueue(api().discountPeriod(form("cid", cid, "status", String.valueOf(status))), "doDiscountPeriod",
                new Result<DiscountPeriodRes>() {
                    public void onSuccess(DiscountPeriodRes res) {
                        if (listener != null) listener.onDiscountPeriodSuccess(res);
                    }

                    public void onFailed(DLFailLog failLog) {
                        if (listener != null) listener.onDiscountPeriodFailed(failLog);
                    }
                });
    }

    /** Loads the marquee banner. */
    public Call doGetMerryGoRound(final OnGetMerryGoRoundListener listener) {
        // No form fields, and the service comes from createServiceYun rather than api().
        return enqueue(RetrofitClient.createServiceYun(SessionApi.class).getMerryGoRound(form()), "doGetMerryGoRound",
                new Result<GetMerryGoRoundRes>() {
                    public void onSuccess(GetMerryGoRoundRes res) {
                        if (listener != null) listener.onGetMerryGoRoundSuccess(res);
                    }

                    public void onFailed(DLFailLog failLog) {
                        if (listener != null) listener.onGetMerryGoRoundFailed(failLog);
                    }
                });
    }

    /** Loads the tip shown before the session of cid is left. */
    public Call doGetQuitSessionTip(String cid, String cType, final OnGetQuitSessionTipListener listener) {
        // Same cid and c_type form as doQuitSessionApp, logged under doGetQuitSessionTip.
        return enqueue(api().quitSessionTip(form("cid", cid, "c_type", cType)), "doGetQuitSessionTip",
                new Result<QuitSessionTipRes>() {
                    public void onSuccess(QuitSessionTipRes res) {
                        if (listener != null) listener.onQuitSessionTipSuccess(res);
                    }

                    public void onFailed(DLFailLog failLog) {
                        if (listener != null) listener.onQuitSessionTipFailed(failLog);
                    }
                });
    }

    /** Asks for a session. */
    public Call doGetSessionApp(final OnGetSessionAppListener listener) {
        // Sends an empty form, so the request carries no session id.
        return enqueue(api().getSessionApp(form()), "doGetSessionApp", new Result<SessionAppRes>() {
            public void onSuccess(SessionAppRes res) {
                if (listener != null) listener.onGetSessionAppSuccess(res);
            }

            public void onFailed(DLFailLog failLog) {
                if (listener != null) listener.onGetSessionAppFailed(failLog);
            }
        });
    }

    /** Loads the ports and key of the session of cid. */
    public Call doGetSessionInfo(String cid, final OnGetSessionInfoListener listener) {
        // Only cid is sent, without c_type.
        return enqueue(api().getSessionInfo(form("cid", cid)), "doGetSessionInfo", new Result<SessionInfoRes>() {
            public void onSuccess(SessionInfoRes res) {
                if (listener != null) listener.onGetSessionInfoSuccess(res);
            }

            public void onFailed(DLFailLog failLog) {
                if (listener != null) listener.onGetSessionInfoFailed(failLog);
            }
        });
    }

    /** Loads the use situation (online time, spending) of the session of cid; version is the app's version code. */
    public Call doGetSessionUserInfo(String version, String cid, String cType, final OnGetSessionUserInfoListener listener) {
        // Three fields; a null version is sent as an empty string, not omitted.
        return enqueue(api().getSessionUserInfo(form("version", version, "cid", cid, "c_type", cType)), "doGetSessionUserInfo",
                new Result<SessionUserInfoRes>() {
                    public void onSuccess(SessionUserInfoRes res) {
                        if (listener != null) listener.onGetSessionUserInfoSuccess(res);
                    }

                    public void onFailed(DLFailLog failLog) {
                        if (listener != null) listener.onGetSessionUserInfoFailed(failLog);
                    }
                });
    }

    /** Loads the hang-up time of the user userName. */
    public Call doGetTimeOff(String userName, final OnGetTimeOffListener listener) {
        // Only user_name is sent; the cid overload below sends cid and c_type instead.
        return getTimeOff(form("user_name", userName), listener);
    }

    /** Loads the hang-up time of the user of the session cid. */
    public Call doGetTimeOff(String cid, String cType, final OnGetTimeOffListener listener) {
        // Both overloads share getTimeOff and log as doGetTimeOff, so a log entry does not show
        // which form was used.
        return getTimeOff(form("cid", cid, "c_type", cType), listener);
    }

    /**
     * Both doGetTimeOff overloads end here with their different forms.
     */
    private Call getTimeOff(Map<String, String> form, final OnGetTimeOffListener listener) {
        return enqueue(api().getTimeOff(form), "doGetTimeOff", new Result<GetTimeOffRes>() {
            public void onSuccess(GetTimeOffRes res) {
                if (listener != null) listener.onGetTimeOffSuccess(res);
            }

            public void onFailed(DLFailLog failLog) {
                if (listener != null) listener.onGetTimeOffFailed(failLog);
            }
        });
    }

    /** Reports the network delay (ms) measured in a session of userName on host. */
    public Call doPostDelayTime(String userName, String host, String delay, final OnPostDelayTimeListener listener) {
        // Uses the createPostDelayTimeService service; delay goes as the given string, not parsed
        // or checked.
        return enqueue(RetrofitClient.createPostDelayTimeService(SessionApi.class).postDelayTime(
                form("user_name", userName, "host", host, "delay", delay)), "doPostDelayTime", new Result<PostDelayTimeRes>() {
            public void onSuccess(PostDelayTimeRes res) {
                if (listener != null) listener.onPostDelayTimeSuccess(res);
            }

            public void onFailed(DLFailLog failLog) {
                if (listener != null) listener.onPostDelayTimeFailed(failLog);
            }
        });
    }

    /** Ends the use of the session cid. */
    public Call doQuitSessionApp(String cid, String cType, final OnQuitSessionAppListener listener) {
        // Sends cid and c_type to quitSession; failures log as doQuitSessionApp.
        return enqueue(api().quitSession(form("cid", cid, "c_type", cType)), "doQuitSessionApp", new Result<QuitSessionAppRes>() {
            public void onSuccess(QuitSessionAppRes res) {
                if (listener != null) listener.onQuitSessionAppSuccess(res);
            }

            public void onFailed(DLFailLog failLog) {
                if (listener != null) listener.onQuitSessionAppFailed(failLog);
            }
        });
    }

    /** Restarts the cloud PC of the session cid. */
    public Call doRestartSession(String cid, String cType, final OnRestartSessionListener listener) {
        // Form and logging follow doQuitSessionApp; only the endpoint is restartSession.
        return enqueue(api().restartSession(form("cid", cid, "c_type", cType)), "doRestartSession", new Result<RestartSessionRes>() {
            public void onSuccess(RestartSessionRes res) {
                if (listener != null) listener.onRestartSessionSuccess(res);
            }

            public void onFailed(DLFailLog failLog) {
                if (listener != null) listener.onRestartSessionFailed(failLog);
            }
        });
    }

    /** Sets the hang-up time of the user userName: type 0..3 a preset, 4 the custom value in minutes. */
    public Call doSetTimeOff(String userName, String type, String value, final OnSetTimeOffListener listener) {
        // type and value are sent as given strings; nothing here checks the 0..4 range or that
        // value is a number.
        return setTimeOff(form("user_name", userName, "type", type, "value", value), listener);
    }

    /** Sets the hang-up time of the user of the session cid. */
    public Call doSetTimeOff(String cid, String cType, String type, String value, final OnSetTimeOffListener listener) {
        // Same type and value, with cid and c_type in place of user_name.
        return setTimeOff(form("cid", cid, "c_type", cType, "type", type, "value", value), listener);
    }

    /**
     * Shared by both overloads and logged as doSetTimeOff; failures reach onSetTimeOffFaild.
     */
    private Call setTimeOff(Map<String, String> form, final OnSetTimeOffListener listener) {
        return enqueue(api().setTimeOff(form), "doSetTimeOff", new Result<SetTimeOffRes>() {
            public void onSuccess(SetTimeOffRes res) {
                if (listener != null) listener.onSetTimeOffSuccess(res);
            }

            public void onFailed(DLFailLog failLog) {
                if (listener != null) listener.onSetTimeOffFaild(failLog);
            }
        });
    }

    /** Resets the system of the cloud PC of the session cid. */
    public Call doSystemResetSession(String cid, String cType, final OnSystemResetSessionListener listener) {
        // Like doRestartSession but calls systemResetSession and logs as doSystemResetSession.
        return enqueue(api().systemResetSession(form("cid", cid, "c_type", cType)), "doSystemResetSession",
                new Result<SystemResetSessionRes>() {
                    public void onSuccess(SystemResetSessionRes res) {
                        if (listener != null) listener.onSystemResetSessionSuccess(res);
                    }

                    public void onFailed(DLFailLog failLog) {
                        if (listener != null) listener.onSystemResetSessionFailed(failLog);
                    }
                });
    }
}
