/*
 * Checks MainActivity and the application class under Robolectric. It covers the three tabs and
 * their titles, and the header switching from title to user details once a saved user is announced
 * by broadcast. It also covers the two-press back exit and the reactions to broadcasts from the
 * cloud PC SDK and the game stream screen. setUp calls AppTestSupport.server() before every test,
 * as the other tests here do before starting screens.
 */
package com.velberio.internetbar.activity;

import static com.velberio.internetbar.AppTestSupport.await;
import static com.velberio.internetbar.AppTestSupport.awaitLicenceRefusal;
import static com.velberio.internetbar.AppTestSupport.saveUser;
import static com.velberio.internetbar.AppTestSupport.text;
import static com.velberio.internetbar.AppTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.CloudpcSdkProvider;
import com.lornelia.gamestream.core.config.GSIntent;
import com.velberio.internetbar.AppTestSupport;
import com.velberio.internetbar.R;
import com.velberio.internetbar.app.InternetBarApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the start (Application, tabs, header by login state, double back). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void startsWithTabsAndTitleWhenLoggedOut() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof InternetBarApplication);
        MainActivity activity = AppTestSupport.startMain();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        ViewGroup navigation = activity.findViewById(R.id.navigation);
        // Adapter pages and navigation children must both number three, one per tab.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, navigation.getChildCount());
        assertEquals("Internet Bar", text(activity, R.id.title));
        assertEquals(View.GONE, activity.findViewById(R.id.logined_layout).getVisibility());

        // Clicking the second navigation child must move the pager to page 1, mark that child as
        // selected and retitle the header.
        navigation.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(navigation.getChildAt(1).isSelected());
        assertEquals("Games", text(activity, R.id.title));
    }

    @Test
    public void headerShowsSavedUserAndFollowsLoginBroadcast() throws Exception {
        MainActivity activity = AppTestSupport.startMain();
        // The user is saved only after the activity is up, so the header can learn of it only from
        // the broadcast sent next.
        saveUser("{\"displayName\":\"Ann\",\"yundou\":\"12\",\"passport\":\"p1\"}");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.velberio.internetbar.broadcast.UpdateLoginReceiver"));
        await(() -> activity.findViewById(R.id.logined_layout).getVisibility() == View.VISIBLE);
        assertEquals("Ann", text(activity, R.id.name));
        assertEquals("Balance: 12", text(activity, R.id.yundou));
        assertEquals(View.GONE, activity.findViewById(R.id.title).getVisibility());
    }

    @Test
    public void secondBackWithinThreeSecondsExits() throws Exception {
        MainActivity activity = AppTestSupport.startMain();
        // The first press only warns and leaves the activity running. The second press comes at
        // once, inside the three-second window named by the test, and finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Press back again to exit", toast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sdkLoginRequestOpensLoginScreen() {
        // This is sent to the application rather than to an activity, so the receiver starts
        // LoginActivity from a non-activity context. That is why the NEW_TASK flag is checked
        // below.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CloudpcSdkProvider.Action_Login));
        // Runs the queued broadcast delivery on the main looper before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void streamScreenRequestsForRechargeAndCustomerServiceGoThroughTheSdk() throws Exception {
        MainActivity activity = AppTestSupport.startMain();
        // Both stream-screen actions must end at the licence refusal, and each refusal is awaited
        // before the next broadcast is sent.
        for (String action : new String[]{GSIntent.KEY_RECHARGE_BROADCAST_ACTION, GSIntent.KEY_CONTACT_CUSTOMER_SERVICE}) {
            activity.sendBroadcast(new Intent(action));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            awaitLicenceRefusal();
        }
    }
}
