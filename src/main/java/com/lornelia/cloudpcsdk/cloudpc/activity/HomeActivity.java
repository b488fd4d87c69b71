/*
 * Home screen showing a banner carousel, a text marquee, the user's often-used products, game and
 * work service kinds, and a tabbed pager of recommended products. onCreate finds the views, then
 * setupWidgets builds the adapters, calls mPresenter.init() and starts a refresh. Pull-to-refresh
 * and the error-page button both call mPresenter.getAllData(false). The presenter answers through
 * the IHomeActivityView setters; each setter hides the error page, fills one widget or adapter,
 * and most end the refresh spinner. Clicks on tiles, banners and marquee lines are throttled by
 * FastClickUtil and open list, detail or web activities.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.bgabannerlib.BGABanner;
import com.lornelia.cloudpcsdk.cloudpc.bean.AdBanner;
import com.lornelia.cloudpcsdk.cloudpc.bean.AdText;
import com.lornelia.cloudpcsdk.cloudpc.bean.CheckUserData;
import com.lornelia.cloudpcsdk.cloudpc.bean.KindsData;
import com.lornelia.cloudpcsdk.cloudpc.bean.Products;
import com.lornelia.cloudpcsdk.cloudpc.bean.ServiceType;
import com.lornelia.cloudpcsdk.cloudpc.bean.ServiceTypeInfo;
import com.lornelia.cloudpcsdk.cloudpc.bean.UsedTimeLen;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.presenter.HomeActivityPresenter;
import com.lornelia.cloudpcsdk.cloudpc.utils.FastClickUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.GlideUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.websocket.WebSocketUtil;
import com.lornelia.cloudpcsdk.cloudpc.wiget.adapter.CommendIndicatorAdapter;
import com.lornelia.cloudpcsdk.cloudpc.wiget.adapter.HomeRecyclerAdapter;
import com.lornelia.cloudpcsdk.cloudpc.wiget.adapter.ServiceCommendVPAdapter;
import com.lornelia.cloudpcsdk.refreshlayoutlib.TwinklingRefreshLayout;
import com.lornelia.cloudpcsdk.refreshlayoutlib.RefreshListenerAdapter;
import com.lornelia.cloudpcsdk.refreshlayoutlib.header.progresslayout.ProgressLayout;
import com.lornelia.cloudpcsdk.sunmoonlib.util.ConvertUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.view.MarqueeView;
import com.lornelia.cloudpcsdk.tabindicatorlib.MagicIndicator;
import com.lornelia.cloudpcsdk.tabindicatorlib.ViewPagerHelper;
import com.lornelia.cloudpcsdk.tabindicatorlib.buildins.commonnavigator.CommonNavigator;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BActivity<Contract.IHomeActivityView, HomeActivityPresenter>
        implements BGABanner.Delegate<ImageView, AdBanner>,
        Contract.IHomeActivityView,
        CommendIndicatorAdapter.OnTabClickedListener,
        HomeRecyclerAdapter.OnItemClickedListener,
        MarqueeView.OnItemClickListener {
    private TwinklingRefreshLayout refreshLayout;
    private BGABanner banner;
    private MarqueeView marqueeView;
    private View ofenUsedLabel;
    private RecyclerView ofenUsedRecyclerView;
    private RecyclerView gameKindsRecyclerView;
    private RecyclerView workKindsRecyclerView;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private TextView gameKindsLabel;

    private TextView gameKindsDescript;
    private View workKindsLayout;
    private TextView workKindsLabel;
    private TextView workKindsDescript;
    private View errPageLayout;


    private HomeRecyclerAdapter ofenUsedAdapter;
    private HomeRecyclerAdapter gameKindsAdapter;
    private HomeRecyclerAdapter workKindsAdapter;
    private CommendIndicatorAdapter indicatorAdapter;
    private ServiceCommendVPAdapter commendAdapter;
    /**
     * Marquee models, kept in the same order as the strings handed to the marquee, so
     * onItemClick's position indexes straight into this list.
     */
    private List<AdText> adTexts;
    private boolean skipNextResume;
    /**
     * User type read once when the activity is constructed (see the initializer below); onResume
     * compares the current stored type with it to detect a switch to "member".
     */
    private String userType;
    {
        userType = UserSettings.getUserType();
    }

    /**
     * Sizes the ViewPager to fit its largest page, laid out two products per row. maxRow ends as
     * the biggest page size; for example, pages of 3 and 5 products give maxRow 5, so rows = 5/2 +
     * 5%2 = 3 and the height is 3 * singleHeight. A null or empty list, or any null page, returns
     * without resizing.
     */
    private void adjustViewPagerHeight(List<List<Products>> lists) {
        int maxRow = 0;
        if(lists == null || lists.size() <= 0) return;
        for (List<Products> item:lists) {
            if (item != null) {
                maxRow = maxRow < item.size() ? item.size() : maxRow;
            } else {
                return;
            }
        }
        int singleHeight = getDimensionByIndex(320);
        int sumHeight = singleHeight * (maxRow / 2 + maxRow % 2);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // A view with no layout params yet gets full-width params; the height is overwritten just
        // below in either case.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sumHeight);
        }
        params.height = sumHeight;
        viewPager.setLayoutParams(params);
    }

    /**
     * Binds view fields and the two click listeners that this activity wires itself; both clicks
     * are ignored when they come too fast after the previous one.
     */
    private void initViews() {
        this.refreshLayout = (TwinklingRefreshLayout) this.findViewById(R.id.homeFrag_RefreshLayout);
        this.banner = (BGABanner) this.findViewById(R.id.homeFrag_BGABanner);
        this.marqueeView = (MarqueeView) this.findViewById(R.id.homeFrag_MarqueeView);
        this.ofenUsedLabel = this.findViewById(R.id.homeFrag_ofenUsed_label);
        this.ofenUsedRecyclerView = (RecyclerView) this.findViewById(R.id.homeFrag_recyclerView_ofenUsed);
        this.gameKindsRecyclerView = (RecyclerView) this.findViewById(R.id.homeFrag_recyclerView_gameKinds);
        this.workKindsRecyclerView = (RecyclerView) this.findViewById(R.id.homeFrag_recyclerView_workKinds);
        this.ofenUsedRecyclerView = (RecyclerView) this.findViewById(R.id.homeFrag_recyclerView_ofenUsed);
        this.magicIndicator = (MagicIndicator) this.findViewById(R.id.homeFrag_MagicIndicator);
        this.viewPager = (ViewPager) this.findViewById(R.id.homeFrag_ViewPager);

        this.gameKindsLabel = (TextView) this.findViewById(R.id.homeFrag_gameKinds_llabel);
        this.gameKindsDescript = (TextView) this.findViewById(R.id.homeFrag_gameKinds_descript);
        this.workKindsLabel = (TextView) this.findViewById(R.id.homeFrag_workKinds_label);
        this.workKindsDescript = (TextView) this.findViewById(R.id.homeFrag_workKinds_descript);
        this.workKindsLayout = this.findViewById(R.id.homeFrag_workKinds_ll);

        this.errPageLayout = this.findViewById(R.id.homeFrag_errpage_layout);

        this.findViewById(R.id.homeAct_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastClickUtil.isFastClick()) {
                    startActivity(new Intent(HomeActivity.this, SettingActivity.class));
                }
            }
        });

        //错误页面重新获取
        this.findViewById(R.id.homeFrag_errpage_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastClickUtil.isFastClick()) {
                    // Reloads all sections; any data setter that then succeeds hides the error
                    // page again.
                    mPresenter.getAllData(false);
                }
            }
        });
    }

    /**
     * Must run after initViews, since every step uses the bound views. The pull-down header is the
     * only refresh direction, because load-more and bottom overscroll are turned off.
     */
    private void setupWidgets() {
        ProgressLayout headerView = new ProgressLayout(this.getContext());
        this.refreshLayout.setHeaderView(headerView);
        this.refreshLayout.setOverScrollBottomShow(false);
        this.refreshLayout.setEnableLoadmore(false);
        this.refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A refresh that comes too soon after the last one is ended at once without a
                // request, so the spinner does not stay up.
                if (FastClickUtil.isFastRefresh()) {
                    HomeActivity.this.refreshLayout.finishRefreshing();
                } else {
                    mPresenter.getAllData(false);
                }
            }
        });


        // Created before mPresenter.init() so setAdTextData and onItemClick always find a list to
        // work on.
        adTexts = new ArrayList<>();
        marqueeView.setOnItemClickListener(this);
        banner.setDelegate(this);
        banner.setAdapter(new BGABanner.Adapter<ImageView, AdBanner>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, AdBanner model, int position) {
                // Banner images are stretched to fill the item view, ignoring their aspect ratio.
                itemView.setScaleType(ImageView.ScaleType.FIT_XY);
                GlideUtil.loadUrl(HomeActivity.this.getContext(), itemView, model.getBanner_url());
            }
        });

        // The third constructor argument differs per section; onItemClicked treats a type 1 view
        // tag as a ServiceType and types 0 and 2 as Products.
        this.ofenUsedAdapter = new HomeRecyclerAdapter(this, this.ofenUsedRecyclerView, 0);
        this.ofenUsedAdapter.setOnItemClickedListener(this);
        this.ofenUsedAdapter.setUseLinearLayoutManager(false);
        this.gameKindsAdapter = new HomeRecyclerAdapter(this, this.gameKindsRecyclerView, 1);
        this.gameKindsAdapter.setOnItemClickedListener(this);
        this.gameKindsAdapter.setUseGridLayoutManager(true, 4);
        this.workKindsAdapter = new HomeRecyclerAdapter(this, this.workKindsRecyclerView, 1);
        this.workKindsAdapter.setOnItemClickedListener(this);
        this.workKindsAdapter.setUseGridLayoutManager(true, 4);

        // The tab indicator and the pager adapter start with null data; setRecommendServiceData
        // fills both, and ViewPagerHelper.bind keeps the selected tab in step with pager
        // scrolling.
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        indicatorAdapter = new CommendIndicatorAdapter(getContext(), null, this);
        commonNavigator.setAdapter(indicatorAdapter);
        magicIndicator.setNavigator(commonNavigator);

        commendAdapter = new ServiceCommendVPAdapter(this, null, this);
        viewPager.setAdapter(commendAdapter);
        ViewPagerHelper.bind(magicIndicator, viewPager);


        // The presenter is initialised before the first refresh so it is ready when the refresh
        // listener calls getAllData.
        mPresenter.init();

        startRefresh();
    }

    /**
     * Acts only when the launching intent carries the "WaitSuccFlag" extra and WebSocketUtil holds
     * wait-success data. The notify flag chooses between the wait dialog, given the current time
     * value, and the timeout dialog, given the product code.
     */
    private void handleWaitSuccess() {
        String needJump = getIntent().getStringExtra("WaitSuccFlag");
        LogUtil.logInfo("ming", "homeAct waitSuc:" + needJump);
        if (needJump == null || WebSocketUtil.getWaitSucData() == null) {
            return;
        }
        if (WebSocketUtil.getWaitSucNofifyFlag()) {
            showWaitDialog(WebSocketUtil.getWaitSucData(), WebSocketUtil.getNowTimeValue());
        } else {
            showTimeoutDialog(WebSocketUtil.getWaitSucData().getProductcode());
        }
    }

    /**
     * Builds the marquee strings index-for-index from adTexts, so a clicked marquee position maps
     * back to its AdText.
     */
    private List<String> getAdTextInfos() {
        List<String> adTextInfos = new ArrayList<>();
        for (AdText item : adTexts) {
            adTextInfos.add(item.getTextInfo());
        }
        return adTextInfos;
    }

    /************start实现接口********************/

    @Override
    public void onTabClicked(int index) {
        // getChildCount counts the page views currently attached. setRecommendServiceData raises
        // the offscreen limit to the page count so that every page stays attached.
        if (index < viewPager.getChildCount()) {
            viewPager.setCurrentItem(index, true);
        }
    }

    /**
     * The clicked view's tag carries its model. Type 1 opens the service list for the service
     * code; types 0 and 2 open product info for the product code. A null tag or null code does
     * nothing.
     */
    @Override
    public void onItemClicked(View view, int position, int type) {
        if (!FastClickUtil.isFastClick()) {
            if (type == 1) {
                ServiceType item = (ServiceType) view.getTag();
                if (item != null && item.getService_code() != null) {
                    ServiceListActivity.start(getContext(), item.getService_code(), false);
                }
            } else if (type == 0 || type == 2) {
                Products item = (Products) view.getTag();
                if (item != null && item.getProductcode() != null) {
                    ServiceInfoActivity.start(getContext(), item.getProductcode(), false);
                }
            }
        }
    }

    /**
     * Click type "1" opens the banner's click URL in a web view with no title.
     */
    @Override
    public void onBannerItemClick(BGABanner banner, ImageView itemView, AdBanner model, int position) {
        if (model != null && !FastClickUtil.isFastClick()) {
            if ("1".equals(model.getClickType())) { // 广告页面
                WebViewActivity.start(getContext(), null, model.getClickUrl());
            } else if ("2".equals(model.getClickType())) {

            } else if ("3".equals(model.getClickType())) {
            }
        }
    }

    /**
     * The position is bounds-checked against adTexts before use. Click type "1" opens the item's
     * URL in a web view titled with the item name.
     */
    @Override
    public void onItemClick(int position, TextView textView) {
        if (position < adTexts.size() && position >= 0) {
            AdText item = adTexts.get(position);
            if (item != null && !FastClickUtil.isFastClick()) {
                if ("1".equals(item.getClickType())) { // 广告页面
                    WebViewActivity.start(getContext(), item.getName(), item.getClickUrl());
                } else if ("2".equals(item.getClickType())) {

                } else if ("3".equals(item.getClickType())) {
                }
            }
        }
    }

    /*************end实现接口*********************/

    public void loadOfenUsedService() {
        // The result arrives later through setOfenUsedProducts.
        if (mPresenter != null) {
            mPresenter.getOfenUsedService();
        }
    }

    public void startRefresh() {
        // Guards against a call before initViews has bound the refresh layout.
        if (refreshLayout != null) {
            refreshLayout.startRefresh();
        }
    }

    /***********Override**************/
    @Override
    public void finishRefresh() {
        this.refreshLayout.finishRefreshing();
    }

    /**
     * The order matters: the layout must exist before initViews, the fields must be bound before
     * setupWidgets, and the wait-success dialogs are shown last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_activity_home);
        this.initViews();
        this.setupWidgets();
        handleWaitSuccess();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (skipNextResume) {
            skipNextResume = false;
        } else {
            loadOfenUsedService();
        }
        // Fetches user info only on the first resume after the stored type becomes "member".
        // Updating userType here stops the fetch from repeating on later resumes.
        if ("member".equals(UserSettings.getUserType()) && !"member".equals(userType)) {
            mPresenter.getUserInfo();
            userType = "member";
            LogUtil.logInfo("ming", "UserType changed");
        }
    }

    @Override
    public void showErrPageView() {
        this.errPageLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setAdBannerData(List<AdBanner> bannerData) {
        if (bannerData != null) {
            this.errPageLayout.setVisibility(View.GONE);
            // Autoplay only with three or more banners; for example, two banners stay still until
            // swiped.
            this.banner.setAutoPlayAble(bannerData.size() >= 3);
            this.banner.setData(bannerData, null);
            this.refreshLayout.finishRefreshing();
        }
    }

    @Override
    public void setAdTextData(List<AdText> adTextData) {
        // On non-null data the list is replaced (clear then addAll), so positions match the new
        // strings; null data hides the marquee instead.
        if (adTextData != null) {
            this.errPageLayout.setVisibility(View.GONE);
            this.adTexts.clear();
            this.adTexts.addAll(adTextData);
            this.marqueeView.setVisibility(View.VISIBLE);
            this.marqueeView.setNoticesAndStart(getAdTextInfos());
        } else {
            this.marqueeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserDetailInfo(CheckUserData userDataInfo) {

    }

    @Override
    public void setUsedTimeLen(UsedTimeLen.TimeInfo usedTimeLen) {

    }

    @Override
    public void setOfenUsedProducts(List<Products> products) {
        if (products != null && products.size() != 0) {
            this.ofenUsedLabel.setVisibility(View.VISIBLE);
        } else {
            this.ofenUsedLabel.setVisibility(View.GONE);
        }
        this.errPageLayout.setVisibility(View.GONE);
        this.ofenUsedAdapter.setDatas(ConvertUtil.castList(products));
        this.refreshLayout.finishRefreshing();
    }

    @Override
    public void setServiceKindsData(KindsData kindsData) {
        if (kindsData != null) {
            this.errPageLayout.setVisibility(View.GONE);
            // With exactly two types, the first labels the game section and the second the work
            // section. Items whose service_type equals the first type's go to games; all others,
            // including a null type, go to work. Example: types [A, B] and items typed A, B and
            // null give games [A] and work [B, null].
            if(kindsData.getTypes() != null && kindsData.getTypes().size() == 2) {
                this.workKindsLayout.setVisibility(View.VISIBLE);
                this.workKindsRecyclerView.setVisibility(View.VISIBLE);
                ServiceTypeInfo gameInfo = (ServiceTypeInfo) kindsData.getTypes().get(0);
                this.gameKindsLabel.setText(gameInfo.getType_title());
                this.gameKindsDescript.setText(gameInfo.getDesc());
                ServiceTypeInfo workInfo = (ServiceTypeInfo) kindsData.getTypes().get(1);
                this.workKindsLabel.setText(workInfo.getType_title());
                this.workKindsDescript.setText(workInfo.getDesc());

                List<ServiceType> gameKinds = new ArrayList<>();
                List<ServiceType> workKinds = new ArrayList<>();
                for (ServiceType item : kindsData.getData()) {
                    if (item.getService_type() != null && item.getService_type().equals(gameInfo.getService_type())) {
                        gameKinds.add(item);
                    } else {
                        workKinds.add(item);
                    }
                }
                this.gameKindsAdapter.setDatas(ConvertUtil.castList(gameKinds));
                this.workKindsAdapter.setDatas(ConvertUtil.castList(workKinds));
            } else {
                // With any other type count the work section is hidden and all items go to the
                // game adapter; a single type still supplies the game title and description.
                if( kindsData.getTypes() != null && kindsData.getTypes().size() == 1) {
                    ServiceTypeInfo gameInfo = (ServiceTypeInfo) kindsData.getTypes().get(0);
                    this.gameKindsLabel.setText(gameInfo.getType_title());
                    this.gameKindsDescript.setText(gameInfo.getDesc());
                }
                this.workKindsLayout.setVisibility(View.GONE);
                this.workKindsRecyclerView.setVisibility(View.GONE);
                this.gameKindsAdapter.setDatas(ConvertUtil.castList(kindsData.getData()));
            }
            this.refreshLayout.finishRefreshing();
        }
    }

    @Override
    public void setRecommendServiceData(List<String> categoryList, List<List<Products>> items) {
        this.errPageLayout.setVisibility(View.GONE);
        this.indicatorAdapter.setData(categoryList);
        adjustViewPagerHeight(items);
        if(items != null && items.size() > 0) {
            this.viewPager.setOffscreenPageLimit(items.size());
        }
        this.commendAdapter.setData(items);
        this.refreshLayout.finishRefreshing();
    }
}
