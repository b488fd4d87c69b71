package com.lornelia.cloudpcsdk.cloudpc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.GsonBuilder;
import com.lornelia.base.communication.websocket.WebSocketClientWrapper;
import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.PartnerData;
import com.lornelia.cloudpcsdk.cloudpc.mode.RetrofitUtil;
import com.lornelia.cloudpcsdk.cloudpc.websocket.WebSocketHandle;
import com.lornelia.cloudpcsdk.cloudpc.websocket.WebSocketUtil;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.VerificationDialog;
import com.lornelia.cloudpcsdk.cloudpc.utils.CloudPcCache;
import com.lornelia.cloudpcsdk.cloudpc.utils.FastClickUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.CloudpcSdkProvider;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.SdkPartnerStore;
import com.lornelia.gamestream.core.init.GameStreamInit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubserver.CloudService;
import stubserver.PushService;

/** Test set-up of the SDK's account jobs: stand-ins started, partner data saved, logged out, Wi-Fi up. */
public final class SdkTestEnv {
    private static Thread watchdog;

    private SdkTestEnv() {
    }

    public static Application setUp() throws Exception {
        // a push channel an earlier test left open would still be sending and reconnecting
        closePushChannel();
        startWatchdog();
        sdkCallbacksOnMainThread();
        CloudService.start();
        PushService.start();
        Application app = RuntimeEnvironment.getApplication();
        GameStreamInit.init(app);
        CloudPcCache.setPackageName(app);
        CloudPcCache.clearCache();
        UserSettings.setUserType("visitor");
        CloudpcSdkProvider.isPocketPartnerLogin = false;
        for (String key : new String[]{"UserPsw", "UserPhoneNum", "UserToken", "UserInputName", "SDK_PartnerUserName"}) {
            SPUtils.remove(app, key);
        }
        SdkPartnerStore.savePartnerData(app, new PartnerData("appkey1", "partner1", "c1", false));
        network(app, ConnectivityManager.TYPE_WIFI);
        // the clock starts afresh in each test while the fast-click guard keeps the last click of the one before
        for (String name : new String[]{"lastClickTime", "lastRefreshTime", "lastNetChangedTime"}) {
            Field f = FastClickUtil.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setLong(null, -10000L);
        }
        return app;
    }

    /**
     * On Android Retrofit delivers callbacks on the main thread, as the SDK's screens expect; under Robolectric it
     * delivers them on OkHttp threads. RetrofitUtil builds its Retrofit instances once and keeps them: they are put
     * in place here as RetrofitUtil builds them (same client and hosts), with the main thread as callback executor.
     */
    private static void sdkCallbacksOnMainThread() throws Exception {
        Method client = RetrofitUtil.class.getDeclaredMethod("createHttpClient");
        client.setAccessible(true);
        Handler main = new Handler(Looper.getMainLooper());
        String[][] apis = {{"api", "http://wap.service.example/", "Api"}, {"yunApi", "http://gw.service.example/", "YunApi"},
                {"logApi", "http://stat.service.example:1024/", "LogApi"}, {"sdkApi", "http://open.service.example/", "SdkApi"}};
        for (String[] api : apis) {
            Object service = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                    .client((OkHttpClient) client.invoke(null))
                    .baseUrl(api[1])
                    .callbackExecutor(main::post)
                    .build()
                    .create(Class.forName("com.lornelia.cloudpcsdk.cloudpc.mode." + api[2]));
            Field cached = RetrofitUtil.class.getDeclaredField(api[0]);
            cached.setAccessible(true);
            cached.set(null, service);
        }
    }

    /** Ends the push channel a test's login opened (its keep-alive loop does not sleep under Robolectric). */
    public static void tearDown() {
        closePushChannel();
        // answers still on their way are handled in this test, not in the next one
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the next click through the fast-click guard. */
    public static void passClickGuard() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /**
     * Stops the push channel's keep-alive loop and closes the channel. The loop may be reconnecting right then and
     * so make a new channel (with a new loop): repeat until no new one appears.
     */
    private static void closePushChannel() {
        WebSocketClientWrapper wrapper = WebSocketClientWrapper.getInstance();
        for (int i = 0; i < 50; i++) {
            Object handle = wrapper.getWebSocketHandleStub();
            WebSocketUtil.destroyWebSocket();
            wrapper.disConnect();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            if (wrapper.getWebSocketHandleStub() == handle) {
                return;
            }
        }
    }

    /**
     * Once per run: a daemon that ends the push channel's keep-alive loop as soon as it belongs to an application of
     * a finished test (a test that logged in without {@link #tearDown()}), before it reconnects into later tests.
     */
    private static synchronized void startWatchdog() {
        if (watchdog != null) {
            return;
        }
        watchdog = new Thread(() -> {
            try {
                Field handle = WebSocketUtil.class.getDeclaredField("mWebSocketHandle");
                handle.setAccessible(true);
                Field context = WebSocketHandle.class.getDeclaredField("mContext");
                context.setAccessible(true);
                while (true) {
                    Object h = handle.get(null);
                    Object c = h == null ? null : context.get(h);
                    if (c != null && ((android.content.Context) c).getApplicationContext() != RuntimeEnvironment.getApplication()) {
                        WebSocketUtil.destroyWebSocket();
                    }
                    Thread.sleep(10);
                }
            } catch (Exception e) {
                // the run is ending
            }
        }, "sdk-push-watchdog");
        watchdog.setDaemon(true);
        watchdog.start();
    }

    /** Slides the lock of the captcha dialog now showing to its end. */
    public static void passCaptcha() throws InterruptedException {
        await("captcha dialog", () -> ShadowDialog.getLatestDialog() instanceof VerificationDialog && ShadowDialog.getLatestDialog().isShowing());
        View lock = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sliding_lock_view);
        long t = SystemClock.uptimeMillis();
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2000, 2000, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5000, 10, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5000, 10, 0));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /** Sets the active network (a ConnectivityManager type), or none for -1. */
    public static void network(Application app, int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI ? info : null);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
