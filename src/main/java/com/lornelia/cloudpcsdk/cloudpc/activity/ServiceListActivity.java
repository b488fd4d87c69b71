/*
 * Shows a banner carousel and a product grid for the service code taken from the launch intent.
 * applyStatusBarStyle binds the views, wires the banner and grid adapters, and issues the first
 * presenter load. The presenter answers through setTitle, setAdBannerData, setServiceListData or
 * showNoNetView. Tapping a grid cell opens ServiceInfoActivity for that product, and a banner with
 * click type "1" opens its URL. onCreate also checks the launch intent and the wait data cached in
 * WebSocketUtil, and may show a wait dialog or a timeout dialog.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.bgabannerlib.BGABanner;
import com.lornelia.cloudpcsdk.cloudpc.bean.AdBanner;
import com.lornelia.cloudpcsdk.cloudpc.bean.Products;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.presenter.ServiceListPresenter;
import com.lornelia.cloudpcsdk.cloudpc.utils.FastClickUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.GlideUtil;
import com.lornelia.cloudpcsdk.cloudpc.websocket.WebSocketUtil;
import com.lornelia.cloudpcsdk.cloudpc.wiget.adapter.ServiceListAdapter;
import com.lornelia.cloudpcsdk.sunmoonlib.util.ActivityStack;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.view.TitleBar;
import com.lornelia.cloudpcsdk.sunmoonlib.view.adapter.RecyclerAdapter;

import java.util.List;

/**
 * 功能：服务列表数界面
 */
public class ServiceListActivity extends
        BActivity<Contract.IServiceListActView, ServiceListPresenter> implements
        BGABanner.Delegate<ImageView, AdBanner>, Contract.IServiceListActView, RecyclerAdapter.OnItemClickListener {

    private TitleBar titleBar;//标题栏

    private RecyclerView recyclerView;//ServiceListRecyclerView

    private BGABanner banner;//图片轮播视图

    private ServiceListAdapter adapter;//ServiceListRecyclerView的适配器

    private View errPageLayout;

    private boolean fromHome;

    /**
     * Finishes any tracked instance under this name before starting a new one.
     * FLAG_ACTIVITY_NEW_TASK allows launching from a non-activity Context.
     */
    public static void start(Context context, String serviceCode, boolean fromHome){
        ActivityStack.getInstance().finishActivity("ServiceListActivity");
        Intent intent=new Intent(context,ServiceListActivity.class);
        intent.putExtra("ServiceCode_Key",serviceCode);
        intent.putExtra("IsFromHomeView_Key",fromHome);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void applyEnterTransition() {
        // Coming from home skips the enter animation; otherwise the base transition is used.
        if (fromHome){
            overridePendingTransition(0, 0);
        }else {
            super.applyEnterTransition();
        }
    }

    /**
     * Besides binding views and adapters, this method starts the first service load. It depends on
     * the layout that setContentView has already set.
     */
    private void applyStatusBarStyle() {
        titleBar = findViewById(R.id.serviceListAct_TitleBar);
        recyclerView = findViewById(R.id.serviceListAct_RecyclerView);
        errPageLayout = findViewById(R.id.serviceListAct_errpage_layout);
        banner = findViewById(R.id.serviceListAct_item_BGABanner);
        banner.setDelegate(this);

        //设置轮播图的数据源
        banner.setAdapter(new BGABanner.Adapter<ImageView, AdBanner>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, AdBanner model, int position) {
                // FIT_XY stretches each banner image to fill the item, ignoring its aspect ratio.
                itemView.setScaleType(ImageView.ScaleType.FIT_XY);
                GlideUtil.loadUrl(ServiceListActivity.this, itemView, model.getBanner_url());
            }
        });
        adapter=new ServiceListAdapter(this,recyclerView);
        adapter.setUseGridLayoutManager(true,2);
        adapter.setOnItemClickListener(this);

        findViewById(R.id.serviceListAct_errpage_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (FastClickUtil.isFastClick()){
                    return;
                }
                // Retry repeats the load with the same service code from the launch intent.
                mPresenter.loadServices(getIntent().getStringExtra("ServiceCode_Key"));
            }
        });

        mPresenter.loadServices(getIntent().getStringExtra("ServiceCode_Key"));//加载服务列表数据
    }

    @Override
    public void onBannerItemClick(BGABanner banner, ImageView itemView, AdBanner model, int position) {

        // A null model or a click that is too fast is ignored.
        if (model == null || FastClickUtil.isFastClick()) return;

        // Only click type "1" opens a page, using a null title and the banner's click URL.
        if ("1".equals(model.getClickType())){
            WebViewActivity.start(this, null, model.getClickUrl());
        }else if ("2".equals(model.getClickType())){
        }else if ("3".equals(model.getClickType())){
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is read before super.onCreate, so the launch value is already set while that
        // call runs.
        fromHome = getIntent().getBooleanExtra("IsFromHomeView_Key", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_activity_servicelist);
        applyStatusBarStyle();//初始化控件
        clearSemiTransparentStatusBar();
        recyclerView.setFocusable(false);
    }

    @Override
    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

    @Override
    public void showNoNetView() {
        setTitle(getString(R.string.dl_homeact_cloudpc));
        errPageLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setAdBannerData(List<AdBanner> models) {
        // A null list changes nothing, not even the error page.
        if (models == null){
            return;
        }

        errPageLayout.setVisibility(View.GONE);

        //根据返回的数据是否则来进行可见性设置
        if (models.size() == 0){
            banner.setVisibility(View.GONE);
        }else {
            banner.setVisibility(View.VISIBLE);
            banner.setData(models,null);
        }

        //关闭自动播放轮播图
        if (models.size() < 3){
            banner.setAutoPlayAble(false);
        }

    }

    @Override
    public void setServiceListData(List<Products> products) {
        // Hides the error page whenever product data arrives, even if the list is empty.
        errPageLayout.setVisibility(View.GONE);
        adapter.setDatas(products);
    }

    @Override
    public void onItemClick(RecyclerView parent, View itemView, int position) {
        if (FastClickUtil.isFastClick()){
            return;
        }

        // The product is read from the item view's tag rather than looked up by position. A
        // missing tag or a missing product code does nothing.
        Products item = (Products) itemView.getTag();
        if (item !=null && item.getProductcode()!=null){
            // The detail page is opened with fromHome set to false, so it uses the normal
            // transition and does not relaunch home on finish.
            ServiceInfoActivity.start(ServiceListActivity.this, item.getProductcode(), false);
        }
    }

    /**
     * Acts only when the launch intent carries WaitSuccFlag and WebSocketUtil holds cached wait
     * data. When the notify flag is set it shows the wait dialog with that data and the current
     * time value; otherwise it shows the timeout dialog for the cached product code.
     */
    private void clearSemiTransparentStatusBar(){
        //如果传了参数waitSuc有数据并且等待成功数缓存值不为null，则处理对应的弹框
        String waitSuc = getIntent().getStringExtra("WaitSuccFlag");
        LogUtil.log("dev", "homeAct waitSuc:" + waitSuc);
        if (waitSuc == null || WebSocketUtil.getWaitSucData() == null)return;
        if (WebSocketUtil.getWaitSucNofifyFlag()) {
            showWaitDialog(WebSocketUtil.getWaitSucData(), WebSocketUtil.getNowTimeValue());
        }else {
            showTimeoutDialog(WebSocketUtil.getWaitSucData().getProductcode());
        }
    }
}
