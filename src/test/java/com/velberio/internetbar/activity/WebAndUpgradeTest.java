/*
 * Covers HtmlActivity and the app-update path built on DownloadService. The web test passes two
 * URLs through intent extras and reads what the WebView shadow last loaded. The update test
 * removes and then restores the server's "upgrade" entry to get first the no-update toast, then an
 * update dialog whose confirm button must lead to an install intent. The two download tests serve
 * files from a local MockWebServer and call DownloadService.downloadApk directly through the bean
 * and download helpers.
 */
package com.velberio.internetbar.activity;

import static com.velberio.internetbar.AppTestSupport.await;
import static com.velberio.internetbar.AppTestSupport.click;
import static com.velberio.internetbar.AppTestSupport.text;
import static com.velberio.internetbar.AppTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.lornelia.base.appupdate.AppUpdateHelper;
import com.lornelia.base.io.appupdate.UpdateAppBean;
import com.lornelia.base.service.DownloadService;
import com.velberio.internetbar.AppTestSupport;
import com.velberio.internetbar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import stubserver.ContentServer;

/** Job 9: the in-app web page and the upgrade check (none / offered / download). */
@RunWith(RobolectricTestRunner.class)
public class WebAndUpgradeTest {
    @Test
    public void webPageLoadsOnlyWebAddresses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class);
        // Each activity gets its own copy of the base intent, so the url extra of one cannot carry
        // over into the other.
        HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class,
                new Intent(intent).putExtra("url", "https://server.example/pages/welcome.html")).setup().get();
        assertEquals("Internet Bar", text(page, R.id.nav_title));
        assertEquals("https://server.example/pages/welcome.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // A market: link must leave the WebView with nothing loaded at all.
        HtmlActivity other = Robolectric.buildActivity(HtmlActivity.class,
                new Intent(intent).putExtra("url", "market://details?id=x")).setup().get();
        assertNull(shadowOf((WebView) other.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void checkReportsNoUpdateThenOffersAndInstallsTheDownload() throws Exception {
        ContentServer server = AppTestSupport.server();
        DownloadService service = Robolectric.setupService(DownloadService.class);
        // Makes any bindService call for DownloadService receive the binder of the service created
        // above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), service.onBind(null));
        // Removing the "upgrade" entry is what makes the first check answer with no update. The
        // finally block puts it back even if that wait fails, so the second check and later tests
        // find it again.
        JsonElement upgrade = server.data().remove("upgrade");
        MainActivity activity;
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
            click(activity.findViewById(R.id.check_update_layout));
            await(() -> "You already have the latest version".equals(toast()));
        } finally {
            server.data().add("upgrade", upgrade);
        }
        click(activity.findViewById(R.id.check_update_layout));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog title must show the offered version, 1.1, from the restored upgrade data.
        assertEquals("1.1", ((android.widget.TextView) dialog.findViewById(R.id.update_title)).getText().toString());
        click(dialog.findViewById(R.id.update_confirm));
        await(() -> {
            // peekNextStartedActivity leaves the intent queued, so a check that fails does not use
            // it up. The install intent is the one with the APK MIME type.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return started != null && "application/vnd.android.package-archive".equals(started.getType());
        });
    }

    @Test
    public void aFailedDownloadIsReportedAndNothingIsInstalled() throws Exception {
        MockWebServer server = new MockWebServer();
        // The two queued responses are served in order. The first download gets a 404 page; the
        // second gets a 64 KiB body that the socket policy cuts off mid-transfer.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("<html>Not found</html>"));
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[64 * 1024]))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        // Port 0 lets the system choose a free port, which server.url then puts into each address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            // Each name takes the next queued response and a fresh DownloadService. Both must
            // report an error, never complete, and start no install activity.
            for (String name : new String[]{"missing.apk", "cut-off.apk"}) {
                List<String> events = download(Robolectric.setupService(DownloadService.class), server.url("/" + name).toString());
                await(() -> events.contains("error"));
                assertFalse(events.contains("completed"));
                assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            }
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void aDownloadGoesOnAfterItsServiceIsDestroyed() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[64 * 1024])));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            DownloadService service = Robolectric.setupService(DownloadService.class);
            UpdateAppBean bean = bean(server.url("/whole.apk").toString());
            service.downloadApk(bean, null); // no caller is left to hear of it
            // The service is destroyed straight after the download starts. The wait below still
            // needs the whole 64 * 1024 = 65536 bytes to reach the target file.
            service.onDestroy();
            await(() -> AppUpdateHelper.getAppFile(bean).length() == 64 * 1024);
            shadowOf(Looper.getMainLooper()).idle(); // the progress and the end that the download posted
        } finally {
            server.shutdown();
        }
    }

    /**
     * Builds the update bean for one download. The file name is the URL's last path segment, so
     * ".../whole.apk" gives "whole.apk". The target folder is the app's files/update, and the test
     * reads the file back through AppUpdateHelper.getAppFile.
     */
    private static UpdateAppBean bean(String url) {
        UpdateAppBean bean = new UpdateAppBean();
        bean.setApkFileUrl(url);
        bean.setFileName(url.substring(url.lastIndexOf('/') + 1));
        bean.setTargetPath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "update").getAbsolutePath());
        return bean;
    }

    /**
     * Starts a download and returns the list its callback appends to: "completed" from onCompleted
     * and "error" from onError, while the other callbacks record nothing. The list is returned
     * while the download may still be running, so callers wait on its contents.
     */
    private static List<String> download(DownloadService service, String url) {
        List<String> events = new ArrayList<>();
        service.downloadApk(bean(url), new DownloadService.AppUpdateDownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(float progress, long total) {
            }

            @Override
            public void setMax(long total) {
            }

            @Override
            public boolean onCompleted(File file) {
                events.add("completed");
                return true;
            }

            @Override
            public void onError(String msg) {
                events.add("error");
            }
        });
        return events;
    }
}
