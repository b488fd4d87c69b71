/*
 * Renders a home panel with a user header, two switchable tab layouts and two product grids, and
 * acts as the view side of a HomeActivityPresenter. The three-argument constructor inflates and
 * wires the children, attaches the presenter and asks it to refresh from cache. The presenter
 * reports back through the Contract.IHomeActivityView setters, which fill the text, images and
 * grid adapters. The host must call onResume to fetch fresh data, and that fetch is skipped while
 * isPartnerLogin is still true. Clicks open other screens, either through CloudpcSdkProvider or
 * through direct Activity intents.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.activity.SettingActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.UserInfoActivity;
import com.lornelia.cloudpcsdk.cloudpc.bean.AdBanner;
import com.lornelia.cloudpcsdk.cloudpc.bean.AdText;
import com.lornelia.cloudpcsdk.cloudpc.bean.CheckUserData;
import com.lornelia.cloudpcsdk.cloudpc.bean.KindsData;
import com.lornelia.cloudpcsdk.cloudpc.bean.Products;
import com.lornelia.cloudpcsdk.cloudpc.bean.UsedTimeLen;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.presenter.HomeActivityPresenter;
import com.lornelia.cloudpcsdk.cloudpc.utils.FastClickUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.GlideUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.CloudpcSdkProvider;
import com.lornelia.cloudpcsdk.sunmoonlib.view.adapter.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeView1 extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, Contract.IHomeActivityView {

    private View gameLayout;
    private View usedLayout;

    private CheckBox usedTabCheckBox;
    private CheckBox gameTabCheckBox;

    private View chargeView;
    private TextView userVipText;
    private ImageView userImg;
    private TextView userNameText;
    private TextView yundouText;

    private GridView usedGridView;
    private GridView recommendGridView;
    private ProductAdapter usedAdapter;
    private ProductAdapter recommendAdapter;
    private View getAuthorityView;
    private HomeActivityPresenter presenter;

    private TextView allTimeText;
    private TextView todayTimeText;
    private View userInfoLayout;
    private View usedTimeLayout;
    //<editor-fold desc="构造函数">
    public HomeView1(Context context) {
        // This runs after the chained three-argument constructor, so it replaces the field
        // initializer's true with the provider's flag; the XML constructors leave the flag at
        // true.
        this(context, null);
        isPartnerLogin= CloudpcSdkProvider.isPocketPartnerLogin;
    }

    public HomeView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        presenter = new HomeActivityPresenter();
        presenter.attachView(this);
        // The presenter is attached before refreshFromCache, so any cached data it delivers can
        // reach this view's setters at once.
        presenter.refreshFromCache();
    }

    /**
     * Resource id 0 gives an empty string, so String.format on the result yields an empty text
     * instead of failing on the lookup.
     */
    private String getStringOrEmpty(int id){
        if(id==0) return "";
        return getResources().getString(id);
    }
    //</editor-fold>

    private void initViews() {
        // The layout is inflated with this as root, so the findViewById calls below search its
        // children; every later field access depends on this having run.
        inflate(getContext(), R.layout.dl_view_homeview1, this);
        gameLayout = findViewById(R.id.dl_homeView_gameLayout);
        usedLayout = findViewById(R.id.dl_homeView_usedLayout);
        gameTabCheckBox = (CheckBox) findViewById(R.id.dl_homeView_tab_gameCheckBox);
        usedTabCheckBox = (CheckBox) findViewById(R.id.dl_homeView_tab_usedCheckBox);
        chargeView = findViewById(R.id.dl_homeView_charge);
        getAuthorityView = findViewById(R.id.dl_homeView_getAuthority);
        userVipText = (TextView) findViewById(R.id.dl_homeView_userVip);
        userImg = (ImageView) findViewById(R.id.dl_homeView_userImg);
        userNameText = (TextView) findViewById(R.id.dl_homeView_userName);
        yundouText = (TextView) findViewById(R.id.dl_homeView_yundou);
        usedTimeLayout = findViewById(R.id.dl_homeView_usedTimeLayout);
        allTimeText = (TextView) findViewById(R.id.dl_homeView_all_timeLen);
        todayTimeText = (TextView) findViewById(R.id.dl_homeView_today_timeLen);
        userInfoLayout = findViewById(R.id.dl_homeView_UserInfoRelativeLayout);

        // The charge and get-authority buttons share this click handler; setUserDetailInfo decides
        // which one is visible.
        findViewById(R.id.dl_homeView_charge).setOnClickListener(this);
        findViewById(R.id.dl_homeView_userImg).setOnClickListener(this);
        findViewById(R.id.dl_homeView_setting).setOnClickListener(this);
        findViewById(R.id.dl_homeView_helpBtn).setOnClickListener(this);
        findViewById(R.id.dl_homeView_tab_game).setOnClickListener(this);
        findViewById(R.id.dl_homeView_tab_used).setOnClickListener(this);
        findViewById(R.id.dl_homeView_testNetBtn).setOnClickListener(this);
        findViewById(R.id.dl_homeView_kinds_tiyan).setOnClickListener(this);
        findViewById(R.id.dl_homeView_kinds_gaopei).setOnClickListener(this);
        findViewById(R.id.dl_homeView_getAuthority).setOnClickListener(this);
        findViewById(R.id.dl_homeView_kinds_biaopei).setOnClickListener(this);
        usedAdapter = new ProductAdapter(getContext());
        usedGridView = (GridView) findViewById(R.id.dl_homeView_usedGridView);
        usedGridView.setAdapter(usedAdapter);
        recommendAdapter = new ProductAdapter(getContext());
        recommendGridView = (GridView) findViewById(R.id.dl_homeView_servicecommendGridView);
        recommendGridView.setAdapter(recommendAdapter);
        // Both grids report to the same onItemClick, which tells them apart by comparing the
        // parent view.
        usedGridView.setOnItemClickListener(this);
        recommendGridView.setFocusable(false);
        recommendGridView.setOnItemClickListener(this);
    }

    @Override
    public void finishRefresh() {

    }

    /**
     * While this stays true, onResume loads nothing; the first click that passes the fast-click
     * gate sets it to false for good.
     */
    private boolean isPartnerLogin=true;

    @Override
    public void onClick(View v) {
        // Clicks rejected by FastClickUtil do nothing at all, including leaving isPartnerLogin
        // unchanged.
        if(!FastClickUtil.isFastClick()) {
            isPartnerLogin=false;
            if (v.getId() == R.id.dl_homeView_userImg) {
                // A "visitor" user type sends a tap on the avatar to login; any other type,
                // including null, opens UserInfoActivity.
                if ("visitor".equals(UserSettings.getUserType())) {
                    CloudpcSdkProvider.toLogin(getContext());
                } else {
                    getContext().startActivity(new Intent(getContext(), UserInfoActivity.class));
                }
            } else if (v.getId() == R.id.dl_homeView_tab_game) {
                // The checkboxes only mark the selected tab; the actual switch comes from toggling
                // the two layouts between GONE and VISIBLE.
                usedTabCheckBox.setChecked(false);
                gameTabCheckBox.setChecked(true);
                usedLayout.setVisibility(GONE);
                gameLayout.setVisibility(VISIBLE);
            } else if (v.getId() == R.id.dl_homeView_tab_used) {
                gameTabCheckBox.setChecked(false);
                usedTabCheckBox.setChecked(true);
                gameLayout.setVisibility(GONE);
                usedLayout.setVisibility(VISIBLE);
            } else if (v.getId() == R.id.dl_homeView_charge) {
                CloudpcSdkProvider.toChargePage(getContext());
            } else if (v.getId() == R.id.dl_homeView_getAuthority) {
                CloudpcSdkProvider.toPreSellPage(getContext());
            } else if (v.getId() == R.id.dl_homeView_setting) {
                Intent intent = new Intent(getContext(), SettingActivity.class);
                getContext().startActivity(intent);
            } else if (v.getId() == R.id.dl_homeView_testNetBtn) {
                CloudpcSdkProvider.toTestNetDelayPage(getContext());
            } else if (v.getId() == R.id.dl_homeView_kinds_tiyan) {
                // Each category button opens the same service list page and differs only in the
                // code string it passes.
                CloudpcSdkProvider.toServiceListPage(getContext(), "SHOPSERVICE8", true);
            } else if (v.getId() == R.id.dl_homeView_kinds_biaopei) {
                CloudpcSdkProvider.toServiceListPage(getContext(), "SHOPSERVICE1", true);
            } else if (v.getId() == R.id.dl_homeView_kinds_gaopei) {
                CloudpcSdkProvider.toServiceListPage(getContext(), "SHOPSERVICE9", true);
            } else if (v.getId() == R.id.dl_homeView_helpBtn) {
                CloudpcSdkProvider.toServiceCenterPage(getContext());
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change, such as a rotation, resets the panel to the game tab no matter
        // which tab was showing.
        usedTabCheckBox.setChecked(false);
        gameTabCheckBox.setChecked(true);
        usedLayout.setVisibility(GONE);
        gameLayout.setVisibility(VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Products data;
        // The parent selects which adapter holds the item at this position; a null item is
        // ignored.
        if (parent.equals(recommendGridView)) {
            data = recommendAdapter.getItem(position);
        } else {
            data = usedAdapter.getItem(position);
        }
        if (data != null) {
            CloudpcSdkProvider.toServiceInfoPage(getContext(), data.getProductcode(),true);
        }
    }

    /**
     * This is not a View lifecycle callback, so the host has to call it. It requests frequently
     * used services, user details and usage time, and each result returns through the matching
     * setter.
     */
    public void onResume() {
        if(!isPartnerLogin){
            presenter.getOfenUsedService();
            presenter.getUserDetailInfo();
            presenter.getUsedTimeLen();
        }
    }

    @Override
    public void setAdBannerData(List<AdBanner> datas) {

    }
    @Override
    public void setAdTextData(List<AdText> texts) {
    }

    @Override
    public void setOfenUsedProducts(List<Products> datas) {
        // A null list keeps whatever the used grid is already showing.
        if(datas!=null){
            usedAdapter.setDatas(datas);
        }
    }

    @Override
    public void setRecommendServiceData(List<String> services, List<List<Products>> datas) {
        // The groups are flattened in order and the services names are ignored. For example,
        // groups of 3 and 2 products produce one 5-item grid.
        if (datas != null) {
            List<Products> recommendProduct = new ArrayList<>();
            for (List<Products> data : datas) {
                recommendProduct.addAll(data);
            }
            recommendAdapter.setDatas(recommendProduct);
        }
    }

    @Override
    public void setServiceKindsData(KindsData datas) {
    }

    @Override
    public void setUsedTimeLen(UsedTimeLen.TimeInfo info) {
        // These defaults are what the formats show when info is null; the today value is an int
        // and the total is passed as a String.
        int todayTime = 0;
        String allTime = "0";
        if(info!=null){
            //今日使用时长
            todayTime = info.getTodayUseTime();
            //总使用时长
            allTime = info.getUseTime();
        }

        todayTimeText.setText(String.format(getStringOrEmpty(R.string.dl_sdk_today_time),todayTime));
        allTimeText.setText(String.format( getStringOrEmpty(R.string.dl_sdk_all_time),allTime));
    }

    @Override
    public void setUserDetailInfo(CheckUserData data) {
        // Both the data and its nested info must be non-null; otherwise the logged-out fallback
        // below is shown.
        if (data != null && data.getInfo() != null) {
            //云豆
            yundouText.setText(String.format( getStringOrEmpty(R.string.dl_sdk_yundou),data.getExt2()));
            //预售状态
            if (data.getPreSell() != 0) {
                // A non-zero preSell value shows the charge button; zero shows the get-authority
                // button instead.
                getAuthorityView.setVisibility(GONE);
                chargeView.setVisibility(VISIBLE);
            } else {
                getAuthorityView.setVisibility(VISIBLE);
                chargeView.setVisibility(GONE);
            }
            //vip等级
            userVipText.setText(String.format(getStringOrEmpty(R.string.dl_sdk_userVip), data.getVipGrade()));
            // The VIP grade and mobile number are also saved into UserSettings, beyond their
            // display here.
            UserSettings.setVip(data.getVipGrade()+"");
            UserSettings.setPhone(data.getMobile());
            userNameText.setText(data.getInfo().getNickname());
            GlideUtil.loadCicleUrl(getContext(), userImg, data.getInfo().getUseravatar());
        } else {
            // The fallback shows zero balance, zero VIP grade, the no-login name and the local
            // visitor avatar.
            yundouText.setText(String.format( getStringOrEmpty(R.string.dl_sdk_yundou),0));
            userVipText.setText(String.format(getStringOrEmpty(R.string.dl_sdk_userVip), 0));
            userNameText.setText(getStringOrEmpty(R.string.dl_name_no_login));
            GlideUtil.loadRes(getContext(), userImg, R.mipmap.dl_visitor_img);
        }
    }

    public void setUserInfoViewVisible(boolean visible) {
        // Hiding uses GONE, so the header also stops taking layout space.
        userInfoLayout.setVisibility(visible?VISIBLE:GONE);
    }

    @Override
    public void showErrPageView() {
    }

    @Override
    public void showToast(String msg) {
        // Empty or null messages are dropped without a toast.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both grids use this adapter; convert forwards each row to bindProduct, which loads the list
     * picture by URL and sets the name.
     */
    class ProductAdapter extends CommonAdapter<Products> {
        public ProductAdapter(Context context) {
            super(context, R.layout.dl_view_product_item);
        }

        @Override
        public void convert(ViewHolder viewHolder, Products product, int position) {
            bindProduct(viewHolder, product, position);
        }

        public void bindProduct(ViewHolder viewHolder, Products product, int position) {
            ImageView img = viewHolder.getImageView(R.id.view_product_item_img);
            GlideUtil.loadUrl(getContext(), img, product.getPic_service_list());
            viewHolder.getTextView(R.id.view_product_item_name).setText(product.getName());
        }
    }
}
