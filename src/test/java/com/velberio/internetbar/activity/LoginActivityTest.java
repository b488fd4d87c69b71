/*
 * Drives LoginActivity under Robolectric with AppTestSupport.server() called first. The phone test
 * moves from an empty phone field to a sent code, a refused code and an accepted one, and checks
 * after each attempt that LoginManager holds no user. The sign-in test presses the QQ and WeChat
 * buttons. Platform.showUser picks each button's outcome from the system property
 * sharesdk.<NAME>.userId.
 */
package com.velberio.internetbar.activity;

import static com.velberio.internetbar.AppTestSupport.await;
import static com.velberio.internetbar.AppTestSupport.awaitLicenceRefusal;
import static com.velberio.internetbar.AppTestSupport.click;
import static com.velberio.internetbar.AppTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.velberio.internetbar.AppTestSupport;
import com.velberio.internetbar.R;
import com.velberio.internetbar.manager.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ContentServer;

/** Jobs 5 and 6: phone + SMS code login, QQ / WeChat sign-in through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @After
    public void tearDown() {
        // Clears the QQ user id set by the sign-in test, so that any later QQ sign-in finds no id
        // and Platform.showUser reports the client as missing.
        System.clearProperty("sharesdk.QQ.userId");
    }

    @Test
    public void sendsCodeCountsDownRefusesWrongCodeThenLogsInWithRightOne() throws Exception {
        ContentServer server = AppTestSupport.server();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        TextView getCode = activity.findViewById(R.id.get_code);
        // The phone field is still empty here, so the only expected effect is the prompt toast.
        click(getCode);
        assertEquals("Please enter your phone number", toast());

        ((EditText) activity.findViewById(R.id.phone_et)).setText("13800000001");
        click(getCode);
        await(() -> "Code sent".equals(toast()));
        assertFalse(getCode.isEnabled());
        assertEquals("60s", getCode.getText().toString());
        String code = server.codeFor("13800000001", "2");

        ((EditText) activity.findViewById(R.id.phone_code)).setText(code.equals("000000") ? "111111" : "000000");
        click(activity.findViewById(R.id.login));
        await(() -> "wrong verification code".equals(toast()));
        assertNull(LoginManager.getInstance(activity).getUser());

        // Forgets the toasts shown so far, so the refusal message cannot answer later toast()
        // checks.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.phone_code)).setText(code);
        click(activity.findViewById(R.id.login));
        // The test takes the server's code for this number turning null as the sign that the right
        // code was used, then checks that the phone account exists.
        await(() -> server.codeFor("13800000001", "2") == null);
        assertTrue(server.accounts().containsKey("phone:13800000001"));
        // the SDK partner login that follows ends at the licence refusal: no user is saved
        awaitLicenceRefusal();
        assertNull(LoginManager.getInstance(activity).getUser());
    }

    @Test
    public void qqSignInRegistersTheOpenIdAndWechatWithoutClientIsReported() throws Exception {
        ContentServer server = AppTestSupport.server();
        // With this property set, Platform.showUser calls onComplete with qq-openid-7 as the user
        // id instead of reporting the client-missing error.
        System.setProperty("sharesdk.QQ.userId", "qq-openid-7");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        click(activity.findViewById(R.id.qq_login));
        await(() -> server.accounts().containsKey("open1:qq-openid-7"));

        // No sharesdk.Wechat.userId property is set, so Platform.showUser reports a
        // WechatClientNotExistException, and the test expects it to show up as this toast.
        click(activity.findViewById(R.id.wechat_login));
        await(() -> "WeChat is not installed".equals(toast()));
    }
}
