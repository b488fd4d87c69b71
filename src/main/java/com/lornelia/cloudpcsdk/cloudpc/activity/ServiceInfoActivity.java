/*
 * Shows the detail page for one product. onCreate reads the product code and the came-from-home
 * flag from the launch intent, binds the views, builds the image and function-list adapters, and
 * asks the presenter for the service info. The presenter answers through setServiceInfo, or
 * through showErrPageView on failure. setServiceInfo keeps the service code, game labels and
 * pop-up ad, which the presenter can read back through the getters and use when connecting. Each
 * onResume asks the presenter to check for a free trial; its answer in experience decides whether
 * the free-play entry is shown and which product it opens.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.ServiceInfo;
import com.lornelia.cloudpcsdk.cloudpc.bean.ServiceInfoAd;
import com.lornelia.cloudpcsdk.cloudpc.bean.ServiceInfoFun;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.presenter.ServiceInfoActivityP;
import com.lornelia.cloudpcsdk.cloudpc.utils.FastClickUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.GlideUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.wiget.adapter.ServiceInfoActLVAdapter;
import com.lornelia.cloudpcsdk.cloudpc.wiget.adapter.ServiceInfoActRVAdapter;
import com.lornelia.cloudpcsdk.kf5lib.helpcenter.ui.HelpCenterTypeActivity;
import com.lornelia.cloudpcsdk.sunmoonlib.util.ActivityStack;
import com.lornelia.cloudpcsdk.sunmoonlib.view.TitleBar;
import com.lornelia.cloudpcsdk.sunmoonlib.view.adapter.CommonAdapter;

import java.util.List;

/**
 * 功能：服务信息界面
 */
public class ServiceInfoActivity extends BActivity<Contract.IServiceInfoActView, ServiceInfoActivityP>
        implements View.OnClickListener, Contract.IServiceInfoActView, CommonAdapter.OnClickListener {

    private TitleBar titleBar;//标题栏

    private TextView mainName;//主标题

    private TextView introduceText;//服务介绍文本

    private TextView contentText;//主内容文本

    private ImageView mainImage;//主图片

    private View addServiceView;//附加服务布局

    /**
     * The view's tag holds the trial product code set by experience, and a click on it reads that
     * code back.
     */
    private View freePlayView;//免费体验布局

    private View errPageLayout;//错误页面布局

    private ListView listView;

    private RecyclerView recyclerView;//服务图片滚动列表

    private ServiceInfoActRVAdapter rvAdapter;//服务图片滚动列表适配器

    private ServiceInfoActLVAdapter lvAdapter;

    private String newMealText;//新套餐的文本

    /**
     * Holds the game labels; only the first label's mark is passed to connect. It stays null until
     * setServiceInfo has run.
     */
    private List<ServiceInfo.GameLabel> gameList;//游戏的标签集合

    /**
     * True when the page was opened from the home screen. It chooses the enter animation and
     * whether finish relaunches HomeActivity.
     */
    private boolean fromHome;

    /**
     * Stays null until setServiceInfo succeeds, so getServiceCode returns null before the first
     * load.
     */
    private String serviceCode;

    private String rollOver;

    /**
     * Stays null until setServiceInfo runs, and may remain null if the info carries no pop-up.
     */
    private ServiceInfoAd popUpInfo;//弹出广告信息

    /**
     * Looks up every view of dl_activity_serviceinfo and registers this activity as their click
     * listener. It must run after setContentView, because findViewById returns null before the
     * layout is set.
     */
    private void applyStatusBarStyle() {
        recyclerView = findViewById(R.id.serviceInfoAct_RecyclerView);
        mainImage = findViewById(R.id.serviceInfoAct_img);
        titleBar = findViewById(R.id.serviceInfoAct_TitleBar);
        mainName = findViewById(R.id.serviceInfoAct_mainName);
        introduceText = findViewById(R.id.serviceInfoAct_introduce);
        contentText = findViewById(R.id.serviceInfoAct_content);
        addServiceView = findViewById(R.id.serviceInfoAct_addService);
        listView =  findViewById(R.id.serviceInfoAct_listview);
        errPageLayout = findViewById(R.id.serviceInfoAct_errpage_layout);
        freePlayView = findViewById(R.id.serviceInfoAct_freePlay);
        newMealText = getstring(R.string.dl_newMeal);

        addServiceView.setOnClickListener(this);//注册附加服务的点击事件
        freePlayView.setOnClickListener(this);
        findViewById(R.id.serviceInfoAct_connect).setOnClickListener(this);//注册连接的点击事件
        findViewById(R.id.serviceInfoAct_errpage_btn).setOnClickListener(this);//注册错误页面按钮的点击事件
    }


    /**
     * Finishes any instance tracked under this name before launching a fresh one.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start the page.
     */
    public static void start(Context context, String productCode, boolean fromHome){
        ActivityStack.getInstance().finishActivity("ServiceInfoActivity");

        Intent intent=new Intent(context,ServiceInfoActivity.class);
        intent.putExtra("ProductCode_Key",productCode);
        intent.putExtra("IsFromHomeView_Key",fromHome);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    public void applyEnterTransition() {
        // When opened from home the page appears without animation (0, 0); otherwise the base
        // transition applies.
        if (fromHome){
            overridePendingTransition(0, 0);
        }else {
            super.applyEnterTransition();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is read before super.onCreate is called, so any use of it during that call
        // already sees the launch value.
        fromHome = getIntent().getBooleanExtra("IsFromHomeView_Key", false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dl_activity_serviceinfo);
        applyStatusBarStyle();//初始化控件

        addServiceView.setVisibility(View.GONE);//设置隐藏附加服务布局

        //初始化服务图片滚动列表
        rvAdapter = new ServiceInfoActRVAdapter(this, recyclerView);
        rvAdapter.setUseLinearLayoutManager(false);

        // The second argument also passes this activity, which implements
        // CommonAdapter.OnClickListener, so row taps reach onClick(View, int).
        lvAdapter=new ServiceInfoActLVAdapter(this,this);

        listView.setAdapter(lvAdapter);

        // getStringExtra returns null if the extra is absent. The answer comes back through
        // setServiceInfo or showErrPageView.
        mPresenter.getServiceInfo(getIntent().getStringExtra("ProductCode_Key"));
    }

    @Override
    public void onClick(View v){
        // Clicks that FastClickUtil reports as too fast are dropped before any branch runs.
        if (FastClickUtil.isFastClick()){
            return;
        }

        //处理连接按钮的点击事件
        if (v.getId() == R.id.serviceInfoAct_connect) {
            String gameLabel = null;
            // The label stays null if the info has not loaded or the list is empty. With labels
            // [A, B], only A's mark is sent.
            if (gameList != null&&gameList.size()>0){
                gameLabel = gameList.get(0).getG_mark();
            }
            mPresenter.connect(gameLabel);
        }else
            //处理错误页面按钮的点击事件
            if (v.getId() == R.id.serviceInfoAct_errpage_btn) {
                // Retry reloads with the same product code from the launch intent.
                mPresenter.getServiceInfo(getIntent()
                        .getStringExtra("ProductCode_Key"));

            }else if (v.getId() == R.id.serviceInfoAct_freePlay){
                // Opens another copy of this page for the trial product. This intent has no
                // from-home extra, so the new page gets the default false.
                Intent intent = new Intent(this, ServiceInfoActivity.class);
                intent.putExtra("ProductCode_Key", (String) freePlayView.getTag());
                startActivity(intent);
            }
    }

    @Override
    public void onClick(View parent, final int position) {
        if (FastClickUtil.isFastClick()){
            return;
        }

        // Out-of-range positions are ignored: with 3 rows, positions 0 to 2 pass and 3 returns.
        if (position < 0 || position > lvAdapter.getDatas().size() - 1){
            return;
        }

        ServiceInfoFun info = (ServiceInfoFun) lvAdapter.getDatas().get(position);
        if (info == null){
            return;
        }

        // Click type "1" opens click_url in the web page. Type "2" with url "kefuActivity" opens
        // support: visitors get the web chat, other users get the help center. Any other
        // combination does nothing.
        if ("1".equals(info.getClick_type())){
            WebViewActivity.start(this, null, info.getClick_url());
        } else if ("2".equals(info.getClick_type())){
            if ("kefuActivity".equals(info.getClick_url())){
                if ("visitor".equals(UserSettings.getUserType())){
                    WebViewActivity.start(getContext(), getString(R.string.dl_service_center), "https://support.example/kchat/");
                }else {
                    Intent intent = new Intent(getContext(), HelpCenterTypeActivity.class);
                    getContext().startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The trial check runs on every resume, so the free-play entry is refreshed after the user
        // returns to this page.
        mPresenter.checkExperience();

    }

    @Override
    public View getView() {
        return recyclerView;
    }

    @Override
    public void setServiceInfo(ServiceInfo serviceInfo) {
        // The error layout is hidden first, so a successful retry clears the error page.
        errPageLayout.setVisibility(View.GONE);

        //设置顶部的图片
        GlideUtil.loadUrl(this, mainImage, serviceInfo.getPic_service_main(), 5);

        //设置顶部的标题
        titleBar.setTitle(serviceInfo.getName());

        //初始化滚动图
        rvAdapter.setDatas(serviceInfo.getPic_service_info());

        //设置主标题
        mainName.setText(serviceInfo.getName());

        //设置服务介绍的文本
        introduceText.setText(serviceInfo.getIntro());

        //设置主内容的说明文本
        contentText.setText(serviceInfo.getDesc());

        rollOver = serviceInfo.getRoll_over();
        serviceCode = serviceInfo.getService_code();
        //保存游戏标签集合
        gameList = serviceInfo.getGameList();

        // A null or empty function list hides the list view. Otherwise the list is shown and
        // refilled.
        if (serviceInfo.getProductFunc() == null || serviceInfo.getProductFunc().size() == 0) {
            listView.setVisibility(View.GONE);
        }else {
            listView.setVisibility(View.VISIBLE);
            lvAdapter.setDatas(serviceInfo.getProductFunc());
        }

        popUpInfo = serviceInfo.getPopUpInfo();
    }

    @Override
    public void showErrPageView() {
        errPageLayout.setVisibility(View.VISIBLE);
        // After this, getServiceName returns the generic title instead of a product name.
        titleBar.setTitle(getString(R.string.dl_homeact_cloudpc));
    }

    @Override
    public String getServiceName() {
        // Returns whatever the title bar shows: the product name from setServiceInfo, or the
        // generic title after an error.
        return titleBar.getTitle();
    }

    @Override
    public ServiceInfoAd getServiceInfoAd() {
        return popUpInfo;
    }

    @Override
    public void changeBuyBtnState() {

    }

    @Override
    public String getServiceCode() {
        return serviceCode;
    }

    @Override
    public void finish() {
        super.finish();
        // Pages opened from home go back by starting HomeActivity after this one finishes.
        if (fromHome){
            Intent intent=new Intent(this,HomeActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void experience(String code) {
        // An empty or null code hides the free-play entry.
        if (TextUtils.isEmpty(code)){
            freePlayView.setVisibility(View.GONE);
            return;
        }
        String productCode = getIntent().getStringExtra("ProductCode_Key");
        // A trial code equal to this page's own product hides the entry, so the page never links
        // to itself. On page P1, code "P2" shows the entry and opens P2, while "P1" hides it.
        if (code.equals(productCode)){
            freePlayView.setVisibility(View.GONE);
            return;
        }

        freePlayView.setTag(code);
        freePlayView.setVisibility(View.VISIBLE);
    }

}
