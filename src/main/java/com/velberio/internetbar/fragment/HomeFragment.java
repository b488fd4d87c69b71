/*
 * Builds the home tab: a banner carousel, a rolling message line and a two-column grid of
 * recommended games. All three are filled from one InternetBarApi.getHome request, sent on setup
 * and on each pull-to-refresh. onHomeLoaded stores the reply in home, which the banner click
 * handler later indexes by position, and shows either the scroll view or an empty layout. The
 * rolling text starts only when messages exist; it is stopped in onStop and restarted in onStart,
 * so it runs only while the fragment is visible.
 */
package com.velberio.internetbar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.CloudpcSdkProvider;
import com.velberio.internetbar.R;
import com.velberio.internetbar.activity.GameDetailActivity;
import com.velberio.internetbar.activity.HtmlActivity;
import com.velberio.internetbar.activity.LoginActivity;
import com.velberio.internetbar.adapter.RecommendAdapter;
import com.velberio.internetbar.bean.Home;
import com.velberio.internetbar.constant.GlideBannerLoader;
import com.velberio.internetbar.constant.ResponseItem;
import com.velberio.internetbar.fragment.base.BaseFragment;
import com.velberio.internetbar.http.InternetBarApi;
import com.velberio.internetbar.manager.LoginManager;
import com.velberio.internetbar.widget.SimpleBanner;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.xiaosu.view.text.VerticalRollingTextView;
import com.xiaosu.view.text.DataSetAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.mScrollView)
    NestedScrollView mScrollView;
    @BindView(R.id.banner)
    SimpleBanner mBanner;
    @BindView(R.id.home_rv)
    RecyclerView mRecyclerView;
    @BindView(R.id.messages)
    VerticalRollingTextView mRollingTextView;
    private RecommendAdapter adapter;
    /**
     * Last successful reply; null until the first load succeeds, and read by the banner click
     * handler and by onStart.
     */
    private Home home;

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViews() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The grid sits inside a NestedScrollView, so its own nested scrolling is turned off and
        // the outer view scrolls everything.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestData();
            }

        });
        mBanner.setOnBannerItemClickListener(new SimpleBanner.OnBannerItemClickListener() {
            @Override
            public void onBannerItemClick(int position) {
                if (TextUtils.equals(home.getBanners().get(position).getLinkUrl(), "http://pay")) {
                    if(LoginManager.getInstance(getContext()).getUser() == null){
                        LoginActivity.start(getContext());
                        // This early return skips the analytics event below, so a click that only
                        // leads to login is not counted.
                        return;
                    }else{
                        CloudpcSdkProvider.toChargePage(getContext());
                    }
                } else {
                    HtmlActivity.start(getContext(), home.getBanners().get(position).getLinkUrl());
                }
                MobclickAgent.onEvent(getContext(), "home", "click_banner_" + position);
            }
        });
        requestData();
    }

    private void requestData() {
        InternetBarApi.getHome(this);
    }

    public void onHomeLoaded(ResponseItem<Home> response) {
        if (response.isSuccess() && response.getData() != null) {
            home = response.getData();
            List<String> urlList = new ArrayList<>();
            // Image URLs are copied in banner order, so banner position i shows
            // home.getBanners().get(i), which the click handler relies on.
            for (Home.Banner banner : home.getBanners()) {
                urlList.add(banner.getImageUrl());
            }
            mBanner.setImageLoader(GlideBannerLoader.getInstance());
            mBanner.setViewUrls(urlList);
            mRollingTextView.setDataSetAdapter(new DataSetAdapter<String>(home.getMessages()) {
                @Override
                protected CharSequence text(String los) {
                    return los;
                }
            });
            // A null or empty message list leaves the rolling text stopped.
            if (home.getMessages() != null && home.getMessages().size() > 0) {
                mRollingTextView.run();
            }
            // Each successful reload builds a new adapter and click listener rather than updating
            // the existing ones.
            adapter = new RecommendAdapter(R.layout.recommend_item_view, home.getRecommendServices());
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Intent intent = new Intent(getContext(), GameDetailActivity.class);
                    intent.putExtra("name", String.format("%s-%s", HomeFragment.this.adapter.getData().get(position).getName(), HomeFragment.this.adapter.getData().get(position).getLabel()));
                    intent.putExtra("id", HomeFragment.this.adapter.getData().get(position).getId());
                    startActivity(intent);
                    MobclickAgent.onEvent(getContext(), "home", "click_recommend_" + HomeFragment.this.adapter.getData().get(position).getId());
                }
            });
            mRecyclerView.setAdapter(adapter);
            // Success puts the scroll view back as refresh content, replacing any empty layout
            // left by an earlier failed load.
            mRefreshLayout.setRefreshContent(mScrollView);
        } else {
            // A failed reply, or one without data, replaces the whole content with the empty
            // layout, inflated without a parent.
            View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null);
            mRefreshLayout.setRefreshContent(emptyView);
        }
    }

    @Override
    public void onLoadError(Throwable error) {
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null);
        mRefreshLayout.setRefreshContent(emptyView);
    }

    @Override
    public void finishLoading() {
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void finishRefreshing() {
        mRefreshLayout.finishLoadMore();
    }

    @Override
    public void onStart() {
        super.onStart();
        // These are the same checks as after a load, so returning to the fragment resumes the
        // messages only when there are some.
        if (home != null && home.getMessages() != null && home.getMessages().size() > 0) {
            mRollingTextView.run();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The view is stopped only if it is running, so leaving a fragment with no messages does
        // nothing.
        if (mRollingTextView.isRunning()) {
            mRollingTextView.stop();
        }
    }
}
