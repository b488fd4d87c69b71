/*
 * Drives the register, forgotten-password and bind-phone screens under Robolectric against
 * CloudService, whose REQUESTS, ACCOUNTS and smsCode lookups show what reached the server and what
 * it stored. Each test starts from SdkTestEnv.setUp and ends with SdkTestEnv.tearDown, so the push
 * channel a login opens does not reach the next test. The smsCode helper clicks a code button,
 * slides the captcha and reads back the code recorded for a phone and purpose. Before each
 * confirming click the tests call passClickGuard, so the fast-click guard lets that click through.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.SdkTestEnv;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.CloudService;

/** Register with captcha + SMS code, reset a forgotten password, bind / change the phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Extra key BindPhoneActivity reads: empty means the account has no phone yet (bind mode), a
     * number means change mode.
     */
    private static final String BIND_KEY = "com.lornelia.cloudpcsdk.cloudpc.activity.BindPhoneActivity.PHONE_NUMBER_KEY";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = SdkTestEnv.setUp();
    }

    @After
    public void tearDown() {
        SdkTestEnv.tearDown();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Asks for an SMS code behind the slide captcha and returns the code the stand-in sent. */
    private String smsCode(Activity a, int button, String mobile, String purpose) throws Exception {
        // The code button opens the captcha dialog first, and no code is asked for until
        // passCaptcha has slid the lock.
        a.findViewById(button).performClick();
        SdkTestEnv.passCaptcha();
        // Polls, because the request runs on OkHttp threads and its answer reaches the screen
        // through the main looper.
        SdkTestEnv.await("sms code", () -> CloudService.smsCode(mobile, purpose) != null);
        // Only the other screens are awaited for the success toast here; for RegisterActivity the
        // code's arrival at the server is all that is checked.
        if (!(a instanceof RegisterActivity)) {
            SdkTestEnv.await("sent notice", () -> app.getString(R.string.dl_verifyCode_send_success).equals(ShadowToast.getTextOfLatestToast()));
        }
        // Read again after the await so the caller gets the code CloudService holds for this exact
        // phone and purpose.
        return CloudService.smsCode(mobile, purpose);
    }

    @Test
    public void registerWithCaptchaAndSmsCode() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(app, RegisterActivity.class).putExtra("AllowVisitorMode", true)).setup().get();
        type(a, R.id.registerAct_phoneNum, "13900000009");
        String code = smsCode(a, R.id.registerAct_getVerifyCode, "13900000009", "yzm_reg");
        type(a, R.id.registerAct_userName, "newbie");
        type(a, R.id.registerAct_userPsw, "pass9");
        // A code that is certainly wrong: if the sent code is 000000 the test types 111111,
        // otherwise 000000.
        type(a, R.id.registerAct_verifyCode, "000000".equals(code) ? "111111" : "000000");
        SdkTestEnv.passClickGuard();
        a.findViewById(R.id.registerAct_registerBtn).performClick();
        // Waits until the register call has reached userControl.php, so the null check below sees
        // the server's answer to the wrong code.
        SdkTestEnv.await("refused", () -> CloudService.REQUESTS.stream().anyMatch(r -> r.getPath().endsWith("userControl.php")));
        assertNull(CloudService.ACCOUNTS.get("newbie"));

        // The same field is reused with the right code; the activity is still open after the
        // refusal.
        type(a, R.id.registerAct_verifyCode, CloudService.smsCode("13900000009", "yzm_reg"));
        SdkTestEnv.passClickGuard();
        a.findViewById(R.id.registerAct_registerBtn).performClick();
        SdkTestEnv.await("registered", a::isFinishing);
        // The server stores the password in scrambled form, so the stored value must equal
        // scramble("pass9").
        assertEquals(CloudService.scramble("pass9"), CloudService.ACCOUNTS.get("newbie").get("pwd"));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsCodeNeedsTheSlideCaptcha() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.registerAct_phoneNum, "13900000009");
        a.findViewById(R.id.registerAct_getVerifyCode).performClick();
        // The captcha dialog is shown but never slid, so no code may have been sent for this
        // phone.
        SdkTestEnv.await("captcha dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertNull(CloudService.smsCode("13900000009", "yzm_reg"));
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        ForgetPswActivity a = Robolectric.buildActivity(ForgetPswActivity.class).setup().get();
        type(a, R.id.forgetPswAct_phoneNum, "13800000001");
        String code = smsCode(a, R.id.forgetPswAct_getVerifyCode, "13800000001", "yzm_pwd");
        type(a, R.id.forgetPswAct_verifyCode, code);
        type(a, R.id.forgetPswAct_newPsw, "fresh2");
        type(a, R.id.forgetPswAct_newPsw1, "fresh3");
        SdkTestEnv.passClickGuard();
        a.findViewById(R.id.forgetPswAct_OkBtn).performClick();
        // Checked right after the click with no await: mismatched passwords are refused on the
        // screen itself.
        assertEquals(app.getString(R.string.dl_userPsw_not_equl), ShadowToast.getTextOfLatestToast());

        type(a, R.id.forgetPswAct_newPsw1, "fresh2");
        SdkTestEnv.passClickGuard();
        a.findViewById(R.id.forgetPswAct_OkBtn).performClick();
        SdkTestEnv.await("reset", a::isFinishing);
        assertEquals(app.getString(R.string.dl_resetPsw_success), ShadowToast.getTextOfLatestToast());
        // The phone 13800000001 belongs to account tester, and the new password is stored on the
        // server scrambled.
        assertEquals(CloudService.scramble("fresh2"), CloudService.ACCOUNTS.get("tester").get("pwd"));
        // The screen also saves the scrambled new password locally under UserPsw.
        assertEquals(CloudService.scramble("fresh2"), SPUtils.get(app, "UserPsw", ""));
    }

    @Test
    public void bindPhoneOfOwnAccount() throws Exception {
        // Partner user name the bind screens send with their requests; the test expects the number
        // to land on account member2.
        SPUtils.put(app, "SDK_PartnerUserName", "p_bound");
        BindPhoneActivity a = Robolectric.buildActivity(BindPhoneActivity.class,
                new Intent(app, BindPhoneActivity.class).putExtra(BIND_KEY, "")).setup().get();
        // With an empty number the screen is in bind mode, so its button reads dl_ok rather than
        // dl_next_step.
        assertEquals(app.getString(R.string.dl_ok), ((TextView) a.findViewById(R.id.bindPhoneAct_OkBtn)).getText().toString());
        type(a, R.id.bindPhoneAct_phoneNum, "13700000007");
        String code = smsCode(a, R.id.bindPhoneAct_getVerifyCode, "13700000007", "yzm_mobile_myop");
        type(a, R.id.bindPhoneAct_verifyCode, code);
        SdkTestEnv.passClickGuard();
        a.findViewById(R.id.bindPhoneAct_OkBtn).performClick();
        SdkTestEnv.await("bound", a::isFinishing);
        assertEquals("13700000007", CloudService.ACCOUNTS.get("member2").get("mobile"));
        assertEquals(app.getString(R.string.dl_bind_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePhoneModeVerifiesTheBoundNumber() throws Exception {
        SPUtils.put(app, "SDK_PartnerUserName", "p_bound");
        BindPhoneActivity a = Robolectric.buildActivity(BindPhoneActivity.class,
                new Intent(app, BindPhoneActivity.class).putExtra(BIND_KEY, "13800000002")).setup().get();
        // Change mode shows the bound number masked: first three digits, five asterisks, last
        // three.
        assertEquals("138*****002", ((TextView) a.findViewById(R.id.bindPhoneAct_phoneNum)).getText().toString());
        assertEquals(app.getString(R.string.dl_next_step), ((TextView) a.findViewById(R.id.bindPhoneAct_OkBtn)).getText().toString());
        // The old number is verified with purpose yzm_mobile_modify; the new one later uses
        // yzm_mobile_myop.
        type(a, R.id.bindPhoneAct_verifyCode, smsCode(a, R.id.bindPhoneAct_getVerifyCode, "13800000002", "yzm_mobile_modify"));
        SdkTestEnv.passClickGuard();
        a.findViewById(R.id.bindPhoneAct_OkBtn).performClick();
        // Next with the right code: the screen asks for the new number
        SdkTestEnv.await("new number", () -> app.getString(R.string.dl_ok).equals(((TextView) a.findViewById(R.id.bindPhoneAct_OkBtn)).getText().toString()));
        assertTrue(!a.isFinishing() && a.findViewById(R.id.bindPhoneAct_phoneNum).isEnabled());
        // Waits until the code button's text is back to its fixed label before a second code is
        // asked for.
        SdkTestEnv.await("countdown", () -> "\u53d1\u9001\u9a8c\u8bc1".equals(((TextView) a.findViewById(R.id.bindPhoneAct_getVerifyCode)).getText().toString()));
        type(a, R.id.bindPhoneAct_phoneNum, "13700000008");
        type(a, R.id.bindPhoneAct_verifyCode, smsCode(a, R.id.bindPhoneAct_getVerifyCode, "13700000008", "yzm_mobile_myop"));
        SdkTestEnv.passClickGuard();
        a.findViewById(R.id.bindPhoneAct_OkBtn).performClick();
        SdkTestEnv.await("bound", a::isFinishing);
        assertEquals("13700000008", CloudService.ACCOUNTS.get("member2").get("mobile"));
    }

    @Test
    public void startOpensTheOwnAccountScreen() {
        // Opening the screen through start must still pass the number extra, even for an account
        // without a phone.
        BindPhoneActivity.start(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra(BIND_KEY));
    }
}
