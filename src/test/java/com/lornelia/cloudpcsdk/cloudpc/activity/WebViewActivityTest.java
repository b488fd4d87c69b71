/*
 * Exercises the in-SDK web page screen under Robolectric. Each test launches it through its static
 * start helper, reads back the intent that call fires, and builds the activity from that intent.
 * It then inspects the title bar and the URL the shadow WebView last loaded. The tests cover a
 * plain page with its JavaScript bridge and in-app navigation, the default title and extra query
 * of a payment page, and a member page that is not loaded directly.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.SdkTestEnv;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.sunmoonlib.view.TitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Application from SdkTestEnv.setUp, renewed before each test; both the start call and the
     * intent capture go through it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = SdkTestEnv.setUp();
    }

    /**
     * start is called on the application rather than an activity, so the launched intent is taken
     * from the application's shadow. setup() then runs create, start and resume, which is when the
     * page is loaded.
     */
    private WebViewActivity open(String title, String url) {
        WebViewActivity.start(app, title, url);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static WebView web(WebViewActivity a) {
        return a.findViewById(R.id.webViewAct_webView);
    }

    @Test
    public void pageShowsItsTitleAndUrlAndTheBridgeOpensAndCloses() {
        WebViewActivity a = open("Guide", "http://portal.example/guide.html");
        assertEquals("Guide", ((TitleBar) a.findViewById(R.id.webViewAct_titleBar)).getTitle());
        assertEquals("http://portal.example/guide.html", shadowOf(web(a)).getLastLoadedUrl());
        // The bridge is registered under the name "dalong" with the activity itself as the object,
        // so identity (==) is checked, not equality.
        assertTrue(shadowOf(web(a)).getJavascriptInterface("dalong") == a);

        // newPage starts another screen instead of loading in place, so its url and title come
        // back as extras of the next started intent. back() finishes the current one.
        a.newPage("Next", "http://portal.example/next.html");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("http://portal.example/next.html", next.getStringExtra("webViewAct_url"));
        assertEquals("Next", next.getStringExtra("webViewAct_title"));
        a.back();
        assertTrue(a.isFinishing());
    }

    @Test
    public void paymentPagesCarryThePartnerChannelAndUntitledPagesTheDefaultTitle() {
        // A null title falls back to the string resource. Because the address already has a query,
        // the added parameters join with & as channelcode=c1 and token=. Only the prefix is
        // compared, so the token value is not checked.
        WebViewActivity a = open(null, "http://portal.example/alipay.php?mod=addmoney");
        assertEquals(app.getString(R.string.dl_homeact_cloudpc), ((TitleBar) a.findViewById(R.id.webViewAct_titleBar)).getTitle());
        assertTrue(shadowOf(web(a)).getLastLoadedUrl().startsWith("http://portal.example/alipay.php?mod=addmoney&channelcode=c1&token="));
    }

    @Test
    public void memberPagesOfTheCloudHostLogInByPost() {
        String url = "http://portal.cloudhost.example/member.php?mod=info";
        // With the default user type the member page is loaded as is. This first open shows the
        // change below comes only from the member settings.
        assertEquals(url, shadowOf(web(open("Info", url))).getLastLoadedUrl());
        // Only after the user type is "member" and a phone number and password are stored does the
        // same URL stop being the last loaded one.
        UserSettings.setUserType("member");
        SPUtils.put(app, "UserPhoneNum", "tester");
        SPUtils.put(app, "UserPsw", "pw");
        WebViewActivity a = open("Info", url);
        // the page itself is not loaded directly: it is the "to" of the login post
        assertEquals(null, shadowOf(web(a)).getLastLoadedUrl());
    }
}
