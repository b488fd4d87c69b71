/*
 * Runs SdkLoginHelper's partner-account calls directly against the cloud-service stub. Each call
 * reports through keep, which stores success, message and user detail in a shared three-slot
 * array. Tests poll until the first slot is set and reset it to null before a further call. The
 * checks cover the saved account and user type after login, register and logout, the detail
 * fetched from the server, and the unique check for known and unknown partner names.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.lornelia.cloudpcsdk.cloudpc.SdkTestEnv;
import com.lornelia.cloudpcsdk.cloudpc.bean.PartnerUserInfo;
import com.lornelia.cloudpcsdk.cloudpc.bean.UserDetail;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.CloudService;

/** Partner login / register / detail / logout as the guarded SDK calls would run them (tried from behind the licence check). */
@RunWith(RobolectricTestRunner.class)
public class SdkLoginHelperTest {
    private Application app;
    private Activity activity;
    /**
     * [0] Boolean success, null while a call is pending; [1] message; [2] UserDetail or null.
     */
    private final Object[] result = new Object[3];

    @Before
    public void setUp() throws Exception {
        app = SdkTestEnv.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Resets the shared environment so user type and saved preferences from one test do not
        // reach the next.
        SdkTestEnv.tearDown();
    }

    private void keep(boolean success, String msg, UserDetail data) {
        result[0] = success;
        result[1] = msg;
        result[2] = data;
    }

    private static PartnerUserInfo partner(String name) {
        PartnerUserInfo info = new PartnerUserInfo();
        info.setUserName(name);
        // The nickname is derived from the name, so "p_new" gives "Nick p_new", which the login
        // test later finds on the stub account.
        info.setNickName("Nick " + name);
        return info;
    }

    @Test
    public void partnerLoginRegistersOnceThenLogsInTheSameAccount() throws Exception {
        // For a name the stub has not seen, an account named "pu_" plus the partner name
        // (pu_p_new) is made. That account name is saved as the phone number, and the partner name
        // is saved under its own key.
        new SdkLoginHelper(activity).loginPartnerUser(partner("p_new"), false, this::keep);
        SdkTestEnv.await("login", () -> result[0] != null);
        assertEquals(true, result[0]);
        assertTrue(CloudpcSdkProvider.isPocketPartnerLogin);
        assertEquals("member", UserSettings.getUserType());
        assertEquals("pu_p_new", SPUtils.get(app, "UserPhoneNum", ""));
        assertEquals("p_new", SPUtils.get(app, "SDK_PartnerUserName", ""));
        assertEquals("Nick p_new", CloudService.ACCOUNTS.get("pu_p_new").get("nickname"));

        // the same partner user again logs in with the saved account, no second one is made
        result[0] = null;
        // Counted before the second login, so equal counts afterwards show the stub gained no
        // account.
        int accounts = CloudService.ACCOUNTS.size();
        new SdkLoginHelper(activity).loginPartnerUser(partner("p_new"), false, this::keep);
        SdkTestEnv.await("login again", () -> result[0] != null);
        assertEquals(true, result[0]);
        assertEquals(accounts, CloudService.ACCOUNTS.size());
    }

    @Test
    public void partnerRegisterLogsInTheBoundAccount() throws Exception {
        // The stub already binds p_bound to the account member2, so registering logs that account
        // in.
        new SdkLoginHelper(activity).registerPartnerUser(partner("p_bound"), false, this::keep);
        SdkTestEnv.await("register", () -> result[0] != null);
        assertEquals(true, result[0]);
        assertEquals("member2", SPUtils.get(app, "UserPhoneNum", ""));
    }

    @Test
    public void partnerDetailComesFromTheServer() throws Exception {
        // The detail call reads the partner name and phone number from preferences, so both are
        // stored before it. The two boolean arguments are passed as given.
        SPUtils.put(app, "SDK_PartnerUserName", "p_two");
        SPUtils.put(app, "UserPhoneNum", "member3");
        new SdkLoginHelper(activity).getPartnerDetailInfo(false, true, this::keep);
        SdkTestEnv.await("detail", () -> result[0] != null);
        assertEquals(true, result[0]);
        // The VIP level from the server's answer is written into UserSettings.
        assertEquals("2", UserSettings.getVip());
        // the used time comes from the server's record of the account's sessions
        assertEquals("95", ((UserDetail) result[2]).getAllUsedTime());
    }

    @Test
    public void unknownPartnerHasNoDetail() throws Exception {
        // No phone number is stored, and the name is unknown to the stub, so the callback reports
        // false.
        SPUtils.put(app, "SDK_PartnerUserName", "nobody");
        new SdkLoginHelper(activity).getPartnerDetailInfo(false, false, this::keep);
        SdkTestEnv.await("detail", () -> result[0] != null);
        assertEquals(false, result[0]);
    }

    @Test
    public void partnerAccountCheck() throws Exception {
        new SdkLoginHelper(activity).checkPartnerUnique(activity, partner("p_bound"), false, this::keep);
        SdkTestEnv.await("known", () -> result[0] != null);
        assertEquals(true, result[0]);
        // For a known partner the detail's account field is the partner name itself.
        assertEquals("p_bound", ((UserDetail) result[2]).getAcount());
        result[0] = null;
        new SdkLoginHelper(activity).checkPartnerUnique(activity, partner("nobody"), false, this::keep);
        SdkTestEnv.await("unknown", () -> result[0] != null);
        assertEquals(false, result[0]);
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        new SdkLoginHelper(activity).loginPartnerUser(partner("p_bound"), false, this::keep);
        SdkTestEnv.await("login", () -> result[0] != null);
        result[0] = null;
        new SdkLoginHelper(activity).logout(false, this::keep);
        SdkTestEnv.await("logout", () -> result[0] != null);
        assertEquals(true, result[0]);
        assertEquals("visitor", UserSettings.getUserType());
        // Logout drops the user to visitor and clears the saved token to an empty string.
        assertEquals("", SPUtils.get(app, "UserToken", ""));

        // a second logout has no session left at the server
        result[0] = null;
        // The phone number is set to member2, the account p_bound logged in, so the second logout
        // names that same account.
        SPUtils.put(app, "UserPhoneNum", "member2");
        new SdkLoginHelper(activity).logout(false, this::keep);
        SdkTestEnv.await("logout again", () -> result[0] != null);
        // The cast unboxes the stored Object to a boolean for assertFalse.
        assertFalse((Boolean) result[0]);
    }
}
