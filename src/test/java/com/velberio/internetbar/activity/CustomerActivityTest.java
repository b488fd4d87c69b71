/*
 * Walks the FAQ screens by taking each Intent an activity starts from its shadow and building the
 * next activity from it, since Robolectric only records started activities. One flow goes from
 * category list to question list to question detail, checking the extras passed and the fields
 * shown. The other searches from the centre and then again inside HelpActivity. Row counts are
 * read from the adapters and polled, because the lists fill from the content server after setup.
 */
package com.velberio.internetbar.activity;

import static com.velberio.internetbar.AppTestSupport.await;
import static com.velberio.internetbar.AppTestSupport.click;
import static com.velberio.internetbar.AppTestSupport.nextStarted;
import static com.velberio.internetbar.AppTestSupport.row;
import static com.velberio.internetbar.AppTestSupport.rows;
import static com.velberio.internetbar.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.velberio.internetbar.AppTestSupport;
import com.velberio.internetbar.R;
import com.velberio.internetbar.adapter.QuestionDetailAdapter;
import com.velberio.internetbar.bean.QuestionDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8 (FAQ): categories, a category's questions, keyword search, a question's detail. */
@RunWith(RobolectricTestRunner.class)
public class CustomerActivityTest {
    @Test
    public void categoriesLeadToQuestionsAndDetail() throws Exception {
        AppTestSupport.server();
        CustomerActivity centre = Robolectric.setupActivity(CustomerActivity.class);
        View categories = centre.findViewById(R.id.customer_rv);
        // Three categories load; position 1 is the second one, c2.
        await(() -> rows(categories) == 3);
        // row() lays the list out first, so position 1 has a view holder to tap.
        row(categories, 1).performClick();
        Intent list = nextStarted(centre);
        assertEquals("c2", list.getStringExtra("categoryId"));
        assertEquals("Recharge and billing", list.getStringExtra("title"));

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, list).setup().get();
        View questions = help.findViewById(R.id.customer_rv);
        // c2 has two questions; tapping position 1 opens q4.
        await(() -> rows(questions) == 2);
        assertEquals("Recharge and billing", text(help, R.id.nav_title));
        row(questions, 1).performClick();
        Intent detailIntent = nextStarted(help);
        QuestionDetail detail = (QuestionDetail) detailIntent.getSerializableExtra("question_detail");
        assertEquals("q4", detail.getId());

        QuestionDetailActivity page = Robolectric.buildActivity(QuestionDetailActivity.class, detailIntent).setup().get();
        // Checked without waiting, because the detail page shows the QuestionDetail carried in the
        // Intent.
        assertEquals("What does VIP change in the price?", text(page, R.id.name));
        assertEquals("2026-10-06 16:45", text(page, R.id.create_time));
    }

    @Test
    public void searchFiltersByKeywordAndEmptyKeywordSendsNothing() throws Exception {
        AppTestSupport.server();
        CustomerActivity centre = Robolectric.setupActivity(CustomerActivity.class);
        EditText box = centre.findViewById(R.id.search_et);
        box.setText("network");
        // The keyboard's send action is what starts a search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Intent search = nextStarted(centre);
        assertEquals("network", search.getStringExtra("keyword"));
        // A keyword search carries no category.
        assertNull(search.getStringExtra("categoryId"));

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, search).setup().get();
        View questions = help.findViewById(R.id.customer_rv);
        await(() -> rows(questions) == 1);
        // The keyword network matches only q5.
        assertEquals("q5", ((QuestionDetailAdapter) ((android.support.v7.widget.RecyclerView) questions).getAdapter()).getData().get(0).getId());

        EditText helpBox = help.findViewById(R.id.search_et);
        helpBox.setText("balance");
        helpBox.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Searching inside HelpActivity reloads the same list, here to the two matches for
        // balance.
        await(() -> rows(questions) == 2);
        helpBox.setText("");
        helpBox.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The empty-keyword toast is checked without waiting, and the count staying at 2 shows
        // that the list was not reloaded.
        assertEquals("Please enter a keyword", AppTestSupport.toast());
        assertEquals(2, rows(questions));
    }
}
