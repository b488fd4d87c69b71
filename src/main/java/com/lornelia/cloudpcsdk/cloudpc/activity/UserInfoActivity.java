/*
 * Shows account details as a fixed list of titles read from a string array, which the presenter
 * fills in through setUserInfo. The info is loaded in onCreate. It is loaded again on the next
 * onResume only after needRefreshData has been called, so another screen can mark the data stale
 * without forcing an immediate reload.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.UserInfo;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.presenter.UserInfoPresenter;
import com.lornelia.cloudpcsdk.cloudpc.utils.FastClickUtil;
import com.lornelia.cloudpcsdk.cloudpc.wiget.adapter.UserInfoListAdapter;

import java.util.Arrays;

public class UserInfoActivity extends BActivity<Contract.IUserInfoActView, UserInfoPresenter> implements AdapterView.OnItemClickListener, Contract.IUserInfoActView
{
    private String[] titles;
    private ListView listView;
    private UserInfoListAdapter adapter;
    /**
     * Set by needRefreshData and cleared in onResume before the reload, so each call leads to one
     * request.
     */
    private boolean refreshFlag = false;

    @Override
    public void needRefreshData()
    {
        refreshFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_activity_userinfo);

        listView = (ListView) findViewById(R.id.userinfoAct_ListView);
        titles = getResources().getStringArray(R.array.dl_userinfo_list);
        listView.setAdapter(adapter = new UserInfoListAdapter(this));
        listView.setOnItemClickListener(this);
        adapter.setDatas(Arrays.asList(titles));
        mPresenter.getUserInfo();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (!FastClickUtil.isFastClick())
        {
            // Only positions 3 and 4 react. The positions follow the order of the dl_userinfo_list
            // array, so reordering that array changes which row does what.
            switch (position)
            {

                case 3://修改手机号
                    // The number passed on comes from the adapter, that is, from the most recent
                    // setUserInfo.
                    mPresenter.changePhoneNum(adapter.getUserPhoneNum());
                    break;
                case 4://退出登录
                    mPresenter.loginOut();
                    break;
            }
        }
    }

    @Override
    public void setUserInfo(UserInfo userInfo)
    {
        adapter.setUserInfo(userInfo);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (refreshFlag)
        {
            refreshFlag = false;
            mPresenter.getUserInfo();
        }
    }
}
