/*
 * Drives the store's home views inside a bare Robolectric activity and checks what they show and
 * start. The HomeView tests wait for its pager and kind list to fill, lay the view out at a fixed
 * size so its child views exist, and then use tabs, pages and clicks. The HomeView1 tests check
 * its recommended grid, its tab switch, a member's used time and the user picture. Each view's
 * data arrives after it is built and placed, so every test waits with SdkTestEnv.await before it
 * asserts.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.SdkTestEnv;
import com.lornelia.cloudpcsdk.cloudpc.activity.ServiceListActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.UserInfoActivity;
import com.lornelia.cloudpcsdk.cloudpc.bean.Products;
import com.lornelia.cloudpcsdk.cloudpc.bean.RecommendService;
import com.lornelia.cloudpcsdk.cloudpc.utils.CloudPcCache;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.HintDialog;
import com.lornelia.cloudpcsdk.tabindicatorlib.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.CloudStore;

/** The store as views a host layout may place. */
@RunWith(RobolectricTestRunner.class)
public class HomeViewTest {
    /**
     * Built anew for each test, it hosts the view under test and records the activities the view
     * starts, which shadowOf(host).getNextStartedActivity() hands back one at a time.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        SdkTestEnv.setUp();
        // Both are set up before any view exists, because the views' data comes in after they are
        // built and placed, with no further call from the test.
        CloudStore.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Measures at exactly 1080 pixels wide and at most 4000 high, then places the view at its
     * measured height. Until a layout pass runs, the recycler and the pager hold no child views,
     * so getChildAt, getLeft and tag lookups would find nothing.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    @Test
    public void homeViewShowsKindsAndRecommendedTabsAndOpensAServiceList() throws Exception {
        HomeView view = new HomeView(host);
        host.setContentView(view);
        ViewPager pager = view.findViewById(R.id.homeview_ViewPager);
        RecyclerView kinds = view.findViewById(R.id.homeview_recyclerView_gameKinds);
        // Two pages and three kinds together show that both lists were filled; checking only one
        // could pass before the other arrives.
        SdkTestEnv.await("store", () -> pager.getAdapter().getCount() == 2 && kinds.getAdapter().getItemCount() == 3);
        assertEquals("Games", ((TextView) view.findViewById(R.id.homeview_gameKinds_llabel)).getText().toString());
        layout(view);

        // the tabs follow the pages
        pager.setCurrentItem(1, false);
        // Tab titles are tagged with their page index, so tag 1 is the second tab. It turns
        // selected because the pager moved, not because it was clicked.
        SimplePagerTitleView second = (SimplePagerTitleView) view.findViewById(R.id.homeview_MagicIndicator)
                .findViewWithTag(1);
        assertTrue(second.isSelected());
        ((SimplePagerTitleView) view.findViewById(R.id.homeview_MagicIndicator).findViewWithTag(0)).performClick();
        assertEquals(0, pager.getCurrentItem());

        // Moves the Robolectric clock a second on before the click, as this file does before each
        // click that is expected to start something or show a dialog.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The first kind row stands for SHOPSERVICE1. It opens ServiceListActivity with that code
        // and with a flag saying that the request came from the home view.
        kinds.getChildAt(0).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ServiceListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SHOPSERVICE1", next.getStringExtra("ServiceCode_Key"));
        assertTrue(next.getBooleanExtra("IsFromHomeView_Key", false));
    }

    @Test
    public void recommendationsShownAgainOnTheSecondTabLeaveTheFirstPageItsOwnProducts() throws Exception {
        HomeView view = new HomeView(host);
        host.setContentView(view);
        ViewPager pager = view.findViewById(R.id.homeview_ViewPager);
        SdkTestEnv.await("store", () -> pager.getAdapter().getCount() == 2);
        pager.setCurrentItem(1, false);
        // the store's recommendations (kept in the cache) are shown again while the second tab is current
        List<String> titles = new ArrayList<>();
        // Titles and lists are filled in the same order, so index i of each belongs to the same
        // recommended service.
        List<List<Products>> lists = new ArrayList<>();
        for (RecommendService service : CloudPcCache.getRecommendServices()) {
            titles.add(service.getService_name());
            lists.add(service.getProList());
        }
        // The data is passed while page 1 is current, which is the case under test: page 0 must
        // keep the products it already had.
        view.setRecommendServiceData(titles, lists);
        pager.setCurrentItem(0, false);
        layout(view);
        View shown = null; // the page seen: the last child drawn at the pager's place
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page's left edge equals the pager's scroll offset only for the page on screen.
            // With page 0 current, both are 0 after layout.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                shown = pager.getChildAt(i);
            }
        }
        TextView first = ((RecyclerView) shown).getChildAt(0).findViewById(R.id.servicecommend_item_name);
        assertEquals("Cloud PC Standard", first.getText().toString()); // SHOPSERVICE1's first, not "Office PC"
    }

    @Test
    public void homeView1ShowsRecommendedProductsAndSwitchesTabs() throws Exception {
        // HomeView1 is hosted the same way as HomeView but has its own layout and ids.
        HomeView1 view = new HomeView1(host);
        host.setContentView(view);
        GridView recommended = view.findViewById(R.id.dl_homeView_servicecommendGridView);
        // Sixteen items show that the whole recommended set reached the grid.
        SdkTestEnv.await("recommended", () -> recommended.getAdapter().getCount() == 16);
        // A click on the used tab does three things together: it shows the used layout, hides the
        // game layout and checks the tab's box.
        view.findViewById(R.id.dl_homeView_tab_used).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.dl_homeView_usedLayout).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.dl_homeView_gameLayout).getVisibility());
        assertTrue(((CheckBox) view.findViewById(R.id.dl_homeView_tab_usedCheckBox)).isChecked());
    }

    @Test
    public void homeView1ShowsAMembersUsedTimeFromTheServer() throws Exception {
        // The user type and the stored phone number are set before the view is built; member3 is
        // the account whose used time is checked.
        UserSettings.setUserType("member");
        SPUtils.put(host, "UserPhoneNum", "member3");
        HomeView1 view = new HomeView1(host);
        host.setContentView(view);
        // A view is not resumed by its activity, so the test calls onResume itself before waiting
        // for the used time from the server.
        view.onResume();
        TextView all = view.findViewById(R.id.dl_homeView_all_timeLen);
        // The total arrives after the call, so the label is polled until it reads "Total: 95".
        SdkTestEnv.await("used time", () -> "Total: 95".equals(all.getText().toString()));
    }

    @Test
    public void theUserPictureOpensLoginForAVisitorAndUserInfoForAMember() throws Exception {
        // With no member type set, the click shows a HintDialog and starts no activity.
        HomeView1 view = new HomeView1(host);
        host.setContentView(view);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.findViewById(R.id.dl_homeView_userImg).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof HintDialog);
        assertNull(shadowOf(host).getNextStartedActivity());

        // It is the same view and the same button. Setting the member type between the two clicks
        // is enough to change what the click does, so the type is read when the click happens.
        UserSettings.setUserType("member");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.findViewById(R.id.dl_homeView_userImg).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
