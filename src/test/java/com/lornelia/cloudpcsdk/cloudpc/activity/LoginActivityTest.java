/*
 * Drives the login screen: wrong and right passwords, with and without visitor mode, and a login
 * with no network. Each test starts logged out as a visitor with Wi-Fi up, from SdkTestEnv.setUp;
 * open passes AllowVisitorMode, which decides whether a finished login starts HomeActivity or only
 * closes. UserSettings, SPUtils and CloudService.REQUESTS show what the login kept and sent.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.SdkTestEnv;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.CloudService;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = SdkTestEnv.setUp();
    }

    @After
    public void tearDown() {
        SdkTestEnv.tearDown();
    }

    private LoginActivity open(boolean allowVisitor) {
        Intent intent = new Intent(app, LoginActivity.class).putExtra("AllowVisitorMode", allowVisitor);
        // setup runs the activity to resumed, so its views can be typed into and clicked at once.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void login(LoginActivity activity, String name, String psw) {
        ((EditText) activity.findViewById(R.id.loginAct_userName)).setText(name);
        ((EditText) activity.findViewById(R.id.loginAct_userPsw)).setText(psw);
        // The click is not awaited; callers poll for the server's answer.
        activity.findViewById(R.id.loginAct_loginBtn).performClick();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity activity = open(true);
        login(activity, "tester", "wrong");
        // The refusal comes back as a toast, and the user stays the visitor setUp made them.
        SdkTestEnv.await("refusal", () -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("visitor", UserSettings.getUserType());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void rightPasswordLogsInAndOpensHome() throws Exception {
        LoginActivity activity = open(true);
        // Logs in by phone number; the stored UserPhoneNum is then tester, the account name, not
        // the number typed.
        login(activity, "13800000001", "secret1");
        SdkTestEnv.await("finished", activity::isFinishing);
        assertEquals("member", UserSettings.getUserType());
        assertEquals("tester", SPUtils.get(app, "UserPhoneNum", ""));
        // the password is kept in the form it is sent in, once scrambled
        assertEquals(CloudService.scramble("secret1"), SPUtils.get(app, "UserPsw", ""));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithoutVisitorModeOnlyCloses() throws Exception {
        LoginActivity activity = open(false);
        login(activity, "tester", "secret1");
        SdkTestEnv.await("finished", activity::isFinishing);
        assertEquals("member", UserSettings.getUserType());
        // With AllowVisitorMode false nothing is started after the login.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void visitorModeOpensHome() {
        LoginActivity activity = open(true);
        // Visitor mode needs no request, so the result is checked at once.
        activity.findViewById(R.id.loginAct_visitorLook).performClick();
        assertEquals("visitor", UserSettings.getUserType());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutWifiNothingIsSent() {
        SdkTestEnv.network(app, -1);
        LoginActivity activity = open(true);
        login(activity, "tester", "secret1");
        assertEquals(app.getString(R.string.dl_no_net), ShadowToast.getTextOfLatestToast());
        // No await: with no active network the login is refused before any request is made.
        assertTrue(CloudService.REQUESTS.isEmpty());
    }
}
