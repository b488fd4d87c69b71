/*
 * Binds a phone on BindPhoneActivity against the content server. The saved user comes from an
 * account the server holds, and the issued code is read back from the server. A different code
 * must be refused with the phone still null; the real code must finish the activity and store the
 * phone on the user. Toasts and isFinishing are the awaited signals, since requests answer
 * asynchronously.
 */
package com.velberio.internetbar.activity;

import static com.velberio.internetbar.AppTestSupport.await;
import static com.velberio.internetbar.AppTestSupport.click;
import static com.velberio.internetbar.AppTestSupport.saveUser;
import static com.velberio.internetbar.AppTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.velberio.internetbar.AppTestSupport;
import com.velberio.internetbar.R;
import com.velberio.internetbar.manager.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ContentServer;

/** Job 4 (bind phone): a code is sent, a wrong one is refused, the right one binds and updates the user. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {
    @Test
    public void bindsPhoneWithTheSentCodeOnly() throws Exception {
        ContentServer server = AppTestSupport.server();
        saveUser(server.account("open2:wx-bind").toString());
        BindPhoneActivity activity = Robolectric.setupActivity(BindPhoneActivity.class);
        ((EditText) activity.findViewById(R.id.phone_et)).setText("13900000002");
        click(activity.findViewById(R.id.get_code));
        await(() -> "Code sent".equals(toast()));
        String code = server.codeFor("13900000002", "1");

        ((EditText) activity.findViewById(R.id.phone_code)).setText(code.equals("000000") ? "111111" : "000000");
        click(activity.findViewById(R.id.bind));
        await(() -> "wrong verification code".equals(toast()));
        assertNull(LoginManager.getInstance(activity).getUser().getPhone());

        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.phone_code)).setText(code);
        click(activity.findViewById(R.id.bind));
        // Finishing is the success signal; the phone is then read from the saved user.
        await(activity::isFinishing);
        assertEquals("13900000002", LoginManager.getInstance(activity).getUser().getPhone());
    }
}
