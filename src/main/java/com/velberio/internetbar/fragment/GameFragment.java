/*
 * Shows a pull-to-refresh list of games, paged eight at a time. initViews sets up the list and
 * sends the first request through InternetBarApi.getGames. onGameListLoaded builds a fresh adapter
 * for page 1 or appends rows for later pages, while onLoadError and the failure branches show an
 * empty layout or end paging. The page field is the shared state: refresh resets it to 1,
 * load-more raises it, and a failed later page lowers it back so the next attempt asks for the
 * same offset.
 */
package com.velberio.internetbar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velberio.internetbar.R;
import com.velberio.internetbar.activity.GameDetailActivity;
import com.velberio.internetbar.adapter.GameAdapter;
import com.velberio.internetbar.bean.GameList;
import com.velberio.internetbar.constant.ResponseItem;
import com.velberio.internetbar.fragment.base.BaseFragment;
import com.velberio.internetbar.http.InternetBarApi;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class GameFragment extends BaseFragment {
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.game_rv)
    RecyclerView mRecyclerView;
    /**
     * 1-based page index; each handler below branches on page == 1 to tell a fresh load from a
     * load-more.
     */
    private int page = 1;
    private GameAdapter adapter;

    public static GameFragment newInstance() {
        Bundle args = new Bundle();
        GameFragment fragment = new GameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game;
    }

    @Override
    protected void initViews() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting the page before requesting makes the reply take the page-1 branch,
                // which rebuilds the adapter instead of appending.
                page = 1;
                requestData();
            }

        });
        requestData();
    }

    private void requestData() {
        // The offset is (page - 1) * 8 with 8 per page, so page 1 starts at 0 and page 3 at 16.
        InternetBarApi.getGames(this, 8, (page - 1) * 8);
    }

    public void onGameListLoaded(ResponseItem<List<GameList>> response) {
        if (response.isSuccess() && response.getData() != null) {
            if (page == 1) {
                adapter = new GameAdapter(R.layout.game_item_view, response.getData());
                adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // This reads the page-1 response captured when the adapter was created:
                        // fewer than 8 items means paging ends; otherwise page advances and the
                        // next batch is requested.
                        if (response.getData().size() < 8) {
                            adapter.loadMoreEnd(true);
                        } else {
                            page++;
                            requestData();
                        }
                    }
                }, mRecyclerView);
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        Intent intent = new Intent(getContext(), GameDetailActivity.class);
                        // Rows are read through the fragment's adapter field, which the callback
                        // parameter shadows; the title is the name and label joined by a hyphen.
                        intent.putExtra("name", String.format("%s-%s", GameFragment.this.adapter.getData().get(position).getName(), GameFragment.this.adapter.getData().get(position).getLabel()));
                        intent.putExtra("id", GameFragment.this.adapter.getData().get(position).getId());
                        startActivity(intent);
                        MobclickAgent.onEvent(getContext(), "game", "click_game_" + GameFragment.this.adapter.getData().get(position).getId());
                    }
                });
                mRecyclerView.setAdapter(adapter);
                mRefreshLayout.setRefreshContent(mRecyclerView);
            } else {
                adapter.addData(response.getData());
                adapter.loadMoreComplete();
            }
        } else {
            // A failed or empty reply on page 1 replaces the list with the empty layout; on a
            // later page it only stops further load-more.
            if (page == 1) {
                View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null);
                mRefreshLayout.setRefreshContent(emptyView);
            } else {
                adapter.loadMoreEnd(true);
            }
        }
    }

    @Override
    public void onLoadError(Throwable error) {
        super.onLoadError(error);
        if (page == 1) {
            View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null);
            mRefreshLayout.setRefreshContent(emptyView);
        } else {
            // Undoing the increment means the retry offered after loadMoreFail requests the same
            // offset again.
            page--;
            adapter.loadMoreFail();
        }
    }

    @Override
    public void finishLoading() {
        if (page == 1) {
            mRefreshLayout.finishRefresh();
        }
    }

    @Override
    public void finishRefreshing() {
        if (page == 1) {
            mRefreshLayout.finishLoadMore();
        }
    }
}
