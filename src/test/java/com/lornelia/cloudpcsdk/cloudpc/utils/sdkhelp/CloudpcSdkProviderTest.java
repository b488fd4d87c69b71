/*
 * Drives the public static entry points of CloudpcSdkProvider against local stub servers, with the
 * user already stored as a member. connectServer, called with only the application, must reach the
 * stream screen. Each guarded page or query call is run in turn and must stop at the licence
 * refusal dialog after a request to the open-service host. exitSdk must finish the SDK screens
 * that are open.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.SdkTestEnv;
import com.lornelia.cloudpcsdk.cloudpc.activity.NewSettingActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.SettingActivity;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.OneBtnDialog;
import com.lornelia.gamestream.core.config.GSIntent;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.CloudService;
import stubserver.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class CloudpcSdkProviderTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = SdkTestEnv.setUp();
        // The store stub is started before any SDK call so the connect flow has a server to reach.
        CloudStore.start();
        // Automatic selection is switched off, and the user is marked a member with a saved phone
        // number, so every call here takes the member path.
        UserSettings.setAutoSelectIdc(false);
        UserSettings.setUserType("member");
        SPUtils.put(app, "UserPhoneNum", "tester");
    }

    @Test
    public void connectServerRunsTheConnectFlowWithoutAScreen() throws Exception {
        // The product code and the comma-separated second argument are passed as given. The flow
        // runs in the background, so the test waits for the started screen.
        CloudpcSdkProvider.connectServer(app, "P100", "301,302");
        Intent[] started = new Intent[1];
        // The intent is stored in a one-element array because the lambda cannot assign a local.
        // Each poll consumes the next started intent.
        SdkTestEnv.await("stream screen", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(GameStreamActivity.class.getName(), started[0].getComponent().getClassName());
        // The flow starts the screen from the application context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for an activity started from a non-activity context.
        assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        GStreamApp stream = started[0].getParcelableExtra(GSIntent.KEY_GSTREAM_KEY);
        // The stream description travels as a parcelable extra; its cid is the one the stub
        // answered with.
        assertEquals("100-1", stream.getCid());
    }

    @Test
    public void eachGuardedCallEndsAtTheLicenceRefusal() throws Exception {
        // A real SettingActivity is the host so dialogs can attach to it and any started activity
        // is recorded on its shadow.
        Activity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // LinkedHashMap keeps insertion order, and each key goes into the assertion messages to
        // tell which call failed.
        Map<String, Runnable> calls = new LinkedHashMap<>();
        calls.put("toNewSettingPage", () -> CloudpcSdkProvider.toNewSettingPage(host));
        calls.put("toServiceInfoPage", () -> CloudpcSdkProvider.toServiceInfoPage(host, "P100"));
        calls.put("toServiceListPage", () -> CloudpcSdkProvider.toServiceListPage(host, "SHOPSERVICE1", false));
        calls.put("toTestNetDelayPage", () -> CloudpcSdkProvider.toTestNetDelayPage(host));
        calls.put("toUrlPage", () -> CloudpcSdkProvider.toUrlPage(host, "t", "http://portal.example/a.html", false));
        calls.put("toChargePage", () -> CloudpcSdkProvider.toChargePage(host));
        calls.put("toPreSellPage", () -> CloudpcSdkProvider.toPreSellPage(host));
        calls.put("toTradeRecodePage", () -> CloudpcSdkProvider.toTradeRecodePage(host));
        calls.put("toUserPointsPage", () -> CloudpcSdkProvider.toUserPointsPage(host));
        calls.put("toRegisterPage", () -> CloudpcSdkProvider.toRegisterPage(host));
        calls.put("toLoginPage", () -> CloudpcSdkProvider.toLoginPage(host));
        calls.put("bindPhoneNumber", () -> CloudpcSdkProvider.bindPhoneNumber(host));
        // The listener throws if it is ever called, so a status reported past the refusal fails
        // the test.
        calls.put("getConnectStatus", () -> CloudpcSdkProvider.getConnectStatus(host, "P100", (status, msg) -> {
            throw new AssertionError("answered past the check");
        }));
        for (Map.Entry<String, Runnable> call : calls.entrySet()) {
            // The request count is taken before each call, so the wait needs a request made by
            // this call, not one left from the previous call.
            int asked = CloudService.REQUESTS.size();
            call.getValue().run();
            SdkTestEnv.await(call.getKey() + " refused", () -> CloudService.REQUESTS.size() > asked
                    && ShadowDialog.getLatestDialog() instanceof OneBtnDialog && ShadowDialog.getLatestDialog().isShowing());
            TextView hint = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_onebtn_content);
            assertEquals(call.getKey(), "This application is not licensed", hint.getText().toString());
            // The regex strips a trailing port, so a Host of open.service.example:8080 compares as
            // open.service.example.
            assertEquals(call.getKey(), "open.service.example",
                    CloudService.REQUESTS.get(CloudService.REQUESTS.size() - 1).getHeader("Host").replaceAll(":\\d+$", ""));
            // The refusal must come before any screen is opened.
            assertNull(call.getKey(), shadowOf(host).getNextStartedActivity());
            // Dismissed so the next pass cannot be satisfied by this dialog still showing once the
            // request count grows.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void exitSdkClosesTheSdkScreens() {
        // exitSdk takes no activity, so the test only checks that each of the two screens set up
        // here is finishing afterwards.
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        ActivityController<NewSettingActivity> newSetting = Robolectric.buildActivity(NewSettingActivity.class).setup();
        CloudpcSdkProvider.exitSdk();
        assertTrue(setting.get().isFinishing());
        assertTrue(newSetting.get().isFinishing());
    }
}
