/*
 * Tests the line latency list against the stub store and a local stream host that answers only one
 * of the two lines. A retest shows a progress dialog until measuring ends. Choosing a line asks
 * the user, switches the line at the store and marks it as the default. setUp makes the user a
 * member and starts the host, and tearDown always closes it.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.SdkTestEnv;
import com.lornelia.cloudpcsdk.cloudpc.bean.TestServerInfo;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.HintDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.TestNetDelayDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.CloudStore;
import stubserver.StreamHost;

/** The line latency list: retest with progress, choose a line. */
@RunWith(RobolectricTestRunner.class)
public class TestServerListActivityTest {
    /**
     * Created in every setUp and closed in every tearDown.
     */
    private StreamHost host;

    @Before
    public void setUp() throws Exception {
        SdkTestEnv.setUp();
        CloudStore.start();
        UserSettings.setUserType("member");
        SPUtils.put(RuntimeEnvironment.getApplication(), "UserPhoneNum", "tester");
        // Uses the same session key and ports as the detail screen's line-choice test.
        host = new StreamHost("flow-key", 47990, 47998, 48000, 47999);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private static View row(ListView list, int position) {
        // An exact measure and layout create a child for each row; the child index equals the
        // position because the list starts at position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.getChildAt(position);
    }

    @Test
    public void retestMeasuresEachLineAndTheChosenLineIsSet() throws Exception {
        TestServerListActivity a = Robolectric.buildActivity(TestServerListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.testServerAct_listView);
        // The two lines arrive asynchronously, so the test waits for them before retesting.
        SdkTestEnv.await("lines", () -> list.getAdapter().getCount() == 2);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(R.id.testServerAct_Retest_NetDelay).performClick();
        // The delay dialog is shown within the click itself, so no wait is needed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof TestNetDelayDialog);
        // The dialog closes when measuring ends, and only then are the measured lines read.
        SdkTestEnv.await("tested", () -> !ShadowDialog.getLatestDialog().isShowing());
        List<TestServerInfo> lines = a.getServerData();
        // the answering line is measured and sorted first, the silent one has no delay
        assertEquals("East-1", lines.get(0).getTitle());
        // A measured delay is digits only, while an unmeasured line shows "-".
        assertTrue(lines.get(0).getDelay().matches("\\d+"));
        assertEquals("-", ((TextView) row(list, 1).findViewById(R.id.testserver_item_delay)).getText().toString());

        // switching works on mobile data too
        SdkTestEnv.network(RuntimeEnvironment.getApplication(), android.net.ConnectivityManager.TYPE_MOBILE);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        row(list, 1).findViewById(R.id.testserver_item_ll).performClick();
        // The switch hint also appears within the click; it names the tapped line.
        HintDialog hint = (HintDialog) ShadowDialog.getLatestDialog();
        assertEquals("Switch to line East-2?", hint.getHint());
        hint.findViewById(R.id.dialog_hint_rightBtn).performClick();
        // Waits for the store to record line "2" for tester before checking the toast and the
        // list.
        SdkTestEnv.await("switched", () -> "2".equals(CloudStore.line("tester")));
        SdkTestEnv.await("toast", () -> "Line switched".equals(ShadowToast.getTextOfLatestToast()));
        // the answer came right after the tap: the list still marks the chosen line, and it alone, as the default
        lines = a.getServerData();
        assertEquals("East-2", lines.get(1).getTitle());
        assertTrue(lines.get(1).is_default());
        assertFalse(lines.get(0).is_default());
    }
}
