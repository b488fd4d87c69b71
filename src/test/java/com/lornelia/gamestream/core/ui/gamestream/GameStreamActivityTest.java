/*
 * Robolectric tests that start GameStreamActivity against a local StreamHost and a SessionService,
 * then check the screens, dialogs, banners and input packets that result. Before each test, setUp
 * resets the guide preference and the static mode flags, registers an AVC decoder and clears
 * DecoderInitializer's cached decoder list. It then opens a host that accepts "key-1". launch
 * starts the activity through its own launcher and calls surfaceCreated by hand, and connect waits
 * for the host's hello and for the loading view to hide. The connection thread posts its results
 * to the main looper, so hello, input, waitUntil and shown run that looper in 20 ms slices while
 * they poll. idleFor moves the looper clock past delayed posts.
 */
package com.lornelia.gamestream.core.ui.gamestream;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornelia.base.communication.nvstream.InputChannel;
import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.base.db.SPController;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.binding.video.DecoderInitializer;
import com.lornelia.gamestream.core.init.GameStreamInit;
import com.lornelia.gamestream.core.ui.dialog.ConsumptionReminderDialog;
import com.lornelia.gamestream.core.ui.dialog.DiscountPeriodDialog;
import com.lornelia.gamestream.core.ui.dialog.GameStreamGuideDialog;
import com.lornelia.gamestream.core.ui.dialog.RechargeDialog;
import com.lornelia.gamestream.core.ui.dialog.StopUsingDialog;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.SessionService;
import stubserver.StreamHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameStreamActivityTest {
    /**
     * Host for the current session. The systemReset test replaces it in the middle of the test, so
     * it is not final.
     */
    private StreamHost host;
    /**
     * Service whose recorded calls and per-user and per-session state the tests read back through
     * calls(), user(), session() and endedBy().
     */
    private SessionService service;
    private ActivityController<GameStreamActivity> controller;
    private GameStreamActivity activity;

    @Before
    public void setUp() throws Exception {
        GameStreamInit.init(RuntimeEnvironment.getApplication());
        // Keeps the first-run guide dialog from showing in every test.
        // guideShowsOnTheFirstConnectOnly sets this back to true for its own run.
        SPController.getInstance().setBooleanValue("key_first_show_gamestream_guide_dialog", false);
        // These flags are static fields of the activity, so a new activity does not reset them.
        // They are cleared here so that the 3D-mode test cannot change the starting state of later
        // tests.
        GameStreamActivity.active = GameStreamActivity.isMouse3dMode = GameStreamActivity.isGameMode = false;
        // the device's AVC decoder, looked up afresh for this test
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setIsEncoder(false)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        // Sets the static decoder cache to null through reflection. Without this, a list cached
        // earlier, before this test's codec was registered, could be used.
        Field decoders = DecoderInitializer.class.getDeclaredField("decoders");
        decoders.setAccessible(true);
        decoders.set(null, null);
        // The hellos below show that this host accepts the session key "key-1" and refuses any
        // other key.
        host = new StreamHost("key-1");
        service = SessionService.start();
    }

    @After
    public void tearDown() {
        // controller is null when a test never launched the activity. The activity is already
        // destroyed when a test called controller.destroy() itself, so this guard skips the second
        // teardown.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        host.close();
    }

    /** The session as the SDK's connect step builds it. */
    private GStreamApp app(String sessionKey) {
        // Uses the ports of this test's host on loopback, so the activity connects to it.
        // "cid-1001" and "player1" are the keys the service lookups use later, and useTip is the
        // text the first banner is expected to show.
        GStreamApp app = new GStreamApp();
        app.setHost("127.0.0.1");
        app.setControlPort(host.controlPort());
        app.setVideoPort(host.videoPort());
        app.setAudioPort(host.audioPort());
        app.setSessionKey(sessionKey);
        app.setCid("cid-1001");
        app.setcType("1");
        app.setTestNetDelayPort(host.delayPort());
        app.setUseTip("Welcome to your cloud PC");
        app.setUserType(1);
        app.setUserName("player1");
        return app;
    }

    private void launch(String sessionKey) {
        // The activity's own launcher builds the intent, so the extras have the same form as in
        // real use. The intent is then taken from the application shadow's queue of started
        // activities.
        GameStreamActivity.launchForGameStreamActivity(RuntimeEnvironment.getApplication(), app(sessionKey));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() takes the activity through create, start and resume before the test continues.
        controller = Robolectric.buildActivity(GameStreamActivity.class, intent).setup();
        activity = controller.get();
        // The SurfaceView has no real surface here, so every callback registered on the fake
        // holder is told that the surface exists. Without this, the activity's surface-created
        // handling would never run.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.getStreamView()).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private void connect() throws Exception {
        launch("key-1");
        // The host can take up to 10 s to report the hello. Any text other than "accepted:key-1"
        // fails the test.
        assertEquals("accepted:key-1", hello(10000));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The session counts as connected once the loading view lv_game_stream is GONE.
                return activity.findViewById(R.id.lv_game_stream).getVisibility() == View.GONE;
            }
        });
    }

    /** The host's next hello, running the main looper meanwhile (the connection thread posts to it). */
    private String hello(long timeoutMs) throws InterruptedException {
        // The host waits in 20 ms steps, and the main looper is idled before each step so the
        // connection thread's posts run. Returns null at the timeout, which lets tests assert that
        // no reconnect happened.
        for (long end = System.currentTimeMillis() + timeoutMs; System.currentTimeMillis() < end; ) {
            idle();
            String hello = host.awaitHello(20);
            if (hello != null) return hello;
        }
        return null;
    }

    /**
     * Same loop as hello, but for input packets. Null means nothing reached the host within
     * timeoutMs.
     */
    private StreamHost.Input input(long timeoutMs) throws InterruptedException {
        for (long end = System.currentTimeMillis() + timeoutMs; System.currentTimeMillis() < end; ) {
            idle();
            StreamHost.Input input = host.awaitInput(20);
            if (input != null) return input;
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition after each idle, so it sees what the posted work changed. Fails the
     * test if the condition still does not hold after about 10 s of 20 ms sleeps.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /** Runs the main looper past delayed work (the termination dialog waits one second). */
    private static void idleFor(long ms) {
        // Moves the looper clock forward as well as running due work, so posts delayed by up to ms
        // milliseconds fire.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /**
     * Searches every dialog shown so far and keeps the last one in list order that has the right
     * type and is still showing. Dialogs that were dismissed earlier are skipped this way.
     */
    private static <T extends Dialog> T shown(final Class<T> type) throws Exception {
        final Dialog[] found = new Dialog[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (type.isInstance(d) && d.isShowing()) found[0] = d;
                }
                return found[0] != null;
            }
        });
        return type.cast(found[0]);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Walks the view tree depth first and adds each TextView's text followed by a newline. Other
     * leaf views add nothing. For example, a toast whose view has one TextView "X" gives "X\n".
     */
    private static String allText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(allText(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    private String notice() {
        View banner = activity.findViewById(R.id.nmv_game_stream);
        // Returns "" while the banner is not visible, so a waitUntil that compares against
        // expected text keeps polling until the banner is shown.
        return banner.getVisibility() == View.VISIBLE ? ((TextView) banner.findViewById(R.id.tv_notifycation_msg)).getText().toString() : "";
    }

    @Test
    public void sessionStartsShowingItsStagesThenHidesTheLoadingView() throws Exception {
        connect();
        // The loading message view collects a line for each connection stage. Both the starting
        // and the complete strings must be in it.
        String log = ((TextView) activity.findViewById(R.id.tv_loading_message)).getText().toString();
        assertTrue(log, log.contains(activity.getString(R.string.dl_conn_starting)) && log.contains(activity.getString(R.string.dl_conn_complete)));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return notice().equals("Welcome to your cloud PC");
            }
        });
        // The session is still open after the welcome banner appears.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongSessionKeyEndsInTheErrorDialogWithCode201() throws Exception {
        // The host refuses a session key it was not created with.
        launch("wrong-key");
        assertEquals("refused:wrong-key", hello(10000));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The error dialog is posted with a delay, so each check advances the clock by 1.1
                // s to let it fire. The content text ends with the host's error code, here " 201".
                idleFor(1100);
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof PromptDialog && text(d, R.id.dl_prompt_content).endsWith(" 201")) return true;
                }
                return false;
            }
        });
        PromptDialog dialog = shown(PromptDialog.class);
        assertEquals(activity.getString(R.string.dl_conn_terminated_title), text(dialog, R.id.dl_prompt_title));
        // No second hello arrives within 1.5 s, so a refused key does not lead to a reconnect.
        assertNull(hello(1500));
    }

    @Test
    public void localKeyTextMouseAndTouchInputReachTheHost() throws Exception {
        connect();
        // A hardware key press is expected to arrive as a packet of type 11, with the listed bytes
        // at fixed positions in the payload.
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        StreamHost.Input key = input(5000);
        assertEquals(11, key.packetType);
        assertEquals(3, key.payload[0]);
        assertEquals(0x41, key.payload[5]);

        // This KeyEvent constructor makes a multi-character event that carries the text "h". The
        // text is expected on the unicode input channel, not as a key packet.
        activity.onKeyMultiple(KeyEvent.KEYCODE_UNKNOWN, 0, new KeyEvent(SystemClock.uptimeMillis(), "h", 0, 0));
        StreamHost.Input text = input(5000);
        assertEquals(InputChannel.PACKET_UNICODE_INPUT, text.channel);
        assertEquals('h', text.payload[0]);

        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        props[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = 300;
        coords[0].y = 200;
        // A mouse-source button press with the primary button down at (300, 200).
        MotionEvent press = MotionEvent.obtain(now, now, MotionEvent.ACTION_BUTTON_PRESS, 1, props, coords, 0,
                MotionEvent.BUTTON_PRIMARY, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0);
        assertTrue(activity.onGenericMotionEvent(press));
        // the press, and the pointer position the same event carries
        assertEquals(java.util.Arrays.asList(5, 9), types());
        // Adds a vertical scroll of 1 to the same pointer and sends it as a scroll event.
        coords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, 1);
        MotionEvent scroll = MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 1, props, coords, 0,
                MotionEvent.BUTTON_PRIMARY, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0);
        activity.onGenericMotionEvent(scroll);
        assertEquals(java.util.Arrays.asList(9, 10), types());

        // Plain touch down and up at (100, 200), 50 ms apart, with no mouse source set.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 200, 0));
        // a tap: the pointer moves there, then the left button goes down and up
        assertEquals(java.util.Arrays.asList(5, 5, 8), types());
    }

    /** Types of the input packets that reach the host until it has been quiet for half a second, sorted. */
    private java.util.List<Integer> types() throws InterruptedException {
        // Waits up to 2 s for the first packet, then stops after 500 ms with no packet. Sorting
        // makes the result independent of arrival order: a press sent as 9 then 5 still gives [5,
        // 9].
        java.util.List<Integer> types = new java.util.ArrayList<>();
        for (StreamHost.Input in = input(2000); in != null; in = input(500)) {
            types.add(in.packetType);
        }
        java.util.Collections.sort(types);
        return types;
    }

    @Test
    public void serverNoticesOpenTheirDialogsAndBanners() throws Exception {
        connect();
        // A type-1 notice with 150 seconds left is expected to fill the banner's time-expiry text
        // with "2".
        host.sendNotice(1, 150);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return notice().equals(String.format(activity.getString(R.string.dl_tip_time_expires_to_stop_using), "2"));
            }
        });
        host.sendNotice(4, 0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return notice().equals(activity.getString(R.string.dl_tip_remind_the_balance));
            }
        });
        host.sendNotice(2, 0);
        // A type-2 notice opens the recharge dialog. It is dismissed before the next notice
        // arrives.
        shown(RechargeDialog.class).dismiss();
        host.sendNotice(3, 0);
        shown(ConsumptionReminderDialog.class).dismiss();
        // The discount text from the host must appear unchanged as the dialog's content.
        host.sendDiscountPeriod("Night discount 00:00-08:00", true);
        DiscountPeriodDialog discount = shown(DiscountPeriodDialog.class);
        assertEquals("Night discount 00:00-08:00", text(discount, R.id.dl_prompt_content));
        // taking the discount asks the service, whose answer goes to the banner
        discount.getConfirmBtn().performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return notice().equals("The discount period is on");
            }
        });
        // 31 s left: the stop dialog follows one second later
        host.sendNotice(1, 31);
        // Gives the notice time to reach the activity over the socket, then moves the clock past
        // the one-second delay before the dialog lookup.
        Thread.sleep(300);
        idleFor(1100);
        shown(StopUsingDialog.class);
    }

    @Test
    public void droppedLinkIsRetriedTwiceThenEndsInTheOutOfServiceDialog() throws Exception {
        connect();
        // The first two drops must each be followed by a new hello with the same key. The message
        // names the attempt that failed.
        for (int attempt = 1; attempt <= 2; attempt++) {
            host.dropLink();
            String hello = null;
            for (long end = System.currentTimeMillis() + 10000; hello == null && System.currentTimeMillis() < end; ) {
                // The reconnect is posted with a delay, so the clock is moved forward 1.1 s before
                // each short hello poll.
                idleFor(1100);
                hello = hello(100);
            }
            assertEquals("retry " + attempt, "accepted:key-1", hello);
            // Lets the new link settle before it is dropped again.
            Thread.sleep(300);
        }
        // The third drop ends in the out-of-service prompt instead of another reconnect.
        host.dropLink();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                idleFor(1100);
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof PromptDialog && d.isShowing() && text(d, R.id.dl_prompt_content)
                            .equals(activity.getString(R.string.dl_tip_poor_network_out_of_service))) return true;
                }
                return false;
            }
        });
        // No further hello arrives within 1.5 s, so there is no third retry.
        assertNull(hello(1500));
    }

    @Test
    public void otherHostErrorCodesEndInTheErrorDialogWithoutRetry() throws Exception {
        connect();
        // A termination code other than a dropped link gives the error prompt, whose content ends
        // in that code.
        host.terminate(104);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                idleFor(1100);
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof PromptDialog && d.isShowing() && text(d, R.id.dl_prompt_content).endsWith(" 104")) return true;
                }
                return false;
            }
        });
        assertNull(hello(1500));
    }

    @Test
    public void leavingTheForegroundEndsTheSessionAndReleasesTheConnection() throws Exception {
        connect();
        // Going to the background is enough to finish the activity. Destroy is not needed for
        // this.
        controller.pause().stop();
        assertTrue(activity.isFinishing());
        // After finishing, a key press must not reach the host within 500 ms, which shows the
        // input connection is closed.
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertNull(input(500));
        // Destroyed here, so tearDown finds isDestroyed() true and does not destroy it a second
        // time.
        controller.destroy();
    }

    @Test
    public void guideShowsOnTheFirstConnectOnly() throws Exception {
        // With the flag true, the guide dialog appears after connecting. Dismissing it must store
        // false so the guide does not show again.
        SPController.getInstance().setBooleanValue("key_first_show_gamestream_guide_dialog", true);
        connect();
        shown(GameStreamGuideDialog.class).dismiss();
        assertFalse(SPController.getInstance().getBooleanValue("key_first_show_gamestream_guide_dialog", true));
    }

    @Test
    public void marqueeAndSdkNoticesArriveByLocalBroadcast() throws Exception {
        connect();
        // Marquee messages arrive as a JSON string in one extra. The marquee view's private
        // currentText field is read by reflection because it is not exposed.
        Intent marquee = new Intent("com.lornelia.gamestream.KEY_GAMESTREAM_IM_BROADCAST_ACTION");
        marquee.putExtra("com.lornelia.gamestream.KEY_GAMESTREAM_IM_BROADCAST_VALUE",
                "{\"type\":\"marquee\",\"data\":{\"marquee_info\":[{\"textInfo\":\"Tonight: double points\"}]}}");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(marquee);
        idle();
        Field current = activity.getCMTView().getClass().getDeclaredField("currentText");
        current.setAccessible(true);
        assertEquals("Tonight: double points", current.get(activity.getCMTView()));

        Intent trial = new Intent("com.lornelia.gamestream.KEY_GAMESTREAM_BROADCAST_ACTION");
        // The cid matches the session's "cid-1001", and message type "0" puts the message text in
        // the banner.
        trial.putExtra("com.lornelia.gamestream.KEY_GAMESTREAM_CID", "cid-1001");
        trial.putExtra("com.lornelia.gamestream.KEY_GAMESTREAM_ACT_MSG", "Your trial ends in 5 minutes");
        trial.putExtra("com.lornelia.gamestream.KEY_GAMESTREAM_MSG_TYPE", "0");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(trial);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return notice().equals("Your trial ends in 5 minutes");
            }
        });
        // Message type "2" opens the recharge dialog. This intent carries no cid.
        Intent recharge = new Intent("com.lornelia.gamestream.KEY_GAMESTREAM_BROADCAST_ACTION");
        recharge.putExtra("com.lornelia.gamestream.KEY_GAMESTREAM_MSG_TYPE", "2");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(recharge);
        assertNotNull(shown(RechargeDialog.class));
    }

    /** Opens the control panel from the floating network button. */
    private Dialog panel() throws Exception {
        // Clicking the floating network-speed view opens a DialogFragment tagged
        // "ControlPanelDialog". The method waits until that fragment's dialog is showing.
        activity.getNetSpeedView().performClick();
        final android.app.DialogFragment[] fragment = new android.app.DialogFragment[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                fragment[0] = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("ControlPanelDialog");
                return fragment[0] != null && fragment[0].getDialog() != null && fragment[0].getDialog().isShowing();
            }
        });
        return fragment[0].getDialog();
    }

    private void click(Dialog dialog, int id) {
        // Idles the looper after the click so the work the click posts has run before the caller
        // checks anything.
        dialog.findViewById(id).performClick();
        idle();
    }

    private static short operation(StreamHost.Input input) {
        assertEquals(InputChannel.PACKET_SPECIAL_INPUT, input.channel);
        // Fails unless the packet came on the special-input channel. The operation code is the
        // first two payload bytes read as a little-endian short, so a payload starting 03 00 gives
        // 3.
        return java.nio.ByteBuffer.wrap(input.payload).order(java.nio.ByteOrder.LITTLE_ENDIAN).getShort();
    }

    private static int firstParam(StreamHost.Input input) {
        // The first parameter is the little-endian int that starts at byte 2, right after the
        // two-byte operation code.
        return java.nio.ByteBuffer.wrap(input.payload).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(2);
    }

    private void waitFor(final String call) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Matches by prefix, so waitFor("restart") also accepts a recorded call that adds
                // arguments after that word.
                for (String c : service.calls()) if (c.startsWith(call)) return true;
                return false;
            }
        });
    }

    private void waitFinishing() throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void controlPanelSendsTheKeyCombinationsAndTheChosenQuality() throws Exception {
        connect();
        // Each control-panel action opens the panel again first. The key combinations are expected
        // as special-input operations 1 and 2.
        click(panel(), R.id.iv_at_combination_key);
        assertEquals(1, operation(input(5000)));
        Thread.sleep(600);
        click(panel(), R.id.iv_cse_combination_key);
        assertEquals(2, operation(input(5000)));
        Thread.sleep(600);
        click(panel(), R.id.ll_quality);
        ((com.lornelia.gamestream.core.ui.quality.QualityPopupWindow) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow()).getContentView().findViewById(R.id.rbtn_high_quality).performClick();
        StreamHost.Input quality = input(5000);
        assertEquals(3, operation(quality));
        // High quality carries 6000 * 1000 = 6,000,000 as its first parameter.
        assertEquals(6000 * 1000, firstParam(quality));
    }

    @Test
    public void useSituationTabShowsTheSessionsSpendingInItsLabels() throws Exception {
        connect();
        final Dialog panel = panel();
        ((android.widget.RadioButton) panel.findViewById(R.id.rbtn_use_situation)).setChecked(true);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return panel.findViewById(R.id.ll_user_situtation).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Online", ((TextView) panel.findViewById(R.id.tv_online_time_title)).getText().toString());
        assertEquals("35", ((TextView) panel.findViewById(R.id.tv_has_been_consumed_integral_value)).getText().toString());
        assertEquals("Points:", ((TextView) panel.findViewById(R.id.tv_has_been_consumed_integral)).getText().toString());
        assertEquals("120" + activity.getString(R.string.dl_cloud_beans),
                ((TextView) panel.findViewById(R.id.tv_cloud_beans_balance_value)).getText().toString());
    }

    /** Waits until the hang-up-time dialog is shown with its view, and returns it. */
    private android.app.DialogFragment hangUpDialog() throws Exception {
        final android.app.DialogFragment[] found = new android.app.DialogFragment[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Looks through all fragments for the hang-up-time dialog and returns it only once
                // its view exists, so callers can call findViewById on it.
                for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
                    if (f instanceof com.lornelia.gamestream.core.ui.dialog.HungUpTimeDialog) found[0] = (android.app.DialogFragment) f;
                }
                return found[0] != null && found[0].getView() != null;
            }
        });
        return found[0];
    }

    @Test
    public void hangUpTimeFromThePanelShowsAndSetsTheUsersTime() throws Exception {
        connect();
        click(panel(), R.id.ll_hung_up);
        final android.app.DialogFragment dialog = hangUpDialog();
        // The dialog first checks the user's current setting from the service, which is 15 seconds
        // for "player1".
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((android.widget.RadioButton) dialog.getView().findViewById(R.id.rbtn_second_15)).isChecked();
            }
        });
        ((android.widget.RadioButton) dialog.getView().findViewById(R.id.rbtn_second_45)).setChecked(true);
        // Choosing 45 and confirming stores off_type 2 with off_value 45 for the user on the
        // service.
        dialog.getView().findViewById(R.id.tv_action_ok).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return service.user("player1").get("off_type").getAsInt() == 2;
            }
        });
        assertEquals(45, service.user("player1").get("off_value").getAsInt());
    }

    @Test
    public void hangUpTimeDialogKeepsWorkingAfterTheStreamIsPausedAndResumed() throws Exception {
        connect();
        click(panel(), R.id.ll_hung_up);
        final android.app.DialogFragment dialog = hangUpDialog();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return dialog.getView().findViewById(R.id.ll_loading_view).getVisibility() == View.GONE;
            }
        });
        // Pausing and resuming the activity while the dialog is open makes it request the time
        // again. The same dialog must still respond afterwards.
        controller.pause().resume();
        // the time is asked for again, and the loading view hides when it arrives
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return dialog.getView().findViewById(R.id.ll_loading_view).getVisibility() == View.GONE;
            }
        });
        ((android.widget.RadioButton) dialog.getView().findViewById(R.id.rbtn_second_60)).setChecked(true);
        dialog.getView().findViewById(R.id.tv_action_ok).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Choosing 60 stores off_type 3, and confirming also removes the dialog from its
                // fragment manager.
                return service.user("player1").get("off_type").getAsInt() == 3 && !dialog.isAdded();
            }
        });
    }

    @Test
    public void openingTheQualityChooserKeepsTheStoredBitrateAndSendsNothing() throws Exception {
        // a bitrate of the 1080p30 default, which is none of the four grades
        SPController.getInstance().setIntValue(SPController.id.KEY_RES_BITRATE_SEEKBAR, 10000);
        connect();
        click(panel(), R.id.ll_quality);
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof com.lornelia.gamestream.core.ui.quality.QualityPopupWindow && popup.isShowing());
        // Opening the chooser must leave 10000 as the stored bitrate, and no packet may reach the
        // host within the next second.
        assertEquals(10000, SPController.getInstance().getBitrate());
        assertNull(input(1000));
    }

    @Test
    public void systemResetAndRestartAskThenCallTheServiceAndLeave() throws Exception {
        connect();
        // System reset asks for confirmation first. After confirming, the service records "reset"
        // as the way session "cid-1001" ended, and the activity finishes.
        click(panel(), R.id.ll_system_reset);
        shown(com.lornelia.gamestream.core.ui.dialog.SystemResetDialog.class).getConfirmBtn().performClick();
        waitFinishing();
        assertEquals("reset", service.endedBy("cid-1001"));

        // The second half reuses this test. It clears the service's records, tears down the first
        // activity and host, and connects again to a new host.
        service.reset();
        tearDown();
        host = new StreamHost("key-1");
        connect();
        click(panel(), R.id.ll_restart);
        final com.lornelia.gamestream.core.ui.dialog.RestartSessionDialog restart =
                shown(com.lornelia.gamestream.core.ui.dialog.RestartSessionDialog.class);
        restart.getConfirmBtn().performClick();
        // The first confirm sends the restart call. The dialog then changes its content to the
        // restarting text, and a second confirm ends the session as "restart".
        waitFor("restart");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(restart, R.id.dl_prompt_content).startsWith("The cloud PC is restarting");
            }
        });
        restart.getConfirmBtn().performClick();
        waitFinishing();
        assertEquals("restart", service.endedBy("cid-1001"));
    }

    @Test
    public void exitUseShowsTheQuitTipThenLeavesTheSession() throws Exception {
        connect();
        click(panel(), R.id.ll_exit_use);
        final com.lornelia.gamestream.core.ui.dialog.QuitSessionDialog quit =
                shown(com.lornelia.gamestream.core.ui.dialog.QuitSessionDialog.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The quit dialog's content must equal the "tip" the service holds for this
                // session.
                return text(quit, R.id.dl_prompt_content).equals(service.session("cid-1001").get("tip").getAsString());
            }
        });
        quit.getConfirmBtn().performClick();
        waitFinishing();
        assertEquals("exit", service.endedBy("cid-1001"));
        boolean broadcast = false;
        // Apart from ending the session as "exit", a quit-session broadcast must be among the
        // broadcasts the application shadow recorded.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            broadcast |= "com.lornelia.gamestream.KEY_GAMESTREAM_QUIT_SESSION".equals(sent.getAction());
        }
        assertTrue(broadcast);
    }

    @Test
    public void switchingTo3dModeSendsRelativeMouseMoves() throws Exception {
        connect();
        click(panel(), R.id.ll_2d_3d_mode_switch);
        // Confirming the mode switch sets all three static flags. A mouse hover move after that
        // must arrive as a packet of type 14.
        shown(com.lornelia.gamestream.core.ui.dialog.SwitchMouseModeDialog.class).getConfirmBtn().performClick();
        assertTrue(GameStreamActivity.isGameMode && GameStreamActivity.isMouse3dMode && GameStreamActivity.active);
        long now = SystemClock.uptimeMillis();
        MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 40, 30, 0);
        move.setSource(InputDevice.SOURCE_MOUSE);
        activity.onGenericMotionEvent(move);
        assertEquals(14, input(5000).packetType);
    }

    @Test
    public void screenshotAsksForScreenCaptureAndReportsARefusal() throws Exception {
        connect();
        android.media.projection.MediaProjectionManager projection = (android.media.projection.MediaProjectionManager)
                activity.getSystemService(android.content.Context.MEDIA_PROJECTION_SERVICE);
        Intent capture = projection.createScreenCaptureIntent();
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.android.systemui";
        info.activityInfo.name = "MediaProjectionPermissionActivity";
        // Registers the system screen-capture activity for the capture intent, so the activity's
        // request for that intent resolves.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(capture, info);
        click(panel(), R.id.iv_screen_cut);
        // The capture request is started after a delay, so the clock is moved past it before the
        // started activity is checked.
        idleFor(600);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(asked);
        assertEquals(1, asked.requestCode);
        // Answers request code 1 with RESULT_CANCELED. The activity must then show a toast whose
        // text is the canceled-capture string.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(activity.getString(R.string.dl_request_canceled_capture) + "\n",
                allText(org.robolectric.shadows.ShadowToast.getLatestToast().getView()));
    }
}
