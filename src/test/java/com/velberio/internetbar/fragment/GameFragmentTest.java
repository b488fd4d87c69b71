/*
 * Exercises the game list on pager page 1, which shows a load-more footer row after its items. The
 * first test pages through the served games and opens one. The second removes the server's "games"
 * entry so that the second page fails, puts it back, and taps the failed footer to retry.
 */
package com.velberio.internetbar.fragment;

import static com.velberio.internetbar.AppTestSupport.await;
import static com.velberio.internetbar.AppTestSupport.nextStarted;
import static com.velberio.internetbar.AppTestSupport.row;
import static com.velberio.internetbar.AppTestSupport.rows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.velberio.internetbar.AppTestSupport;
import com.velberio.internetbar.R;
import com.velberio.internetbar.activity.GameDetailActivity;
import com.velberio.internetbar.activity.MainActivity;
import com.velberio.internetbar.adapter.GameAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ContentServer;

/** Job 3: the game list pages by limit/offset, loads more at its end and opens a game. */
@RunWith(RobolectricTestRunner.class)
public class GameFragmentTest {
    @Test
    public void pagesThroughAllGamesWithoutRepeatsAndOpensDetail() throws Exception {
        MainActivity activity = AppTestSupport.startMain();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView list = activity.findViewById(R.id.game_rv);
        await(() -> list.getAdapter() != null);
        GameAdapter adapter = (GameAdapter) list.getAdapter();
        // The first page holds 8 games, so row 8, one past the last item, is the footer.
        assertEquals(8, adapter.getData().size());

        row(list, 8); // the load-more footer comes into view
        // The second page must add g9 to g12 at indexes 8 to 11, right after the first eight, with
        // no repeats.
        await(() -> adapter.getData().size() == 12);
        assertEquals("g9", adapter.getData().get(8).getId());
        assertEquals("g12", adapter.getData().get(11).getId());

        row(list, 12); // past the last page the server has no data: the footer goes
        // Twelve rows for twelve games means no footer row is left.
        await(() -> rows(list) == 12);

        // Row 9 holds the tenth game, g10. It is checked by name and then by the id passed to
        // GameDetailActivity.
        TextView name = row(list, 9).findViewById(R.id.item_name);
        assertEquals("Drift City", name.getText().toString());
        row(list, 9).performClick();
        Intent detail = nextStarted(activity);
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("g10", detail.getStringExtra("id"));
    }

    @Test
    public void retryAfterAFailedPageContinuesWithThatPage() throws Exception {
        ContentServer server = AppTestSupport.server();
        MainActivity activity = AppTestSupport.startMain();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView list = activity.findViewById(R.id.game_rv);
        await(() -> list.getAdapter() != null);
        GameAdapter adapter = (GameAdapter) list.getAdapter();
        JsonElement games = server.data().remove("games");
        try {
            row(list, 8); // the load-more footer comes into view and the second page fails
            // The failed page must turn the footer, still at row 8, into the retry text.
            await(() -> "Load failed, tap to retry".equals(((TextView) row(list, 8)).getText().toString()));
        } finally {
            // Restored before the tap, so the retried request finds the games again.
            server.data().add("games", games);
        }
        row(list, 8).performClick(); // the user taps the failed footer
        // Stops waiting on either outcome, new data or a vanished footer, so the assertions below
        // show which one happened. Success means 12 games, with g9 first after the first page.
        await(() -> adapter.getData().size() > 8 || rows(list) == 8);
        assertEquals(12, adapter.getData().size());
        assertEquals("g9", adapter.getData().get(8).getId());
    }
}
