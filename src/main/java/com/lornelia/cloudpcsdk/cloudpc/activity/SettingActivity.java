/*
 * Shows the settings list from the dl_setting_list array and routes each tap by row position. For
 * visitors, row 5 opens the support chat and every other row sends them to login. For other users,
 * rows 0 to 2 open account web pages, row 3 opens network settings, row 4 opens the service center
 * after a network check, and row 5 opens the support chat. The positions in the switch must stay
 * in step with the order of the array.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.utils.FastClickUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.CloudpcSdkProvider;
import com.lornelia.cloudpcsdk.cloudpc.wiget.adapter.SettingListAdapter;
import com.lornelia.cloudpcsdk.sunmoonlib.basemvp.BasePresenter;
import com.lornelia.cloudpcsdk.sunmoonlib.basemvp.IBaseView;
import com.lornelia.cloudpcsdk.sunmoonlib.util.NetworkUtil;

/**
 * 功能：设置界面
 */
public class SettingActivity extends BActivity<IBaseView, BasePresenter<IBaseView>> implements AdapterView.OnItemClickListener{

    /**
     * The same array feeds the rows and supplies each web page's title, indexed by the clicked
     * position.
     */
    private String[] menuItems;//数组内的数据源

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_activity_setting);

        ListView listView = findViewById(R.id.settingAct_ListView);
        listView.setOnItemClickListener(this);

        menuItems = getResources().getStringArray(R.array.dl_setting_list);//获取设置列表的数组资源
        listView.setAdapter(new SettingListAdapter(this, menuItems));//设置设置列表的适配器
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        if (FastClickUtil.isFastClick()){
            return;
        }

        // The visitor check runs before the switch, so no visitor reaches rows 0 to 4.
        if ("visitor".equals(UserSettings.getUserType())){
            if (position == 5){
                openWebPage(menuItems[position], "https://support.example/kchat/");
            }else {
                CloudpcSdkProvider.toLogin(this);
            }
            return;
        }

        switch (position){
            case 0:
                //跳转到充值界面
                openWebPage(menuItems[position], "http://portal.example/alipay.php?mod=addmoney");
                break;
            case 1:
                openWebPage(menuItems[position], "http://portal.example/member.php?mod=gradeCreditsIndex");
                break;
            case 2:
                openWebPage(menuItems[position], "http://portal.example/alipay.php?mod=tradingRecode");
                break;
            case 3:
                startActivity(new Intent(this, TestNetSettingActivity.class));
                break;
            case 4:
                // Without a network the user gets a toast and stays on this page.
                if (!NetworkUtil.isNetworkAvailable(getContext())){
                    showToast(getString(R.string.dl_no_net));
                    break;
                }
                CloudpcSdkProvider.toServiceCenterPage(getContext());
                break;
            case 5:
                openWebPage(menuItems[position], "https://support.example/kchat/");
                break;
        }
    }

    /**
     * The last argument is true for logged-in users and false for visitors.
     */
    private void openWebPage(String title, String url){
        CloudpcSdkProvider.toUrlPage(getContext(), title, url, !"visitor".equals(UserSettings.getUserType()));
    }
}
