/*
 * The customer centre: lists the FAQ categories; a tap opens that category's questions and a
 * search from the box opens the matching questions (both in HelpActivity). Feedback is reached from
 * here.
 */
package com.velberio.internetbar.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velberio.internetbar.R;
import com.velberio.internetbar.activity.base.BaseActivity;
import com.velberio.internetbar.adapter.QuestionAdapter;
import com.velberio.internetbar.bean.Question;
import com.velberio.internetbar.constant.ResponseItem;
import com.velberio.internetbar.http.InternetBarApi;

import java.util.List;

/**
 * Both paths into HelpActivity leave some arguments null. A tapped category passes its id and name
 * but no keyword. A search passes only the keyword.
 */
public class CustomerActivity extends BaseActivity {
    private EditText mSearch;
    private RecyclerView mRecyclerView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CustomerActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_center;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.nav_title)).setText(getResources().getString(R.string.app_customer_center));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackActivity.start(CustomerActivity.this);
            }
        });
        mSearch = (EditText) findViewById(R.id.search_et);
        // Triggers on the keyboard's send action or a hardware Enter. For Enter only the key
        // release (ACTION_UP) counts, so the press returns false and falls through unhandled.
        // Returning true consumes the event even when the keyword turns out to be empty.
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP)) {
                    // Trimmed so a keyword of spaces alone counts as empty: "  " shows the keyword
                    // prompt instead of opening a search.
                    String word = mSearch.getText().toString().trim();
                    if (TextUtils.isEmpty(word)) {
                        showMessage(getResources().getString(R.string.keyword_search));
                    } else {
                        // Category id and title stay null here because the search identifies
                        // questions by keyword alone.
                        HelpActivity.start(CustomerActivity.this, null, word, null);
                    }
                    return true;
                }
                return false;
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.customer_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Only starts the category request. The list has no adapter until onQuestionsLoaded is
        // called with a result.
        InternetBarApi.getCategories(this);
    }

    /**
     * On a failure code or a null payload, shows the server's message and leaves the current list
     * untouched. An empty list is accepted and simply shows no rows.
     */
    public void onQuestionsLoaded(ResponseItem<List<Question>> response) {
        if (!response.isSuccess() || response.getData() == null) {
            showMessage(response.getMessage());
            return;
        }
        // Final so the click handler can index it by the clicked position, which lines up with the
        // adapter built on this same list.
        final List<Question> categories = response.getData();
        QuestionAdapter adapter = new QuestionAdapter(R.layout.question_item_view, categories);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Question category = categories.get(position);
                HelpActivity.start(CustomerActivity.this, category.getId(), null, category.getName());
            }
        });
        // Each successful result installs a new adapter, replacing any earlier one.
        mRecyclerView.setAdapter(adapter);
    }
}
