/*
 * Opens GameDetailActivity for different game ids and saved users, then checks which price block
 * shows and where start_game and charge lead. open() builds the page from id and name extras and
 * waits for its details. phoneUserOpens also logs a phone user into the SDK and then taps start.
 * Destinations are read from started Intents, in one case the Application's rather than the
 * page's, and from the SDK dialogs that appear. Grade-price tests save the user before open();
 * phoneUserOpens saves it after the page has loaded and before the start tap.
 */
package com.velberio.internetbar.activity;

import static com.velberio.internetbar.AppTestSupport.await;
import static com.velberio.internetbar.AppTestSupport.awaitLicenceRefusal;
import static com.velberio.internetbar.AppTestSupport.click;
import static com.velberio.internetbar.AppTestSupport.nextStarted;
import static com.velberio.internetbar.AppTestSupport.saveUser;
import static com.velberio.internetbar.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.cloudpcsdk.cloudpc.activity.BindPhonePartnerActivity;
import com.lornelia.cloudpcsdk.cloudpc.bean.PartnerUserInfo;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.SdkLoginHelper;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.HintDialog;
import com.lornelia.gamestream.core.config.GSIntent;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;
import com.velberio.internetbar.AppTestSupport;
import com.velberio.internetbar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.CloudService;
import stubserver.CloudStore;
import stubserver.StreamHost;

/** Job 7: the game detail page's prices by product code and grade, and where start / charge lead. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailActivityTest {
    /**
     * Starts the servers, opens the page for the id with the name Game- plus the id (g2 gives
     * Game-g2, the later nav title), and waits until R.id.name has text, which marks the details
     * as loaded.
     */
    static GameDetailActivity open(String id) throws Exception {
        AppTestSupport.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class)
                .putExtra("id", id).putExtra("name", "Game-" + id);
        GameDetailActivity activity = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
        await(() -> !text(activity, R.id.name).isEmpty());
        return activity;
    }

    /** A phone user of the app as LoginActivity logs it in to the SDK once the licence check passes (run from behind it). */
    private static GameDetailActivity phoneUserOpens(String passport, String phone, String id) throws Exception {
        GameDetailActivity game = open(id);
        // CloudStore is started only for the SDK flows, on top of the servers open() starts.
        CloudStore.start();
        saveUser("{\"passport\":\"" + passport + "\",\"userGrade\":\"VIP1\",\"phone\":\"" + phone + "\"}");
        PartnerUserInfo info = new PartnerUserInfo();
        info.setUserName(passport);
        info.setUserPhoneNum(phone);
        // One-element array so the callback lambda can write to it; null means the callback has
        // not run yet.
        Object[] done = new Object[1];
        new SdkLoginHelper(game).loginPartnerUser(info, false, (success, msg, detail) -> done[0] = success);
        await(() -> done[0] != null);
        assertEquals(true, done[0]);
        // The tap comes only after the SDK login has reported success.
        click(game.findViewById(R.id.start_game));
        return game;
    }

    @Test
    public void phoneUserStartsTheGameOnTheStreamScreenAndIsConnected() throws Exception {
        // the lines are tested (the account's speed mode leaves automatic line choice on): the stream host answers on East-1
        StreamHost host = new StreamHost("flow-key", 47990, 47998, 48000, 47999);
        GameDetailActivity game;
        Intent[] stream = new Intent[1];
        // The host is closed in finally, so its ports are released even when the wait fails.
        try {
            game = phoneUserOpens("p_game", "13900000011", "g4");
            // Each nextStarted call removes one Intent, so earlier Intents are passed over until
            // one for GameStreamActivity appears; the assignment inside the lambda keeps that
            // Intent.
            await(() -> (stream[0] = nextStarted(game)) != null && GameStreamActivity.class.getName().equals(stream[0].getComponent().getClassName()));
        } finally {
            host.close();
        }
        // The stream target is loopback, with CloudStore's control and video ports and the session
        // key the StreamHost was built with.
        GStreamApp app = stream[0].getParcelableExtra(GSIntent.KEY_GSTREAM_KEY);
        assertEquals("127.0.0.1", app.getHost());
        assertEquals(CloudStore.stream().get("centport").getAsInt(), app.getControlPort());
        assertEquals(CloudStore.stream().get("videoport").getAsInt(), app.getVideoPort());
        assertEquals("flow-key", app.getSessionKey());
        assertEquals(1004, app.getAppId());
        // The SDK login also recorded the phone on the CloudService account for passport p_game.
        assertEquals("13900000011", CloudService.ACCOUNTS.get("pu_p_game").get("mobile"));

        // the SDK's connect status: connected to the game's product now, not to another one
        int[] status = new int[2];
        // 0 marks a status not yet reported, and both queries are sent before a single wait.
        new SdkLoginHelper(game).getConnectStatus2(game, "PRODUCT111", (s, msg) -> status[0] = s);
        new SdkLoginHelper(game).getConnectStatus2(game, "PRODUCT112", (s, msg) -> status[1] = s);
        await(() -> status[0] != 0 && status[1] != 0);
        assertEquals(100, status[0]);
        assertEquals(101, status[1]);
    }

    @Test
    public void phoneHeldByAnotherAccountIsNotKeptAndTheSdkAsksToBindOne() throws Exception {
        // This phone is held by another account, so the SDK shows a HintDialog whose right button
        // opens the SDK's own bind screen.
        GameDetailActivity game = phoneUserOpens("p_other", "13800000001", "g1");
        await(() -> ShadowDialog.getLatestDialog() instanceof HintDialog && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hint_rightBtn));
        assertEquals(BindPhonePartnerActivity.class.getName(), nextStarted(game).getComponent().getClassName());
    }

    @Test
    public void guestSeesNormalAndVipPricesAndIsSentToLogin() throws Exception {
        GameDetailActivity activity = open("g2");
        assertEquals("Game-g2", text(activity, R.id.nav_title));
        // the back button's placeholder shape carries its word
        assertEquals("Back", ((TextView) ((ViewGroup) activity.findViewById(R.id.back).getParent()).getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.normal_layout).getVisibility());
        // Guest pricing for g2 is 6 per hour normally and 4 for VIP.
        assertEquals("Price: 6 per hour", text(activity, R.id.normal_price));
        assertEquals("VIP price: 4 per hour", text(activity, R.id.vip_price));
        // Without a saved user, both start and charge open LoginActivity.
        click(activity.findViewById(R.id.start_game));
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(activity.findViewById(R.id.charge));
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void vipUserSeesOwnPriceAndWithoutPhoneIsSentToBindIt() throws Exception {
        // Saved before open() so the page is priced for VIP2: only the VIP block shows, at 3 per
        // hour.
        saveUser("{\"passport\":\"p1\",\"userGrade\":\"VIP2\"}");
        GameDetailActivity activity = open("g1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vip_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.normal_layout).getVisibility());
        assertEquals("Your grade: VIP2", text(activity, R.id.user_gradle));
        assertEquals("Your price: 3 per hour", text(activity, R.id.price));
        click(activity.findViewById(R.id.start_game));
        // This user has no phone, so start opens BindPhoneActivity instead of connecting.
        assertEquals(BindPhoneActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void vip0IsPricedAsGuestStartGoesThroughTheSdkAndTrialHasNoPrice() throws Exception {
        // VIP0 with a phone is priced like a guest, yet start goes to the SDK rather than to
        // BindPhoneActivity.
        saveUser("{\"passport\":\"p1\",\"userGrade\":\"VIP0\",\"phone\":\"13800000009\"}");
        GameDetailActivity game = open("g5");
        assertEquals(View.VISIBLE, game.findViewById(R.id.normal_layout).getVisibility());
        // start connects through the SDK; with no SDK member logged in it asks to log in, which the app's
        // Application answers by opening LoginActivity
        click(game.findViewById(R.id.start_game));
        await(() -> ShadowDialog.getLatestDialog() instanceof HintDialog);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hint_rightBtn));
        // Read from the Application's shadow, because the Application, not the page, starts
        // LoginActivity.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        click(game.findViewById(R.id.charge));
        // Charge reaches the SDK, whose licence check refuses; the helper waits for that dialog
        // and closes it.
        awaitLicenceRefusal();
        GameDetailActivity trial = open("g3");
        // g3 is a trial: its experience view shows and both price blocks are hidden.
        assertEquals(View.VISIBLE, trial.findViewById(R.id.experience).getVisibility());
        assertEquals(View.GONE, trial.findViewById(R.id.normal_layout).getVisibility());
        assertEquals(View.GONE, trial.findViewById(R.id.vip_layout).getVisibility());
    }
}
