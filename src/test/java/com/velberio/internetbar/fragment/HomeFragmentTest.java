/*
 * Tests the home feed that MainActivity shows on start: the recommended-services list, the
 * two-page banner, the rolling notice text, and the screens opened by tapping a service or a
 * banner page. pull fakes a downward swipe so the refresh layout reloads. Removing the server's
 * "home" entry during that reload makes it fail and brings up the empty view.
 */
package com.velberio.internetbar.fragment;

import static com.velberio.internetbar.AppTestSupport.await;
import static com.velberio.internetbar.AppTestSupport.nextStarted;
import static com.velberio.internetbar.AppTestSupport.row;
import static com.velberio.internetbar.AppTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velberio.internetbar.AppTestSupport;
import com.velberio.internetbar.R;
import com.velberio.internetbar.activity.GameDetailActivity;
import com.velberio.internetbar.activity.HtmlActivity;
import com.velberio.internetbar.activity.MainActivity;
import com.velberio.internetbar.widget.SimpleBanner;
import com.xiaosu.view.text.VerticalRollingTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ContentServer;

/** Job 2: the home feed (banner, notices, recommended services, pull to refresh, empty view). */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Sends one finger drag straight down at x = 100. It is a down at y = 50, then eight moves at
     * y = 80, 140, … 500 (60 apart) each timed t + y, then an up at y = 500 at t + 600, so the
     * event times rise in order.
     */
    static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 80; y <= 500; y += 60) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    @Test
    public void showsFeedAndOpensRecommendedGameAndBannerPage() throws Exception {
        MainActivity activity = AppTestSupport.startMain();
        RecyclerView services = activity.findViewById(R.id.home_rv);
        // The feed counts as loaded once four service rows are shown.
        await(() -> rows(services) == 4);
        SimpleBanner banner = activity.findViewById(R.id.banner);
        assertEquals(2, banner.getAdapter().getCount());
        VerticalRollingTextView notices = activity.findViewById(R.id.messages);
        assertTrue(notices.isRunning());
        assertEquals("Weekend offer: 20% off all VIP services", notices.getText().toString());

        // The second row is Speed Kings. Its detail intent must carry the id g2 and the name
        // followed by a hyphen and a suffix.
        View second = row(services, 1);
        assertEquals("Speed Kings", ((TextView) second.findViewById(R.id.item_text)).getText().toString());
        second.performClick();
        Intent detail = nextStarted(activity);
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("g2", detail.getStringExtra("id"));
        assertEquals("Speed Kings-Racing", detail.getStringExtra("name"));

        // Clicking the banner's first child must open HtmlActivity with that banner's page
        // address.
        banner.getChildAt(0).performClick();
        Intent page = nextStarted(activity);
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://server.example/pages/welcome.html", page.getStringExtra("url"));
    }

    @Test
    public void pullToRefreshReloadsAndFailureShowsEmptyView() throws Exception {
        ContentServer server = AppTestSupport.server();
        MainActivity activity = AppTestSupport.startMain();
        RecyclerView services = activity.findViewById(R.id.home_rv);
        await(() -> rows(services) == 4);
        // Three getParent steps up from the list reach the SmartRefreshLayout that wraps it.
        SmartRefreshLayout refresh = (SmartRefreshLayout) activity.findViewById(R.id.home_rv).getParent().getParent().getParent();
        JsonElement home = server.data().remove("home");
        try {
            pull(refresh);
            // Refreshing must already be on right after the gesture, before the failing reload
            // finishes and turns it off.
            assertTrue(refresh.isRefreshing());
            await(() -> !refresh.isRefreshing());
            // After the failed load the layout must have exactly two children, and the first must
            // be the empty view's text.
            assertEquals(1, refresh.getChildCount() - 1);
            TextView empty = (TextView) refresh.getChildAt(0);
            assertEquals("Nothing to show. Pull down to retry.", empty.getText().toString());
        } finally {
            server.data().add("home", home);
        }
    }
}
