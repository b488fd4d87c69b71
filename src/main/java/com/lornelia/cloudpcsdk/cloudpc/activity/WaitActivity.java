/*
 * Shows a queue-waiting screen for a product. The product name and service code are read from
 * SPUtils, and the queue count comes from the starting intent or from later setUserNum calls. The
 * presenter fills a two-column recommendation grid. After requesting the recommendations, onCreate
 * opens either the wait dialog or the timeout dialog when the intent carries WaitSuccFlag and
 * WebSocketUtil holds wait-success data. The charge buttons open a WebViewActivity page, and the
 * recommendation items and the choose-other button open service screens.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.Products;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.presenter.WaitActPresenter;
import com.lornelia.cloudpcsdk.cloudpc.utils.FastClickUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.websocket.WebSocketUtil;
import com.lornelia.cloudpcsdk.cloudpc.wiget.adapter.WaitActServiceListAdapter;
import com.lornelia.cloudpcsdk.sunmoonlib.util.ActivityStack;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.view.TitleBar;
import com.lornelia.cloudpcsdk.sunmoonlib.view.adapter.RecyclerAdapter;

import java.util.List;

public class WaitActivity extends BActivity<Contract.IWaitActView, WaitActPresenter> implements View.OnClickListener, Contract.IWaitActView,
        RecyclerAdapter.OnItemClickListener {
    private TextView userNumText;
    private TextView productNameText;
    private RecyclerView recyclerView;
    private WaitActServiceListAdapter serviceListAdapter;
    private View recommendLayout;
    private TextView vipText;
    private String waitHintFormat;
    private TitleBar titleBar;

    /**
     * Finishes any WaitActivity held by ActivityStack before starting the new one. A null userNum
     * is sent as "0".
     */
    public static void start(Context context, String userNum) {
        ActivityStack.getInstance().finishActivity("WaitActivity");
        Intent intent = new Intent(context, WaitActivity.class);
        intent.putExtra("UserNum", userNum == null ? "0" : userNum);
        context.startActivity(intent);
    }

    /**
     * Views are bound first because the lines below set their text. waitHintFormat is loaded here,
     * and setUserNum depends on it.
     */
    private void applyStatusBarStyle() {
        showServerInfoError();
        waitHintFormat = getstring(R.string.dl_product_wait_userNum);
        String productName;
        String productCode;
        // Both values default to "" when nothing is stored, and an empty code is still sent to the
        // presenter.
        productName = (String) SPUtils.get(this, "Wait_ProductName", "");
        productCode = (String) SPUtils.get(this, "Wait_ServiceCode", "");
        productNameText.setText(productName);

        String userNum = getIntent().getStringExtra("UserNum");

        // For example, if the intent has no UserNum extra, "0" is formatted into the hint.
        userNumText.setText(String.format(waitHintFormat, userNum == null ? "0" : userNum));
        vipText.setText("VIP" + UserSettings.getVip());

        // The adapter attaches itself to recyclerView and lays the recommendations out as a grid
        // two columns wide.
        serviceListAdapter = new WaitActServiceListAdapter(recyclerView, this);//推荐列表
        serviceListAdapter.setUseGridLayoutManager(true, 2);
        serviceListAdapter.setOnItemClickListener(this);

        //检查重连排队
        WebSocketUtil.checkIsConnect();


        mPresenter.getServiceCommend(productCode);//请求推荐服务列表
    }

    /**
     * Uses WaitSuccFlag only for whether it is present; its value is just logged. If
     * WebSocketUtil's notify flag is true, the wait dialog opens with the current time value;
     * otherwise the timeout dialog opens for the stored product code.
     */
    private void clearSemiTransparentStatusBar() {
        String flag = getIntent().getStringExtra("WaitSuccFlag");
        LogUtil.log("trace", "homeAct waitSuc:" + flag);
        if (flag != null && WebSocketUtil.getWaitSucData() != null) {
            if (WebSocketUtil.getWaitSucNofifyFlag()) {
                showWaitDialog(WebSocketUtil.getWaitSucData(), WebSocketUtil.getNowTimeValue());
            } else {
                showTimeoutDialog(WebSocketUtil.getWaitSucData().getProductcode());
            }
        }
    }

    /**
     * Looks up the views and registers the clicks. Both charge ids lead to the same page in
     * onClick.
     */
    private void showServerInfoError() {
        productNameText = (TextView) findViewById(R.id.gameWaitAct_waitHint_ProductName);
        recommendLayout = findViewById(R.id.gameWaitAct_recommendservice_layout);
        recyclerView = (RecyclerView) findViewById(R.id.gameWaitAct_RecyclerView);
        userNumText = (TextView) findViewById(R.id.gameWaitAct_waitHint_userNum);
        vipText = (TextView) findViewById(R.id.gameWaitAct_waitHint_Vip);
        titleBar = (TitleBar) findViewById(R.id.gameWaitAct_TitleBar);
        //充值
        findViewById(R.id.gameWaitAct_charge).setOnClickListener(this);
        findViewById(R.id.gameWaitAct_btn_charge).setOnClickListener(this);
        //更多服务
        findViewById(R.id.gameWaitAct_chooseOther).setOnClickListener(this);
    }

    /**
     * Relies on waitHintFormat and userNumText, so it works only after onCreate has run.
     */
    public void setUserNum(String userNum) {
        userNumText.setText(String.format(waitHintFormat, userNum));
    }

    @Override
    public void onClick(View v) {
        if (!FastClickUtil.isFastClick()) {
            if (v.getId() == R.id.gameWaitAct_charge) {
                WebViewActivity.start(this, getstring(R.string.dl_charge), "http://portal.cloudhost.example/alipay.php?mod=addmoney");
            } else if (v.getId() == R.id.gameWaitAct_btn_charge) {
                WebViewActivity.start(this, getstring(R.string.dl_charge), "http://portal.cloudhost.example/alipay.php?mod=addmoney");
            } else if (v.getId() == R.id.gameWaitAct_chooseOther) {
                // The code is read again at click time, so any value stored since onCreate is the
                // one used.
                String productCode = (String) SPUtils.get(this, "Wait_ServiceCode", "");
                ServiceListActivity.start(WaitActivity.this, productCode, false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_activity_wait);
        applyStatusBarStyle();
        clearSemiTransparentStatusBar();


    }


    @Override
    public void onItemClick(RecyclerView parent, View itemView, int position) {
        if (!FastClickUtil.isFastClick()) {
            // Items whose view has no Products tag do nothing.
            if (itemView.getTag() != null) {
                ServiceInfoActivity.start(this, ((Products) itemView.getTag()).getProductcode(), false);
            }
        }
    }


    @Override
    public void setServiceCommend(List<Products> products) {
        // A null list hides the whole recommendation section, while an empty list still shows it.
        if (products == null) {
            recommendLayout.setVisibility(View.GONE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
            serviceListAdapter.setDatas(products);
        }
        titleBar.requestFocus();
    }

}
