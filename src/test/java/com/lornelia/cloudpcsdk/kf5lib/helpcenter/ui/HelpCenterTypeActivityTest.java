/*
 * Walks the help center activity through its levels with HelpDeskStub running: categories, the
 * forums of a category, the posts of a forum and one post, then back again. It also runs one
 * search that has a match and one that has none. One ListView shows every level and the title bar
 * names the level being shown, so the tests wait on the title to know that a level has loaded. The
 * help desk setup and the user token come before the activity is built.
 */
package com.lornelia.cloudpcsdk.kf5lib.helpcenter.ui;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.kf5lib.system.b.HelpDeskInitializer;
import com.lornelia.cloudpcsdk.kf5lib.system.e.HelpDeskUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.HelpDeskStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterTypeActivityTest {
    /**
     * The list is looked up once and reused at every level, since the tests read the same view for
     * categories, forums, posts and search results.
     */
    private HelpCenterTypeActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HelpDeskStub.start();
        HelpDeskInitializer.init(app);
        // This is set before the activity is built, because the categories are requested as the
        // activity starts.
        HelpDeskUser.setUserToken("t-13800000001");
        activity = Robolectric.buildActivity(HelpCenterTypeActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.kf5_help_center_list);
    }

    /**
     * Polls for up to 15 seconds. Each round runs what the main looper has queued, such as
     * callbacks posted back to it, and then sleeps 20 ms. fail throws, so a timeout ends the test
     * with the name of what never came.
     */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.kf5_title)).getText().toString();
    }

    /**
     * Rows are JSON objects. optString gives an empty string for a row without a title, so the
     * assertion fails rather than throwing.
     */
    private String row(int position) {
        return ((JSONObject) list.getAdapter().getItem(position)).optString("title");
    }

    /**
     * This only starts the search; callers wait for its result.
     */
    private void search(String query) {
        ((EditText) activity.findViewById(R.id.kf5_search_input)).setText(query);
        activity.findViewById(R.id.kf5_search_btn).performClick();
    }

    @Test
    public void categoriesForumsPostsAndAPost() throws Exception {
        await("categories", () -> list.getAdapter().getCount() == 2);
        assertEquals("Getting started", row(0));
        // A null view at position 0 is enough for the click listener, and the position also serves
        // as the id.
        list.performItemClick(null, 0, 0);
        // The title changes to the chosen category once its forums are shown, so the count is
        // checked only after the title changes.
        await("forums", () -> title().equals("Getting started"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Account", row(0));
        list.performItemClick(null, 0, 0);
        await("posts", () -> title().equals("Account"));
        assertEquals("I forgot my password", row(1));
        list.performItemClick(null, 1, 1);
        await("post", () -> title().equals("I forgot my password"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kf5_post_view).getVisibility());
        String content = ((TextView) activity.findViewById(R.id.kf5_post_content)).getText().toString();
        assertTrue(content, content.contains("Tap Forgot password on the login screen."));

        // Going back from a post returns to the posts of its forum: the forum title and the list
        // come back.
        activity.onBackPressed();
        assertEquals("Account", title());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void searchShowsMatchesOrSaysThereAreNone() throws Exception {
        await("categories", () -> list.getAdapter().getCount() == 2);
        search("LINE TEST");
        // A search titles the list with the query itself.
        await("matches", () -> title().equals("LINE TEST"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("The picture lags", row(0));

        search("refund policy for moon travel");
        TextView empty = (TextView) activity.findViewById(R.id.kf5_empty_view);
        await("no matches", () -> empty.getVisibility() == View.VISIBLE);
        // When nothing matches, the adapter is empty and the empty view shows the no-result text.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.kf5_no_search_result), empty.getText().toString());
    }
}
