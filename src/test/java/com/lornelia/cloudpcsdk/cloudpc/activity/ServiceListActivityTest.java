/*
 * Opens the service list screen for a service code under Robolectric and checks its banner and
 * product grid, both filled from the stub store. It also checks that tapping a product opens that
 * product's detail screen. setUp starts the environment and the store before each test.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.SdkTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class ServiceListActivityTest {

    @Before
    public void setUp() throws Exception {
        SdkTestEnv.setUp();
        CloudStore.start();
    }

    /**
     * Passes the code under "ServiceCode_Key" and runs the whole lifecycle. It returns without
     * waiting, so callers have to await the asynchronous answers themselves.
     */
    private static ServiceListActivity open(String serviceCode) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ServiceListActivity.class)
                .putExtra("ServiceCode_Key", serviceCode);
        return Robolectric.buildActivity(ServiceListActivity.class, intent).setup().get();
    }

    @Test
    public void listShowsTheServiceBannerAndProductsAndOpensADetail() throws Exception {
        // mobile data counts as a network
        SdkTestEnv.network(org.robolectric.RuntimeEnvironment.getApplication(), android.net.ConnectivityManager.TYPE_MOBILE);
        ServiceListActivity a = open("SHOPSERVICE1");
        RecyclerView grid = a.findViewById(R.id.serviceListAct_RecyclerView);
        View banner = a.findViewById(R.id.serviceListAct_item_BGABanner);
        // the banner comes in its own answer, which may arrive after the products
        SdkTestEnv.await("products and banner", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 15
                && ((ViewPager) ((ViewGroup) banner).getChildAt(0)).getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // SHOPSERVICE1 has fifteen products and exactly one banner page.
        assertEquals(1, ((ViewPager) ((ViewGroup) banner).getChildAt(0)).getAdapter().getCount());

        // Measure and layout create the grid's child views; without them getChildAt(0) returns
        // null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 3000);
        grid.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ServiceInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P100", next.getStringExtra("ProductCode_Key"));
    }

    @Test
    public void unknownServiceShowsNoBannerAndAnEmptyList() throws Exception {
        ServiceListActivity a = open("SHOPSERVICE7");
        // Waits until exactly two requests have been recorded, so both answers for the unknown
        // code are in before the screen is checked.
        SdkTestEnv.await("answer", () -> CloudStore.REQUESTS.size() == 2);
        SdkTestEnv.await("banner hidden", () -> a.findViewById(R.id.serviceListAct_item_BGABanner).getVisibility() == View.GONE);
        RecyclerView grid = a.findViewById(R.id.serviceListAct_RecyclerView);
        // An adapter that was never set counts as an empty list.
        assertEquals(0, grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount());
    }
}
