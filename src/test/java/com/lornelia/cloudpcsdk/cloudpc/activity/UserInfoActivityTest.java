/*
 * Logs in through LoginHelper against the stub service, then opens the user info screen and checks
 * its five rows: name, mail, masked phone, change phone and logout. setUp blocks twice: first
 * until the login callback reports 2, then until the rows are filled. Tests click rows by child
 * index through performItemClick and check the stub service's account table and request log.
 * tearDown resets the environment through SdkTestEnv.tearDown.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.SdkTestEnv;
import com.lornelia.cloudpcsdk.cloudpc.mode.LoginHelper;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.HintDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.CloudService;

/** The user info screen of a logged-in member: its rows, change phone and logout. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private Application app;
    /**
     * Kept so a test can drive the screen through pause, stop, restart and resume.
     */
    private ActivityController<UserInfoActivity> controller;
    private UserInfoActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        app = SdkTestEnv.setUp();
        // A one-slot array lets the callback lambda record the state, since a lambda cannot assign
        // a captured local.
        final int[] state = new int[1];
        // The password is passed in the form CloudService.scramble makes of it; setUp goes on only
        // after the callback reports 2.
        LoginHelper.login2(app, "tester", CloudService.scramble("secret1"), (s, msg, detail) -> state[0] = s);
        SdkTestEnv.await("login", () -> state[0] == 2);
        controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.userinfoAct_ListView);
        SdkTestEnv.await("user info", () -> {
            // populateItems makes the list create its child views from the adapter without a
            // layout pass. It is repeated on every poll so the rows reflect the latest data.
            shadowOf(list).populateItems();
            return list.getChildCount() == 5 && "tester".equals(value(0));
        });
    }

    @After
    public void tearDown() {
        SdkTestEnv.tearDown();
    }

    private String value(int row) {
        // Reads the value text of a row, which exists only after populateItems has run.
        return ((TextView) list.getChildAt(row).findViewById(R.id.userinfoAct_item_value)).getText().toString();
    }

    @Test
    public void showsTheAccountWithTheMiddleOfThePhoneHidden() {
        assertEquals("tester@mail.example", value(1));
        // The three middle-to-last groups are masked: the bound number "13800000001" shows its
        // first three and last three digits with five stars between, giving "138*****001".
        assertEquals("138*****001", value(2));
    }

    @Test
    public void changePhoneOpensTheBindScreenWithTheBoundNumber() {
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), started.getComponent().getClassName());
        // The extra key is the fully qualified class name plus ".PHONE_NUMBER_KEY", and it carries
        // the unmasked number.
        assertEquals("13800000001", started.getStringExtra("com.lornelia.cloudpcsdk.cloudpc.activity.BindPhoneActivity.PHONE_NUMBER_KEY"));
    }

    @Test
    public void afterChangingThePhoneTheScreenShowsTheNewNumberOnReturn() throws Exception {
        list.performItemClick(list.getChildAt(3), 3, 3);
        // Stopping the screen stands for leaving it for the bind screen, so the restart below has
        // to reload the data.
        controller.pause().stop();
        // the bind screen changed the number at the service
        CloudService.ACCOUNTS.get("tester").put("mobile", "13900000009");
        controller.restart().start().resume();
        SdkTestEnv.await("user info reloaded", () -> {
            shadowOf(list).populateItems();
            // The new number "13900000009" shows masked the same way, as "139*****009".
            return "139*****009".equals(value(2));
        });
    }

    @Test
    public void logoutAsksThenEndsTheSessionAndOpensLogin() throws Exception {
        list.performItemClick(list.getChildAt(4), 4, 4);
        // The logout hint is shown within the click itself.
        HintDialog hint = (HintDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dl_exit_hint), ((TextView) hint.findViewById(R.id.dialog_hint_content)).getText().toString());
        hint.findViewById(R.id.dialog_hint_rightBtn).performClick();
        SdkTestEnv.await("logged out", activity::isFinishing);
        assertEquals("visitor", UserSettings.getUserType());
        // Logging out clears the stored token to an empty string and sets the user type back to
        // visitor.
        assertEquals("", SPUtils.get(app, "UserToken", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The logout request is looked for in the stub service's own request log.
        assertTrue(CloudService.REQUESTS.stream().anyMatch(r -> r.getPath().endsWith("/user/login_out")));
    }

    @Test
    public void logoutWorksOnMobileDataToo() throws Exception {
        // Same logout with mobile data as the active network; the outcome is identical.
        SdkTestEnv.network(app, ConnectivityManager.TYPE_MOBILE);
        list.performItemClick(list.getChildAt(4), 4, 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hint_rightBtn).performClick();
        SdkTestEnv.await("logged out", activity::isFinishing);
        assertEquals("visitor", UserSettings.getUserType());
        assertEquals("", SPUtils.get(app, "UserToken", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
