/*
 * Lists FAQ questions, either for a category or for a search keyword, and opens a question's
 * detail when tapped. start packs the optional category, keyword and title into the intent, and
 * initViews reads them back. A given keyword triggers a search; otherwise the category is loaded.
 * showQuestions renders each result, creating the adapter once and replacing its data on later
 * results, and the search box runs the same search from the keyboard.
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velberio.internetbar.R;
import com.velberio.internetbar.activity.base.BaseActivity;
import com.velberio.internetbar.adapter.QuestionDetailAdapter;
import com.velberio.internetbar.bean.QuestionDetail;
import com.velberio.internetbar.constant.ResponseItem;
import com.velberio.internetbar.http.InternetBarApi;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView mBack;
    @BindView(R.id.nav_title)
    TextView mNavTitle;
    @BindView(R.id.customer_rv)
    RecyclerView mRecyclerView;
    @BindView(R.id.search_et)
    EditText mSearch;

    /**
     * categoryId and keyword are null when start was given an empty value for them, because start
     * omits empty extras.
     */
    private String categoryId;
    private String keyword;
    private String title;
    private QuestionDetailAdapter adapter;

    /**
     * An empty category or keyword is left out of the intent, so it reads back as null. title is
     * always put, even when it is null.
     */
    public static void start(Context context, String categoryId, String keyword, String title) {
        Intent intent = new Intent(context, HelpActivity.class);
        if (!TextUtils.isEmpty(categoryId)) {
            intent.putExtra("categoryId", categoryId);
        }
        if (!TextUtils.isEmpty(keyword)) {
            intent.putExtra("keyword", keyword);
        }
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer;
    }

    @Override
    protected void initViews() {
        categoryId = getIntent().getStringExtra("categoryId");
        keyword = getIntent().getStringExtra("keyword");
        title = getIntent().getStringExtra("title");
        // A missing or empty title falls back to the help_list string.
        if (TextUtils.isEmpty(title)) {
            mNavTitle.setText(getResources().getString(R.string.help_list));
        } else {
            mNavTitle.setText(title);
        }

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the send action or on the Enter key. With a key event, only ACTION_UP
                // searches, so one Enter press (a down followed by an up) runs exactly one search.
                // An editor action arrives with a null event and searches at once. Returning true
                // consumes both the down and the up.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
                    if (event == null) {
                        searchQuestions();
                    } else {
                        switch (event.getAction()) {
                            case KeyEvent.ACTION_UP:
                                //执行查询方法
                                searchQuestions();
                                break;
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        // A given keyword is placed in the box and searched, and the category is then not loaded
        // even if one was passed.
        if (!TextUtils.isEmpty(keyword)) {
            mSearch.setText(keyword);
            searchQuestions();
        } else {
            loadQuestionsByCategory();
        }
    }

    @Override
    protected boolean hasNavBar() {
        return true;
    }

    /**
     * The adapter is created on the first successful result and reused afterwards, so the click
     * listener and setAdapter run only once. A failed or null-data result empties an existing
     * list; if no adapter exists yet, nothing is shown.
     */
    public void showQuestions(ResponseItem<List<QuestionDetail>> responseItem) {
        if (responseItem.isSuccess() && responseItem.getData() != null) {
            if (adapter != null) {
                adapter.replaceData(responseItem.getData());
            } else {
                adapter = new QuestionDetailAdapter(R.layout.question_item_view, responseItem.getData());
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Reads the item from the field adapter's current data, which refers to
                        // the same adapter as the callback argument.
                        QuestionDetailActivity.start(HelpActivity.this, HelpActivity.this.adapter.getData().get(position));
                        MobclickAgent.onEvent(getApplicationContext(), "question", "click_" + HelpActivity.this.adapter.getData().get(position).getId());
                    }
                });
                mRecyclerView.setAdapter(adapter);
            }
        } else {
            if (adapter != null) {
                adapter.replaceData(new ArrayList<QuestionDetail>());
            }
        }
    }

    private void loadQuestionsByCategory() {
        InternetBarApi.getFaqs(this, categoryId);
    }

    @OnClick
    void clickBack() {
        finish();
    }

    private void searchQuestions() {
        // Empty text shows the keyword_search prompt instead of sending a request; non-empty text
        // is sent trimmed.
        if (TextUtils.isEmpty(mSearch.getText().toString())) {
            showMessage(getResources().getString(R.string.keyword_search));
        } else {
            InternetBarApi.searchFaqs(this, mSearch.getText().toString().trim());
        }
    }
}
