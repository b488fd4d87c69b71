/*
 * Covers the partner bind-phone screen: the server's answers to the phone check, change mode, and
 * a bind that runs on into the login. setUp saves the partner user name p_bound and builds the
 * screen in bind mode; one test builds its own in change mode. The check helper types a number,
 * clicks the code button and waits for the HintDialog that shows the server's answer; the two
 * tests that reach a code slide the captcha and read the code back from CloudService.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.SdkTestEnv;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.HintDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.OneBtnDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.VerificationDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.CloudService;

/** Bind a phone to a partner account: the server's 101 / 102 / 200 answers to the phone check. */
@RunWith(RobolectricTestRunner.class)
public class BindPhonePartnerActivityTest {
    private Application app;
    private BindPhonePartnerActivity activity;

    @Before
    public void setUp() throws Exception {
        app = SdkTestEnv.setUp();
        SPUtils.put(app, "SDK_PartnerUserName", "p_bound");
        // Built without the phone extra, so the screen starts in bind mode with the phone field
        // open for input.
        activity = Robolectric.buildActivity(BindPhonePartnerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        SdkTestEnv.tearDown();
    }

    private HintDialog check(String phone) throws Exception {
        ((EditText) activity.findViewById(R.id.bindPhoneAct_phoneNum)).setText(phone);
        // In bind mode the code button first asks the server whether the number is free, before
        // any captcha.
        activity.findViewById(R.id.bindPhoneAct_getVerifyCode).performClick();
        // a loading dialog may show first: wait for the answer's hint
        SdkTestEnv.await("answer", () -> ShadowDialog.getLatestDialog() instanceof HintDialog && ShadowDialog.getLatestDialog().isShowing());
        // The hint is returned so each test can check which choice its right button offers.
        return (HintDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(android.app.Dialog d, int id) {
        // Reads a text view inside a dialog by id; used both for HintDialog and OneBtnDialog.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void phoneOfAnotherPartnerAccountAsksToContactUs() throws Exception {
        // A number held by another partner account: the only way on is to contact support.
        HintDialog hint = check("13800000003");
        assertEquals(app.getString(R.string.dl_contact_us), text(hint, R.id.dialog_hint_rightBtn));
    }

    @Test
    public void phoneOfAPlainAccountMayContinueToTheCaptcha() throws Exception {
        HintDialog hint = check("13800000001");
        // A number held by a plain account may be taken over: its right button reads
        // dl_bindphone_continue.
        assertEquals(app.getString(R.string.dl_bindphone_continue), text(hint, R.id.dialog_hint_rightBtn));
        // The hint's button is itself behind the fast-click guard.
        SdkTestEnv.passClickGuard();
        hint.findViewById(R.id.dialog_hint_rightBtn).performClick();
        SdkTestEnv.await("captcha", () -> ShadowDialog.getLatestDialog() instanceof VerificationDialog);
    }

    @Test
    public void changeModeConfirmsTheOldNumberThenAsksForTheNewOne() throws Exception {
        // Change mode: the bound number comes in the extra, so the screen goes straight to the
        // captcha without the phone check.
        activity = Robolectric.buildActivity(BindPhonePartnerActivity.class, new android.content.Intent(app, BindPhonePartnerActivity.class)
                .putExtra("com.lornelia.cloudpcsdk.cloudpc.activity.BindPhonePartnerActivity.PHONE_NUMBER_KEY", "13800000002")).setup().get();
        activity.findViewById(R.id.bindPhoneAct_getVerifyCode).performClick();
        SdkTestEnv.passCaptcha();
        SdkTestEnv.await("sms code", () -> CloudService.smsCode("13800000002", "yzm_mobile_modify") != null);
        ((EditText) activity.findViewById(R.id.bindPhoneAct_verifyCode)).setText(CloudService.smsCode("13800000002", "yzm_mobile_modify"));
        SdkTestEnv.passClickGuard();
        activity.findViewById(R.id.bindPhoneAct_OkBtn).performClick();
        // After the right code the phone field is enabled again for the new number and the button
        // reads dl_ok.
        SdkTestEnv.await("new number", () -> activity.findViewById(R.id.bindPhoneAct_phoneNum).isEnabled());
        assertEquals(app.getString(R.string.dl_ok), ((TextView) activity.findViewById(R.id.bindPhoneAct_OkBtn)).getText().toString());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void freePhoneIsBoundAndTheLoginEndsAtTheLicenceCheck() throws Exception {
        ((EditText) activity.findViewById(R.id.bindPhoneAct_phoneNum)).setText("13600000006");
        activity.findViewById(R.id.bindPhoneAct_getVerifyCode).performClick();
        // A free number gets no hint dialog: the captcha follows the click at once.
        SdkTestEnv.passCaptcha();
        SdkTestEnv.await("sms code", () -> CloudService.smsCode("13600000006", "yzm_mobile_myop") != null);
        // the countdown reaches the code button and ends there
        SdkTestEnv.await("countdown", () -> "\u53d1\u9001\u9a8c\u8bc1".equals(((TextView) activity.findViewById(R.id.bindPhoneAct_getVerifyCode)).getText().toString()));
        ((EditText) activity.findViewById(R.id.bindPhoneAct_verifyCode)).setText(CloudService.smsCode("13600000006", "yzm_mobile_myop"));
        SdkTestEnv.passClickGuard();
        activity.findViewById(R.id.bindPhoneAct_OkBtn).performClick();
        // After binding, the screen logs the partner in, and the login stops at a refusal dialog
        // with one button.
        SdkTestEnv.await("licence refusal", () -> ShadowDialog.getLatestDialog() instanceof OneBtnDialog && ShadowDialog.getLatestDialog().isShowing());
        // The bind itself is stored on the server before the refusal.
        assertEquals("13600000006", CloudService.ACCOUNTS.get("member2").get("mobile"));
        assertEquals("This application is not licensed", text(ShadowDialog.getLatestDialog(), R.id.dialog_onebtn_content));
        // The refusal leaves the screen open.
        assertTrue(!activity.isFinishing());
    }
}
