/*
 * Checks CloudpcSdkProvider's start-up against the cloud-service stub. It covers init saving
 * partner settings and line-test defaults, init rejecting an empty app key, and a guarded call
 * made while offline. It also covers onCreate logging a saved member in again, or dropping to
 * visitor with a dialog when the saved password is stale. tearDown calls onDestroy for the same
 * activity before resetting the environment.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.lornelia.base.components.AppInfo;
import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.SdkTestEnv;
import com.lornelia.cloudpcsdk.cloudpc.utils.CloudPcCache;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.OneBtnDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.CloudService;

/** The SDK's start-up (init, the member's login again on start) and a guarded call without network. */
@RunWith(RobolectricTestRunner.class)
public class SdkProviderAccountTest {
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = SdkTestEnv.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        CloudpcSdkProvider.onDestroy(activity);
        SdkTestEnv.tearDown();
    }

    @Test
    public void initSavesPartnerDataAndLineTestDefaults() {
        // The cache is cleared first, so a non-null delay threshold afterwards must come from
        // init, not from an earlier test.
        CloudPcCache.clearCache();
        // The last argument true is what hasAccountSystem reports afterwards, and the third is
        // read back as the second channel id.
        CloudpcSdkProvider.init(activity, "key9", "partner9", "c9", true);
        assertEquals("c9", SdkPartnerStore.getChannelId2(activity));
        assertTrue(SdkPartnerStore.hasAccountSystem(activity));
        assertNotNull(CloudPcCache.getDelayThreshold());
        assertNotNull(AppInfo.getContext());
    }

    /**
     * With an empty app key init throws NullPointerException, and only that exception type passes.
     */
    @Test(expected = NullPointerException.class)
    public void initNeedsAnAppKey() {
        CloudpcSdkProvider.init(activity, "", "partner9", "c9", false);
    }

    @Test
    public void guardedCallWithoutNetworkEndsInAToast() {
        // -1 leaves the device without a network here, which the no-net toast below confirms.
        SdkTestEnv.network(app, -1);
        CloudpcSdkProvider.toLoginPage(activity);
        assertEquals(app.getString(R.string.dl_no_net), ShadowToast.getTextOfLatestToast());
        // The network check stops the call before any request is sent, so the stub records none.
        assertTrue(CloudService.REQUESTS.isEmpty());
    }

    @Test
    public void startLogsTheSavedMemberInAgain() throws Exception {
        UserSettings.setUserType("member");
        SPUtils.put(app, "UserPhoneNum", "tester");
        // The saved password goes through CloudService.scramble, the stub's form for a stored
        // password.
        SPUtils.put(app, "UserPsw", CloudService.scramble("secret1"));
        CloudpcSdkProvider.onCreate(activity);
        // Two waits: first the user-detail request, then a non-empty token, which is saved only
        // after the login answer arrives.
        SdkTestEnv.await("login", () -> CloudService.REQUESTS.stream().anyMatch(r -> r.getPath().endsWith("userdetail.php")));
        SdkTestEnv.await("token", () -> SPUtils.get(app, "UserToken", "").toString().length() > 0);
        assertEquals("member", UserSettings.getUserType());
        // No dialog means no expired-login notice was shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void startWithAStalePasswordReportsTheExpiredLogin() throws Exception {
        UserSettings.setUserType("member");
        SPUtils.put(app, "UserPhoneNum", "tester");
        // "old" does not match the stub's password for this account, so logging in again fails.
        SPUtils.put(app, "UserPsw", CloudService.scramble("old"));
        CloudpcSdkProvider.onCreate(activity);
        SdkTestEnv.await("expired", () -> ShadowDialog.getLatestDialog() instanceof OneBtnDialog);
        assertEquals("visitor", UserSettings.getUserType());
    }
}
