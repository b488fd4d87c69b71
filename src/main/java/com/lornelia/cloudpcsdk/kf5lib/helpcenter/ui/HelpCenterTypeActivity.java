/*
 * The help centre: the platform's categories, a category's forums, a forum's posts and a post, one level above
 * the other (back goes up a level), and a search over the posts whose empty result is said on screen.
 */
package com.lornelia.cloudpcsdk.kf5lib.helpcenter.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixveLor.endpoints.ApiUrls;
import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.kf5lib.system.base.BaseListAdapter;
import com.lornelia.cloudpcsdk.kf5lib.system.b.HelpDeskRequester;
import com.lornelia.cloudpcsdk.kf5lib.system.c.RequestCallback;
import com.lornelia.cloudpcsdk.kf5lib.system.e.HelpDeskUser;
import com.lornelia.cloudpcsdk.kf5lib.system.e.JsonHelper;
import com.lornelia.cloudpcsdk.kf5lib.system.swipeback.BaseSwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpCenterTypeActivity extends BaseSwipeBackActivity {

    /**
     * Level kinds in depth order. open() steps from CATEGORIES to FORUMS and from FORUMS to POSTS;
     * a row of any other kind opens a single POST.
     */
    static final int CATEGORIES = 0, FORUMS = 1, POSTS = 2, POST = 3;

    /** One level shown: its kind, title and rows (a post's level has no rows). */
    private static class Level {
        final int kind;
        final String title;
        final List<JSONObject> items = new ArrayList<>();
        /**
         * Set only on a POST level, to the post's HTML content, or to "" when the answer has no
         * post.
         */
        String content;

        Level(int kind, String title) {
            this.kind = kind;
            this.title = title;
        }
    }

    /**
     * Stack of loaded levels, with the one on screen last. A level is pushed only after its
     * request succeeds, so a failed load leaves the current level showing.
     */
    private final List<Level> levels = new ArrayList<>();
    private TextView titleView, emptyView, postContent;
    private ListView listView;
    private View postView;
    private EditText searchInput;
    private ItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.kf5_activity_anim_in, R.anim.kf5_anim_stay);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kf5_activity_help_center);
        titleView = (TextView) findViewById(R.id.kf5_title);
        emptyView = (TextView) findViewById(R.id.kf5_empty_view);
        postView = findViewById(R.id.kf5_post_view);
        postContent = (TextView) findViewById(R.id.kf5_post_content);
        searchInput = (EditText) findViewById(R.id.kf5_search_input);
        listView = (ListView) findViewById(R.id.kf5_help_center_list);
        adapter = new ItemAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row belongs to the top level, because show() hands the adapter that level's
                // item list, so the top level decides what the click opens.
                open(levels.get(levels.size() - 1), (JSONObject) adapter.getItem(position));
            }
        });
        findViewById(R.id.kf5_return_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.kf5_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchInput.getText().toString().trim());
            }
        });
        // The root request starts here. Until it answers, levels is empty, so back leaves the
        // screen.
        load(new Level(CATEGORIES, getString(R.string.kf5_help_center)),
                ApiUrls.categoryListUrl(HelpDeskUser.getPlatformUrl(), params(null, null)), "categories");
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after super.finish() so that it applies to this closing.
        overridePendingTransition(R.anim.kf5_anim_stay, R.anim.kf5_activity_anim_out);
    }

    @Override
    public void onBackPressed() {
        // Pops one level and shows the one below it again from its stored rows, without a new
        // request. With one level or none, back closes the screen.
        if (levels.size() > 1) {
            levels.remove(levels.size() - 1);
            show(levels.get(levels.size() - 1));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every request carries the user's token, and key is added only when it is non-null; e.g.
     * params("forum_id", "7") gives userToken plus forum_id=7.
     */
    private Map<String, String> params(String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put("userToken", HelpDeskUser.getUserToken());
        if (key != null) {
            params.put(key, value);
        }
        return params;
    }

    private void open(Level from, JSONObject item) {
        String id = item.optString("id");
        String title = item.optString("title");
        if (from.kind == CATEGORIES) {
            load(new Level(FORUMS, title), ApiUrls.categoryForumsUrl(HelpDeskUser.getPlatformUrl(), params("category_id", id)), "forums");
        } else if (from.kind == FORUMS) {
            load(new Level(POSTS, title), ApiUrls.forumPostsUrl(HelpDeskUser.getPlatformUrl(), params("forum_id", id)), "posts");
        } else {
            load(new Level(POST, title), ApiUrls.postViewUrl(HelpDeskUser.getPlatformUrl(), params("post_id", id)), "post");
        }
    }

    private void search(String query) {
        // A query that is blank after trimming sends nothing.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        // Results form a POSTS level titled with the query, so a row click opens a post and back
        // returns to the level the search started from.
        load(new Level(POSTS, query), ApiUrls.postSearchUrl(HelpDeskUser.getPlatformUrl(), params("query", query)), "posts");
    }

    /** Asks the platform for a level's content (field key of the answer's data) and shows it on top. */
    private void load(final Level level, String url, final String key) {
        HelpDeskRequester.getInstance().get(url, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject json = JsonHelper.parse(result);
                JSONObject data = JsonHelper.getObject(json, "data");
                // A non-zero error, or an answer without data, goes to onFailure with the server's
                // message, and nothing is pushed.
                if (JsonHelper.getInt(json, "error") != 0 || data == null) {
                    onFailure(JsonHelper.getString(json, "message"));
                    return;
                }
                if (level.kind == POST) {
                    JSONObject post = JsonHelper.getObject(data, "post");
                    level.content = post == null ? "" : post.optString("content");
                } else {
                    JSONArray array = JsonHelper.getArray(data, key);
                    // A missing array leaves the level with no rows, which show() reports through
                    // the empty view.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        level.items.add(array.optJSONObject(i));
                    }
                }
                // The level is pushed only here, on success, then drawn.
                levels.add(level);
                show(level);
            }

            @Override
            public void onFailure(String error) {
                // The failure text goes into emptyView while the list below keeps the previous
                // level's rows.
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(getString(R.string.kf5_load_failed, error));
            }
        });
    }

    private void show(Level level) {
        titleView.setText(level.title);
        boolean post = level.kind == POST;
        postView.setVisibility(post ? View.VISIBLE : View.GONE);
        listView.setVisibility(post ? View.GONE : View.VISIBLE);
        if (post) {
            // The title is HTML-escaped, but the post content is rendered as HTML as it came from
            // the server.
            postContent.setText(Html.fromHtml("<h3>" + TextUtils.htmlEncode(level.title) + "</h3>" + level.content));
        }
        // Only a list level with no rows counts as empty; a post level never does.
        boolean empty = !post && level.items.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // The text is reset on every show, replacing any failure message left by load().
        emptyView.setText(R.string.kf5_no_search_result);
        // A post level passes its empty items list, which clears the list rows.
        adapter.show(level.items);
    }

    private static class ItemAdapter extends BaseListAdapter<JSONObject> {

        ItemAdapter(Context context) {
            super(context, new ArrayList<JSONObject>());
        }

        void show(List<JSONObject> items) {
            // The adapter keeps the level's own list rather than a copy, so the level and the rows
            // shown stay the same objects.
            data = items;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused, and both of its text fields are set again below.
                convertView = inflateView(R.layout.kf5_help_center_item, parent);
            }
            JSONObject item = data.get(position);
            ((TextView) convertView.findViewById(R.id.kf5_item_title)).setText(item.optString("title"));
            TextView description = (TextView) convertView.findViewById(R.id.kf5_item_description);
            description.setText(item.optString("description"));
            // The description is hidden only when the key is absent; an empty description still
            // shows.
            description.setVisibility(item.has("description") ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
