/*
 * Builds one settings screen per test under Robolectric, clicks list rows or their check boxes,
 * and checks what follows: a started activity, a shown dialog, a stored preference or the stub
 * service's account state. Rows are created by measuring and laying out the list at a fixed size.
 * Row clicks go through performItemClick with the clock moved forward a second. setUp starts every
 * test with automatic line selection off and the root flag false.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lornelia.base.db.SPController;
import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.SdkTestEnv;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.HintDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.OneBtnDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.CloudService;
import stubserver.CloudStore;

/** The SDK's settings screens: the menu, auto line selection, root mode, hang-up time. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Application returned by SdkTestEnv.setUp; used for preferences and string resources.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = SdkTestEnv.setUp();
        CloudStore.start();
        UserSettings.setAutoSelectIdc(false);
        // The root flag is forced to false, so the false-then-true checks in the root test measure
        // only the confirm step.
        SPController.getInstance().setBooleanValue("key_whether_the_device_is_root", false);
    }

    /**
     * Sets only the user type and name; unlike the detail-screen tests, no vip grade is copied.
     */
    private void member() {
        UserSettings.setUserType("member");
        SPUtils.put(app, "UserPhoneNum", "tester");
    }

    /**
     * An exact 1000 by 3000 measure gives the list room to create a child for every row. The child
     * index equals the adapter position because a freshly laid out list starts at position 0.
     */
    private static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.getChildAt(position);
    }

    private static void clickItem(ListView list, int position) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The position is passed as both the position and the row id.
        list.performItemClick(row(list, position), position, position);
    }

    /**
     * Waits for a showing HintDialog and clicks its right button without moving the clock.
     */
    private static void confirm() throws InterruptedException {
        SdkTestEnv.await("hint", () -> ShadowDialog.getLatestDialog() instanceof HintDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hint_rightBtn).performClick();
    }

    @Test
    public void menuOpensNetworkSettingsForMembersAndAsksVisitorsToLogIn() throws Exception {
        member();
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = a.findViewById(R.id.settingAct_ListView);
        // The menu has six rows; row 3 opens the network settings.
        assertEquals(6, list.getAdapter().getCount());
        clickItem(list, 3);
        assertEquals(TestNetSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The user type is switched while the same screen stays open, so the next click shows the
        // login check is made when the row is clicked.
        UserSettings.setUserType("visitor");
        clickItem(list, 0);
        // No wait is needed here: the login hint is shown within the click itself.
        assertEquals(app.getString(R.string.dl_no_login), ((HintDialog) ShadowDialog.getLatestDialog()).getHint());
        // the visitor's own page is listed and is not behind the login, only behind the licence check
        assertEquals("Online support", ((TextView) row(list, 5).findViewById(R.id.mineFrag_item_content)).getText().toString());
        clickItem(list, 5);
        SdkTestEnv.await("licence refusal", () -> ShadowDialog.getLatestDialog() instanceof OneBtnDialog);
    }

    @Test
    public void onlineSupportOpensTheSupportPageForMembersToo() throws Exception {
        member();
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = a.findViewById(R.id.settingAct_ListView);
        assertEquals("Online support", ((TextView) row(list, 5).findViewById(R.id.mineFrag_item_content)).getText().toString());
        clickItem(list, 5);
        // the page opens behind the licence check, which the stand-in refuses: its refusal shows the page was asked for
        SdkTestEnv.await("licence refusal", () -> ShadowDialog.getLatestDialog() instanceof OneBtnDialog);
        // The refusal dialog carries the licence message.
        assertEquals("This application is not licensed",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_onebtn_content)).getText().toString());
        // Nothing is started because the licence check refused.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void networkSettingsOpenTheLineListBehindTheLicenceCheckAndTheHangUpTime() throws Exception {
        member();
        TestNetSettingActivity a = Robolectric.buildActivity(TestNetSettingActivity.class).setup().get();
        ListView list = a.findViewById(R.id.settingAct_listView);
        // Three rows: row 1 opens the line list behind the licence check, and row 2 opens the
        // hang-up time screen.
        assertEquals(3, list.getAdapter().getCount());
        clickItem(list, 1);
        SdkTestEnv.await("licence refusal", () -> ShadowDialog.getLatestDialog() instanceof OneBtnDialog);
        clickItem(list, 2);
        // The hang-up screen is checked by its class name as a string.
        assertEquals("com.lornelia.gamestream.core.ui.selecthunguptime.SelectHungUpTimeActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoLineSelectionIsSwitchedOnAtTheServiceAfterConfirming() throws Exception {
        member();
        NewSettingActivity a = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        ListView list = a.findViewById(R.id.settingAct_listView);
        assertEquals("Auto line selection", ((TextView) row(list, 0).findViewById(R.id.settingAct_item_name)).getText().toString());
        // Ticking the check box only asks; the setting changes after confirm().
        row(list, 0).findViewById(R.id.settingAct_item_checkBox).performClick();
        confirm();
        SdkTestEnv.await("saved", () -> UserSettings.isAutoSelectIdc());
        // Confirming switches the mode at the service: tester's account gets speed_mode "2", and a
        // "Saved" toast follows.
        assertEquals("2", CloudService.ACCOUNTS.get("tester").get("speed_mode"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // with auto selection on, the line list does not open
        clickItem(list, 1);
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void rootModeNeedsConfirmingAndHangUpTimeOpensTheStreamingPartsScreen() throws Exception {
        member();
        NewSettingActivity a = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        ListView list = a.findViewById(R.id.settingAct_listView);
        // Ticking root mode changes nothing until the hint is confirmed: the flag is still false
        // before confirm() and true after it.
        row(list, 3).findViewById(R.id.settingAct_item_checkBox).performClick();
        assertFalse(SPController.getInstance().getBooleanValue("key_whether_the_device_is_root", false));
        confirm();
        assertTrue(SPController.getInstance().getBooleanValue("key_whether_the_device_is_root", false));

        clickItem(list, 2);
        assertEquals("com.lornelia.gamestream.core.ui.selecthunguptime.SelectHungUpTimeActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // With automatic selection left off here, row 1 opens the line list directly, unlike in
        // the auto-selection test.
        clickItem(list, 1);
        assertEquals(TestServerListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
