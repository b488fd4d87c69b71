/*
 * Checks the Me page, reached by openMe as page 2 of MainActivity's pager, for a user saved before
 * the activity starts and for a guest. With a user, the fields show the saved JSON's values and
 * some rows open app screens. The SDK-backed rows and logout end at the licence refusal and keep
 * the user. With no user, the guarded rows lead to LoginActivity and logout only shows a toast.
 */
package com.velberio.internetbar.fragment;

import static com.velberio.internetbar.AppTestSupport.awaitLicenceRefusal;
import static com.velberio.internetbar.AppTestSupport.click;
import static com.velberio.internetbar.AppTestSupport.nextStarted;
import static com.velberio.internetbar.AppTestSupport.saveUser;
import static com.velberio.internetbar.AppTestSupport.text;
import static com.velberio.internetbar.AppTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;

import com.velberio.internetbar.AppTestSupport;
import com.velberio.internetbar.R;
import com.velberio.internetbar.activity.AboutActivity;
import com.velberio.internetbar.activity.BindPhoneActivity;
import com.velberio.internetbar.activity.CustomerActivity;
import com.velberio.internetbar.activity.LoginActivity;
import com.velberio.internetbar.activity.MainActivity;
import com.velberio.internetbar.manager.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the Me page's user fields and where its rows lead. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    /**
     * Starts MainActivity and switches to the third tab, which the tests read as the Me page.
     */
    static MainActivity openMe() throws Exception {
        MainActivity activity = AppTestSupport.startMain();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        return activity;
    }

    @Test
    public void showsUserAndOpensCustomerCentreAboutAndBindPhone() throws Exception {
        // The user is saved before the activity starts, unlike in MainActivityTest's header test,
        // so no login broadcast is sent here.
        saveUser("{\"displayName\":\"Ann\",\"userGrade\":\"VIP3\",\"yundou\":\"30\",\"passport\":\"p1\"}");
        MainActivity activity = openMe();
        assertEquals("Me", text(activity, R.id.title));
        assertEquals("Ann", text(activity, R.id.nick));
        assertEquals("VIP3", text(activity, R.id.grade));
        assertEquals("Balance: 30", text(activity, R.id.balance_num));
        // The saved JSON has no phone, and the row must read Not bound.
        assertEquals("Not bound", text(activity, R.id.bind_phone));
        click(activity.findViewById(R.id.custom_center_layout));
        assertEquals(CustomerActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(activity.findViewById(R.id.about_us_layout));
        assertEquals(AboutActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(activity.findViewById(R.id.bind_phone_layout));
        assertEquals(BindPhoneActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Only the intent was checked above, so AboutActivity is built on its own to read its
        // version line.
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("Version 1.0", text(about, R.id.version));
    }

    @Test
    public void sdkPagesAndLogoutOfAUserEndAtTheLicenceRefusal() throws Exception {
        saveUser("{\"displayName\":\"Ann\",\"passport\":\"p1\"}");
        MainActivity activity = openMe();
        // Each row, logout included, must end at the licence refusal and start no screen. The user
        // check after the loop shows that logout left the saved user in place.
        for (int row : new int[]{R.id.recharge_layout, R.id.consum_layout, R.id.system_setting_layout, R.id.logout}) {
            click(activity.findViewById(row));
            awaitLicenceRefusal();
            assertNull(nextStarted(activity));
        }
        assertEquals("Ann", LoginManager.getInstance(activity).getUser().getDisplayName());
    }

    @Test
    public void guestIsSentToLoginAndCannotLogOut() throws Exception {
        // No user is saved, so the page shows the placeholder name and grade VIP0.
        MainActivity activity = openMe();
        assertEquals("Not logged in", text(activity, R.id.nick));
        assertEquals("VIP0", text(activity, R.id.grade));
        click(activity.findViewById(R.id.recharge_layout));
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(activity.findViewById(R.id.system_setting_layout));
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // For a guest, logout only shows a toast.
        click(activity.findViewById(R.id.logout));
        assertEquals("You are not logged in", toast());
    }
}
