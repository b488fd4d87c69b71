package com.lornelia.cloudpcsdk.cloudpc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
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

import java.time.Duration;

import stubserver.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = SdkTestEnv.setUp();
        CloudStore.start();
    }

    private static int count(HomeActivity a, int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(recyclerId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static int pages(View pagerParent) {
        return ((ViewPager) ((ViewGroup) pagerParent).getChildAt(0)).getAdapter().getCount();
    }

    @Test
    public void storeShowsBannerNoticesServicesAndRecommendedTabs() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        try { SdkTestEnv.await("x", () -> false); } catch (AssertionError e) {
            for (okhttp3.mockwebserver.RecordedRequest r : CloudStore.REQUESTS) System.out.println("DBG " + r.getPath() + " " + r.getBody().clone().readUtf8());
            try { okhttp3.Response rr = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url("http://gw.service.example/api/apk/get_allList.php").post(new okhttp3.FormBody.Builder().add("op_type","get_textBannerList").build()).build()).execute(); System.out.println("DBG direct " + rr.code() + " " + rr.body().string()); } catch (Exception ex) { System.out.println("DBG direct ex " + ex); }
            System.out.println("DBG toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); System.out.println("DBG svc " + stubserver.CloudService.REQUESTS.size() + " work=" + count(a, R.id.homeFrag_recyclerView_workKinds) + " vp=" + ((ViewPager) a.findViewById(R.id.homeFrag_ViewPager)).getAdapter().getCount() + " banner=" + pages(a.findViewById(R.id.homeFrag_BGABanner)));
        }
        SdkTestEnv.await("store", () -> count(a, R.id.homeFrag_recyclerView_workKinds) > 0
                && ((ViewPager) a.findViewById(R.id.homeFrag_ViewPager)).getAdapter().getCount() == 2
                && pages(a.findViewById(R.id.homeFrag_BGABanner)) == 3);
        assertEquals(View.VISIBLE, a.findViewById(R.id.homeFrag_MarqueeView).getVisibility());
        assertEquals("Games", ((TextView) a.findViewById(R.id.homeFrag_gameKinds_llabel)).getText().toString());
        assertEquals("Work", ((TextView) a.findViewById(R.id.homeFrag_workKinds_label)).getText().toString());
        assertEquals(2, count(a, R.id.homeFrag_recyclerView_gameKinds));
        assertEquals(1, count(a, R.id.homeFrag_recyclerView_workKinds));
        assertEquals(2, count(a, R.id.homeFrag_recyclerView_ofenUsed));
        assertEquals(View.VISIBLE, a.findViewById(R.id.homeFrag_ofenUsed_label).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.homeFrag_errpage_layout).getVisibility());

        a.findViewById(R.id.homeAct_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullToRefreshAsksTheStoreAgain() throws Exception {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SdkTestEnv.await("store", () -> pages(a.findViewById(R.id.homeFrag_BGABanner)) == 3);
        int before = CloudStore.REQUESTS.size();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        ((TwinklingRefreshLayout) a.findViewById(R.id.homeFrag_RefreshLayout)).d();
        SdkTestEnv.await("refresh", () -> CloudStore.REQUESTS.size() >= before + 4);
    }

    @Test
    public void withoutNetworkTheErrorPageShowsAndRetryLoads() throws Exception {
        SdkTestEnv.network(app, -1);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SdkTestEnv.await("error page", () -> a.findViewById(R.id.homeFrag_errpage_layout).getVisibility() == View.VISIBLE);
        SdkTestEnv.network(app, ConnectivityManager.TYPE_MOBILE);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        a.findViewById(R.id.homeFrag_errpage_btn).performClick();
        SdkTestEnv.await("store", () -> a.findViewById(R.id.homeFrag_errpage_layout).getVisibility() == View.GONE
                && pages(a.findViewById(R.id.homeFrag_BGABanner)) == 3);
        assertTrue(CloudStore.REQUESTS.size() > 0);
    }
}
