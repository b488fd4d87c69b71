/*
 * Opens the home screen against CloudStore and checks what it builds from the store's answers:
 * banner pages, notices, category lists, recommended tabs and the often-used list. One test drags
 * the refresh layout and counts the extra requests it causes; another starts with no network,
 * checks the error page and then retries over mobile data. Lists are polled through the looper,
 * since they fill only as answers arrive. There is no tearDown here, so nothing ends a push
 * channel after these tests.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.bgabannerlib.BGABanner;
import com.lornelia.cloudpcsdk.cloudpc.SdkTestEnv;
import com.lornelia.cloudpcsdk.refreshlayoutlib.TwinklingRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = SdkTestEnv.setUp();
        // CloudStore serves the home data; its REQUESTS list is what the refresh tests count.
        CloudStore.start();
        // the refresh guard keeps its last time across tests, while each test's clock starts anew
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    }

    private static int count(HomeActivity a, int recyclerId) {
        // The adapter may not be set until an answer arrives, so a missing one counts as 0 and the
        // await keeps polling.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(recyclerId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static int pages(View pagerParent) {
        // The banner's first child is its ViewPager; its adapter count is the number of banner
        // pages.
        return ((ViewPager) ((ViewGroup) pagerParent).getChildAt(0)).getAdapter().getCount();
    }

    @Test
    public void storeShowsBannerNoticesServicesAndRecommendedTabs() throws Exception {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for the slowest parts: work kinds filled, two recommended tabs and three banner
        // pages.
        SdkTestEnv.await("store", () -> count(a, R.id.homeFrag_recyclerView_workKinds) > 0
                && ((ViewPager) a.findViewById(R.id.homeFrag_ViewPager)).getAdapter().getCount() == 2
                && pages(a.findViewById(R.id.homeFrag_BGABanner)) == 3);
        assertEquals(View.VISIBLE, a.findViewById(R.id.homeFrag_MarqueeView).getVisibility());
        assertEquals("Games", ((TextView) a.findViewById(R.id.homeFrag_gameKinds_llabel)).getText().toString());
        assertEquals("Work", ((TextView) a.findViewById(R.id.homeFrag_workKinds_label)).getText().toString());
        assertEquals(2, count(a, R.id.homeFrag_recyclerView_gameKinds));
        assertEquals(1, count(a, R.id.homeFrag_recyclerView_workKinds));
        // Two often-used entries, so their label is shown.
        assertEquals(2, count(a, R.id.homeFrag_recyclerView_ofenUsed));
        assertEquals(View.VISIBLE, a.findViewById(R.id.homeFrag_ofenUsed_label).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.homeFrag_errpage_layout).getVisibility());

        a.findViewById(R.id.homeAct_setting).performClick();
        // The settings button starts SettingActivity directly.
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullToRefreshAsksTheStoreAgain() throws Exception {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SdkTestEnv.await("store", () -> pages(a.findViewById(R.id.homeFrag_BGABanner)) == 3);
        // Requests made so far, so only those caused by the refresh are counted.
        int before = CloudStore.REQUESTS.size();
        // Moves the clock past the refresh guard before the drag.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // a finger drags the page down from its top and lets go
        TwinklingRefreshLayout layout = a.findViewById(R.id.homeFrag_RefreshLayout);
        // Gives the layout a fixed 1080×1920 size so the drag has a real height to move through.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1080, 1920);
        long t = android.os.SystemClock.uptimeMillis();
        // Four events 16 ms apart: DOWN at y 100, MOVE to 160 and 400, UP at 700, a 600 px pull.
        float[] ys = {100, 160, 400, 700};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, action, 500, ys[i], 0));
        }
        // A refresh asks the store again for several parts, so at least four new requests are
        // expected.
        SdkTestEnv.await("refresh", () -> CloudStore.REQUESTS.size() >= before + 4);
    }

    @Test
    public void withoutNetworkTheErrorPageShowsAndRetryLoads() throws Exception {
        // Both the device and the store are offline: -1 clears the active network.
        SdkTestEnv.network(app, -1);
        CloudStore.setOffline(true);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // shown from onCreate, before any answer of the store is handled
        assertEquals(View.VISIBLE, a.findViewById(R.id.homeFrag_errpage_layout).getVisibility());
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        // A condition that is already true, so this only idles the main looper once and lets
        // pending answers run.
        SdkTestEnv.await("often used tried", () -> true);
        // The offline store's answers still leave the error page showing.
        assertEquals(View.VISIBLE, a.findViewById(R.id.homeFrag_errpage_layout).getVisibility());
        // mobile data counts as a network
        SdkTestEnv.network(app, ConnectivityManager.TYPE_MOBILE);
        CloudStore.setOffline(false);
        // Passes the refresh guard again before the retry.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        a.findViewById(R.id.homeFrag_errpage_btn).performClick();
        SdkTestEnv.await("store", () -> a.findViewById(R.id.homeFrag_errpage_layout).getVisibility() == View.GONE
                && pages(a.findViewById(R.id.homeFrag_BGABanner)) == 3);
        // The retry reached the store.
        assertTrue(CloudStore.REQUESTS.size() > 0);
    }
}
