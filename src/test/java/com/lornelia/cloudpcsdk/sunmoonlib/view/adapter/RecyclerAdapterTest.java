/*
 * Drives RecyclerAdapter on a real RecyclerView inside a visible activity. One test uses a
 * two-column grid with a divider, its blank footer and a footer added later. The other uses an
 * empty view that gives way when data comes, with a header added in between. The fields are built
 * anew for each test, and layOut lets queued layout work run before each count is read.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lornelia.cloudpcsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** The base list adapter's grid divider footer and its empty view. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerAdapterTest {

    /**
     * The activity is made visible so that the list gets a real height, which the empty view
     * copies.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
    private final RecyclerView list = new RecyclerView(activity);
    /**
     * convert binds nothing, because only the number and kind of rows matter here.
     */
    private final RecyclerAdapter<String> adapter = new RecyclerAdapter<String>(list, R.layout.dl_view_gameinfo_recycview_item) {
        @Override
        public void convert(ViewHolder holder, String data, int dataPosition) {
        }
    };

    {
        activity.setContentView(list);
    }

    @Test
    public void aGridDividerShowsItsBlankFooterAndGivesWayToAnAddedFooter() {
        // With a two-column grid and a divider set, the adapter appends a blank footer, so three
        // items plus the footer give four children.
        adapter.setUseGridLayoutManager(true, 2);
        adapter.setDivider(4);
        adapter.addDatas(Arrays.asList("a", "b", "c"));
        layOut();
        assertEquals(4, list.getChildCount()); // the three items and the blank footer

        View more = new View(activity);
        adapter.addFooterView(more);
        // The test reports the insertion itself. The added footer takes the blank footer's place,
        // so the count stays at four and the last child is the added view.
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
        layOut();
        assertEquals(4, adapter.getItemCount());
        assertEquals(4, list.getChildCount());
        assertSame(more, list.getChildAt(3));
    }

    @Test
    public void dataAfterTheEmptyViewBringsBackAHeaderAddedMeanwhile() {
        View empty = new View(activity);
        adapter.setEmptyView(empty);
        adapter.setUseLinearLayoutManager(true);
        layOut();
        // With no data, the empty view is stretched to the list's full height.
        assertEquals(list.getHeight(), empty.getLayoutParams().height);

        View header = new View(activity);
        adapter.addHeaderView(header);
        adapter.addData("a");
        layOut();
        // Once data arrives, the empty view shrinks to 0 and the list shows three children, the
        // header among them.
        assertEquals(0, empty.getLayoutParams().height);
        assertEquals(3, list.getChildCount());
    }

    /** Lets the list lay out what it was told of, and run what that posted. */
    private void layOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
