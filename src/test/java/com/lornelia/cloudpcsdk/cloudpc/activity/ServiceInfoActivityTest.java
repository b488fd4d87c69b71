/*
 * Drives the product detail screen under Robolectric against a stub store and checks where tapping
 * connect leads for each kind of product the store serves. Each test makes the user a member or
 * leaves the user a visitor, opens the screen with a product code and waits for the detail to
 * load. It then clicks and waits for a dialog or a started activity, and checks both the screen
 * and the store's recorded requests and state. setUp has to run before any screen is opened
 * because it prepares the environment and starts the store.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.SdkTestEnv;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.HintDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.MealChooseDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.OneBtnDialog;
import com.lornelia.cloudpcsdk.kf5lib.system.ui.ImageActivity;
import com.lornelia.gamestream.core.config.GSIntent;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubserver.CloudService;
import stubserver.CloudStore;
import stubserver.StreamHost;

@RunWith(RobolectricTestRunner.class)
public class ServiceInfoActivityTest {
    /**
     * Application returned by SdkTestEnv.setUp; used to build intents, write preferences and read
     * string resources.
     */
    private Application app;
    /**
     * Only the line-choice test creates a host, so it stays null elsewhere, and tearDown closes it
     * only when it was set.
     */
    private StreamHost host;

    @Before
    public void setUp() throws Exception {
        app = SdkTestEnv.setUp();
        CloudStore.start();
        // Fixes automatic line selection to off, so the result of connect does not depend on that
        // setting's stored value.
        UserSettings.setAutoSelectIdc(false);
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.close();
        }
    }

    /**
     * Makes the given name a member and stores it under the key read as the phone number. The vip
     * grade is copied from the stub service's account table, so uname must have an entry in
     * ACCOUNTS, or get("vipGrade") fails with a NullPointerException.
     */
    private void member(String uname) {
        UserSettings.setUserType("member");
        SPUtils.put(app, "UserPhoneNum", uname);
        UserSettings.setVip(CloudService.ACCOUNTS.get(uname).get("vipGrade"));
    }

    /**
     * Passes the product code under "ProductCode_Key" and runs the whole lifecycle through
     * setup(). It then blocks until the main name text is non-empty, which means the detail answer
     * has arrived and been bound; clicking before that would act on an empty screen.
     */
    private ServiceInfoActivity open(String productCode) throws Exception {
        Intent intent = new Intent(app, ServiceInfoActivity.class).putExtra("ProductCode_Key", productCode);
        ServiceInfoActivity a = Robolectric.buildActivity(ServiceInfoActivity.class, intent).setup().get();
        SdkTestEnv.await("detail", () -> ((TextView) a.findViewById(R.id.serviceInfoAct_mainName)).getText().length() > 0);
        return a;
    }

    /**
     * Moves the emulated clock forward one second before each click, so no two clicks in a test
     * happen at the same clock time.
     */
    private static void click(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
    }

    /**
     * Only the latest dialog is checked, so a dialog of another type shown afterwards hides an
     * earlier match. The method returns once the latest dialog has the given type and is showing.
     */
    private static Dialog awaitDialog(Class<?> type) throws InterruptedException {
        SdkTestEnv.await(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the hint's right (OK) button. */
    private static void confirm() throws InterruptedException {
        // Waits for a showing HintDialog before clicking, so this also proves the hint appeared.
        click(awaitDialog(HintDialog.class).findViewById(R.id.dialog_hint_rightBtn));
    }

    /**
     * Takes intents off the started-activity queue until one targets the requested class, and
     * discards the others. Skipped intents are consumed: if the queue holds an ImageActivity
     * intent and then a GameStreamActivity intent, awaiting GameStreamActivity drops the first,
     * and a later search for it finds nothing. The one-slot array carries the result out of the
     * lambda, since a lambda can only capture effectively final locals.
     */
    private static Intent awaitStarted(Activity a, Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        SdkTestEnv.await(screen.getSimpleName(), () -> {
            Intent next = shadowOf(a).getNextStartedActivity();
            while (next != null && !screen.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(a).getNextStartedActivity();
            }
            found[0] = next;
            return next != null;
        });
        return found[0];
    }

    private static GStreamApp awaitStream(Activity a) throws InterruptedException {
        // The stream screen's intent carries the connection details as a parcelable under
        // GSIntent.KEY_GSTREAM_KEY.
        return awaitStarted(a, GameStreamActivity.class).getParcelableExtra(GSIntent.KEY_GSTREAM_KEY);
    }

    @Test
    public void detailShowsPicturesFunctionsAndFreePlay() throws Exception {
        member("tester");
        ServiceInfoActivity a = open("P100");
        assertEquals("Cloud PC Standard", ((TextView) a.findViewById(R.id.serviceInfoAct_mainName)).getText().toString());
        RecyclerView pictures = a.findViewById(R.id.serviceInfoAct_RecyclerView);
        // P100 has two pictures in the gallery and two rows in the function list.
        assertEquals(2, pictures.getAdapter().getItemCount());
        assertEquals(2, ((ListView) a.findViewById(R.id.serviceInfoAct_listview)).getAdapter().getCount());
        // the store's free-trial product is offered from another product's page
        SdkTestEnv.await("free play", () -> a.findViewById(R.id.serviceInfoAct_freePlay).getVisibility() == View.VISIBLE);
        click(a.findViewById(R.id.serviceInfoAct_freePlay));
        // The free-play button opens another detail screen, for P800, rather than streaming.
        assertEquals("P800", awaitStarted(a, ServiceInfoActivity.class).getStringExtra("ProductCode_Key"));

        // The RecyclerView has no child views until it gets a measure and layout pass, so
        // getChildAt(0) would be null without these two calls.
        pictures.measure(0, 0);
        pictures.layout(0, 0, 1000, 400);
        click(pictures.getChildAt(0).findViewById(R.id.gameInfoAct_item_img));
        // Tapping one picture hands the image viewer all of the product's picture URLs, two for
        // P100.
        assertEquals(2, awaitStarted(a, ImageActivity.class).getStringArrayListExtra("image_urls").size());
    }

    @Test
    public void visitorIsAskedToLogIn() throws Exception {
        // With no member() call, connect stops at the login hint.
        ServiceInfoActivity a = open("P100");
        click(a.findViewById(R.id.serviceInfoAct_connect));
        HintDialog hint = (HintDialog) awaitDialog(HintDialog.class);
        assertEquals(app.getString(R.string.dl_no_login), hint.getHint());
        // Counts recorded requests whose path contains connect_service; zero proves the hint was
        // shown before anything was sent.
        assertEquals(0, CloudStore.REQUESTS.stream().filter(r -> r.getPath().contains("connect_service")).count());
    }

    @Test
    public void oneMealGoesStraightToTheStreamScreen() throws Exception {
        member("tester");
        // P100 has a single meal, so connect skips the chooser and starts streaming directly.
        ServiceInfoActivity a = open("P100");
        click(a.findViewById(R.id.serviceInfoAct_connect));
        GStreamApp stream = awaitStream(a);
        assertEquals("127.0.0.1", stream.getHost());
        assertEquals("flow-key", stream.getSessionKey());
        // The control port is compared with the "centport" value from the store's stream answer.
        assertEquals(CloudStore.stream().get("centport").getAsInt(), stream.getControlPort());
        assertEquals("100-1", stream.getCid());
    }

    @Test
    public void severalMealsAreOfferedToChooseFrom() throws Exception {
        member("tester");
        // P101 has several meals, so connect shows the chooser and starts no screen.
        ServiceInfoActivity a = open("P101");
        click(a.findViewById(R.id.serviceInfoAct_connect));
        awaitDialog(MealChooseDialog.class);
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void fullServiceQueuesAndTheQueueScreenShowsPositionAndRecommendations() throws Exception {
        member("tester");
        ServiceInfoActivity a = open("P102");
        click(a.findViewById(R.id.serviceInfoAct_connect));
        // Confirms the hint that appears before queueing; the queue screen starts only after this.
        confirm();
        Intent wait = awaitStarted(a, WaitActivity.class);
        assertEquals("1", wait.getStringExtra("UserNum"));
        // The store itself records tester as first in the queue, matching the "UserNum" extra.
        assertEquals(1, CloudStore.queuePosition("tester"));

        // Builds the queue screen from the very intent the detail screen started, so it sees the
        // same extras.
        WaitActivity w = Robolectric.buildActivity(WaitActivity.class, wait).setup().get();
        assertTrue(((TextView) w.findViewById(R.id.gameWaitAct_waitHint_userNum)).getText().toString().startsWith("1 "));
        assertEquals("Cloud PC Busy", ((TextView) w.findViewById(R.id.gameWaitAct_waitHint_ProductName)).getText().toString());
        // The recommended block becomes visible only after its answer arrives, so the list is
        // checked after this wait.
        SdkTestEnv.await("recommended", () -> w.findViewById(R.id.gameWaitAct_recommendservice_layout).getVisibility() == View.VISIBLE);
        assertTrue(((RecyclerView) w.findViewById(R.id.gameWaitAct_RecyclerView)).getAdapter().getItemCount() > 1);
        click(w.findViewById(R.id.gameWaitAct_chooseOther));
        // Choose-other opens the service list for SHOPSERVICE1; the charge button then opens a web
        // page.
        assertEquals("SHOPSERVICE1", awaitStarted(w, ServiceListActivity.class).getStringExtra("ServiceCode_Key"));
        click(w.findViewById(R.id.gameWaitAct_btn_charge));
        assertNotNull(awaitStarted(w, WebViewActivity.class));

        // connecting again while queued shows the queue screen again
        click(a.findViewById(R.id.serviceInfoAct_connect));
        assertEquals("1", awaitStarted(a, WaitActivity.class).getStringExtra("UserNum"));
    }

    @Test
    public void tooLowABalanceLeadsToRecharge() throws Exception {
        member("tester");
        // P103 needs a larger balance than tester has; confirming the hint opens the recharge page
        // in the web view with a fixed URL.
        ServiceInfoActivity a = open("P103");
        click(a.findViewById(R.id.serviceInfoAct_connect));
        confirm();
        assertEquals("http://portal.example/alipay.php?mod=addmoney", awaitStarted(a, WebViewActivity.class).getStringExtra("webViewAct_url"));
    }

    @Test
    public void lineChoiceTestsTheLinesSwitchesToTheBestAndConnects() throws Exception {
        // Starts a local stream host that uses the same session key as the one-meal test; tearDown
        // closes it.
        host = new StreamHost("flow-key", 47990, 47998, 48000, 47999);
        member("tester");
        ServiceInfoActivity a = open("P104");
        click(a.findViewById(R.id.serviceInfoAct_connect));
        GStreamApp stream = awaitStream(a);
        // East-2 does not answer, so East-1 is chosen
        assertEquals("1", CloudStore.line("tester"));
        assertEquals("104-1", stream.getCid());
    }

    @Test
    public void presaleServiceIsRefusedToAccountsWithoutAccess() throws Exception {
        // member2 must be in the stub service's account table for member() to work.
        member("member2");
        ServiceInfoActivity a = open("P110");
        click(a.findViewById(R.id.serviceInfoAct_connect));
        assertEquals("This service is for buyers of access only", ((HintDialog) awaitDialog(HintDialog.class)).getHint());
        // Zero requests with a path ending in connect_service: the refusal comes before any
        // connect call.
        assertEquals(0, CloudStore.REQUESTS.stream().filter(r -> r.getPath().endsWith("connect_service")).count());
    }

    @Test
    public void payByUseConnectsAfterTheUserAgrees() throws Exception {
        member("tester");
        ServiceInfoActivity a = open("P107");
        click(a.findViewById(R.id.serviceInfoAct_connect));
        // P107 is paid by use: the agreement hint has to be confirmed, and then an anliang_confirm
        // request is sent before streaming.
        confirm();
        assertEquals("107-1", awaitStream(a).getCid());
        assertTrue(CloudStore.REQUESTS.stream().anyMatch(r -> r.getPath().endsWith("anliang_confirm")));
    }

    /** Under Robolectric the counting hints' minute passes at once, so these take their timeout branches. */
    @Test
    public void countingHintsThatTimeOutEitherSaySoOrConnectWithoutTheOffer() throws Exception {
        member("tester");
        ServiceInfoActivity confirm = open("P105");
        click(confirm.findViewById(R.id.serviceInfoAct_connect));
        // The P105 branch shows a one-button dialog with the timeout text and starts nothing.
        TextView said = awaitDialog(OneBtnDialog.class).findViewById(R.id.dialog_onebtn_content);
        assertEquals(app.getString(R.string.dl_wait_user_notClick_timeout), said.getText().toString());
        assertEquals(null, shadowOf(confirm).getNextStartedActivity());
        // The first screen is finished before P109 is opened, so the rest of the test deals only
        // with the second screen.
        confirm.finish();

        ServiceInfoActivity countdown = open("P109");
        click(countdown.findViewById(R.id.serviceInfoAct_connect));
        assertEquals("109-1", awaitStream(countdown).getCid());
        // clone() is needed because readUtf8 consumes the recorded body buffer; reading a copy
        // leaves each request's body intact for other checks.
        assertTrue(CloudStore.REQUESTS.stream().anyMatch(r -> r.getBody().clone().readUtf8().contains("time_slot_in=false")));
    }
}
