/*
 * Checks the help-desk login that follows an SDK login against a local help-desk stub. Each test
 * asks for the login by phone number and polls until the help-desk user record has a non-zero id.
 * It then compares the id and token with what the stub holds. One test uses a number the stub
 * already knows; the other uses a number for which the stub must create a user keyed by an email
 * built from the number.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils;

import android.app.Application;
import android.os.Looper;

import com.lornelia.cloudpcsdk.kf5lib.system.b.HelpDeskInitializer;
import com.lornelia.cloudpcsdk.kf5lib.system.e.HelpDeskPreferences;
import com.lornelia.cloudpcsdk.kf5lib.system.e.HelpDeskUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.HelpDeskStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The help-desk login that follows an SDK login. */
@RunWith(RobolectricTestRunner.class)
public class CustomServiceLoginTest {
    /**
     * Started fresh for each test; unknownUserIsCreated reads the created user back from it.
     */
    private HelpDeskStub stub;

    @Before
    public void setUp() throws Exception {
        stub = HelpDeskStub.start();
        Application app = RuntimeEnvironment.getApplication();
        // Runs before any login call so the help-desk side is set up with the test application.
        HelpDeskInitializer.init(app);
    }

    /**
     * Zero id means no login yet. Each pass idles the main looper so callbacks posted there run,
     * then sleeps 20 ms so background threads can progress. The test fails after 15 s.
     */
    private static void awaitLogin() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (HelpDeskUser.getUserId() == 0) {
            if (System.currentTimeMillis() > end) {
                fail("no help-desk login");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void existingUserIsLoggedIn() throws Exception {
        CustomServiceLogin.loginCustomService("13800000001");
        awaitLogin();
        assertEquals(1, HelpDeskUser.getUserId());
        assertEquals("t-13800000001", HelpDeskUser.getUserToken());
        // The token is also saved in help-desk preferences under a key ending in the user id, here
        // 1.
        assertEquals("t-13800000001", HelpDeskPreferences.getString("kf5_ticket_1"));
    }

    @Test
    public void unknownUserIsCreated() throws Exception {
        CustomServiceLogin.loginCustomService("13900000077");
        awaitLogin();
        JSONObject user = stub.userByEmail("13900000077@support.example");
        assertNotNull(user);
        assertEquals(user.getInt("id"), HelpDeskUser.getUserId());
        assertEquals(user.getString("userToken"), HelpDeskUser.getUserToken());
    }
}
