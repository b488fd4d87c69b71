/*
 * Tests the push channel a member login opens, using the cloud-service and push stubs. setUp logs
 * in through LoginHelper.login2 and waits until the callback reports 2 and the push stub holds an
 * open socket for the user. Frames are then pushed repeatedly through pushUntil until the client's
 * visible reaction appears. The reactions checked are a queue-position toast, a hint dialog or a
 * notification for the user's turn, a confirmation sent back to the stub, and local broadcasts
 * carrying time and charge notices. The last test checks that login started the push daemon
 * service.
 */
package com.lornelia.cloudpcsdk.cloudpc.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.SdkTestEnv;
import com.lornelia.cloudpcsdk.cloudpc.activity.ProcessingNotificationActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.UserInfoActivity;
import com.lornelia.cloudpcsdk.cloudpc.mode.LoginHelper;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.HintDialog;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.CloudService;
import stubserver.PushService;

/** The push channel a login opens: queue position, "your turn", time and charge notices. */
@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = SdkTestEnv.setUp();
        // Held in a one-element array so the callback lambda can assign it; the test waits for the
        // value 2.
        final int[] state = new int[1];
        LoginHelper.login2(app, "tester", CloudService.scramble("secret1"), (s, msg, detail) -> state[0] = s);
        SdkTestEnv.await("login", () -> state[0] == 2);
        // getOrDefault with an empty set keeps the check from failing on null before the user has
        // any socket.
        SdkTestEnv.await("push channel", () -> !PushService.SOCKETS.getOrDefault("tester", java.util.Collections.emptySet()).isEmpty());
    }

    /**
     * Pushes a frame (a fresh copy each time) until the condition holds: the keep-alive loop's one-second sleeps take
     * no time under Robolectric, so the client keeps reconnecting and a frame may meet a socket that is closing.
     */
    private static List<Integer> pushUntil(String what, String type, JsonObject data, java.util.function.BooleanSupplier done)
            throws InterruptedException {
        // Collects the id push returns for each frame sent; the tests here ignore the list.
        List<Integer> ids = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ids.add(PushService.push("tester", type, data.deepCopy()));
            // Each frame gets up to ten checks about 30 ms apart (about 0.3 s), with the main
            // looper idled before each check so posted UI work runs. If none passes, another frame
            // is sent, until 10 s have passed.
            for (int i = 0; i < 10; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                if (done.getAsBoolean()) {
                    return ids;
                }
                Thread.sleep(30);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    @After
    public void tearDown() {
        // Undoes the setDebug(true) of the screen test so later tests start with debug logging
        // off.
        LogUtil.setDebug(false);
        SdkTestEnv.tearDown();
    }

    private static JsonObject yourTurn() {
        JsonObject data = new JsonObject();
        data.addProperty("txt", "Desk 7 is free for you");
        data.addProperty("productcode", "SHOPSERVICE1");
        data.addProperty("resourceid", "r7");
        return data;
    }

    @Test
    public void screenShowsQueuePositionAndYourTurn() throws Exception {
        // A live UserInfoActivity is on screen here; the notification test runs the same your-turn
        // frame without one.
        ActivityController<UserInfoActivity> screen = Robolectric.buildActivity(UserInfoActivity.class).setup();
        LogUtil.setDebug(true);
        JsonObject order = new JsonObject();
        order.addProperty("order", "3");
        // The toast text is the order value itself, "3".
        pushUntil("queue position", "queueing_order", order, () -> "3".equals(ShadowToast.getTextOfLatestToast()));

        // the dialog's 60 s answer window runs out at once (the test clock does not wait), so look at all shown
        pushUntil("your turn", "push_single_queueing", yourTurn(), () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof HintDialog && "Desk 7 is free for you".equals(((HintDialog) d).getHint())));
        // the client confirms the frame by its msgid
        pushUntil("receipt", "push_single_queueing", yourTurn(), () -> !PushService.CONFIRMED.isEmpty());
        // The screen is taken through pause, stop and destroy before tearDown resets the
        // environment.
        screen.pause().stop().destroy();
    }

    @Test
    public void withoutAScreenYourTurnBecomesANotification() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no screen open, the your-turn frame must yield exactly one notification.
        pushUntil("notification", "push_single_queueing", yourTurn(), () -> shadowOf(nm).size() == 1);
        pushUntil("receipt", "push_single_queueing", yourTurn(), () -> !PushService.CONFIRMED.isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The target of the notification's tap is read from the PendingIntent's shadow.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ProcessingNotificationActivity.class.getName(), open.getComponent().getClassName());

        // Building the target activity from that intent shows the hint dialog read next.
        Robolectric.buildActivity(ProcessingNotificationActivity.class, open).setup();
        String hint = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hint_content)).getText().toString();
        // the 60 s answer window may have run out already (the test clock does not wait)
        assertTrue(hint, "Desk 7 is free for you".equals(hint) || app.getString(R.string.dl_wait_user_notClick_timeout).equals(hint));
    }

    @Test
    public void timeAndChargeNoticesGoToTheStreamScreen() throws Exception {
        final List<Intent> got = new ArrayList<>();
        // Every intent sent locally with the stream action is collected, in arrival order.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("com.lornelia.gamestream.KEY_GAMESTREAM_BROADCAST_ACTION"));
        JsonObject time = new JsonObject();
        time.addProperty("cid", "c42");
        time.addProperty("msg", "10 minutes left");
        pushUntil("time notice", "push_time_msg", time, () -> !got.isEmpty());
        // The time notice arrives as message type "0", with the text and cid copied into extras.
        assertEquals("0", got.get(0).getStringExtra("com.lornelia.gamestream.KEY_GAMESTREAM_MSG_TYPE"));
        assertEquals("10 minutes left", got.get(0).getStringExtra("com.lornelia.gamestream.KEY_GAMESTREAM_ACT_MSG"));
        assertEquals("c42", got.get(0).getStringExtra("com.lornelia.gamestream.KEY_GAMESTREAM_CID"));
        JsonObject charge = new JsonObject();
        charge.addProperty("cid", "c42");
        charge.addProperty("msg", "Balance is low");
        // Any intent with type "2" counts, because repeated time frames may still be adding type
        // "0" intents to the list.
        pushUntil("charge notice", "notify_user_charge", charge, () -> got.stream().anyMatch(
                i -> "2".equals(i.getStringExtra("com.lornelia.gamestream.KEY_GAMESTREAM_MSG_TYPE"))));
    }

    @Test
    public void loginStartsThePushDaemon() {
        // Login is the only action before this test, and it left the daemon as the next started
        // service on the application's shadow.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.lornelia.base.service.WebSocketDaemonService", service.getComponent().getClassName());
    }
}
