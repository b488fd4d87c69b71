/*
 * Hosts the three main tabs in a ViewPager linked to a bottom navigation bar and keeps a header in
 * sync with the saved User. The header shows name and balance only on tab 0 with a logged-in user,
 * and a plain title otherwise. User data is refreshed from the cloud PC SDK when tab 0 or 2 is
 * selected, and redrawn when LoginActivity broadcasts a completed login. Both paths read
 * LoginManager and then ask the MeFragment to refresh. The receiver is registered in initData and
 * unregistered in onDestroy, as is the one that opens the SDK's recharge page or customer service
 * when the stream screen asks for them.
 */
package com.velberio.internetbar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lornelia.cloudpcsdk.cloudpc.bean.UserDetail;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.CloudpcSdkProvider;
import com.lornelia.gamestream.core.config.GSIntent;
import com.dou361.update.UpdateHelper;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.velberio.internetbar.R;
import com.velberio.internetbar.manager.LoginManager;
import com.velberio.internetbar.activity.base.BaseActivity;
import com.velberio.internetbar.bean.User;
import com.velberio.internetbar.fragment.GameFragment;
import com.velberio.internetbar.fragment.HomeFragment;
import com.velberio.internetbar.fragment.MeFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.navigation)
    BottomNavigationViewEx mNavigation;
    @BindView(R.id.logined_layout)
    LinearLayout mLoginedLayout;
    @BindView(R.id.name)
    TextView mName;
    @BindView(R.id.yundou)
    TextView mYundou;

    private UpdateLoginReceiver updateReceiver;
    private StreamPageReceiver streamPageReceiver;
    /**
     * Time of the last back press that showed the exit toast, in milliseconds from
     * System.currentTimeMillis. It is 0 until the first press.
     */
    private long lastBackPressTime; //上一次点击返回键的时间

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        User user = LoginManager.getInstance(this).getUser();
        if(user != null){
            mTitle.setVisibility(View.GONE);
            mLoginedLayout.setVisibility(View.VISIBLE);
            mName.setText(user.getDisplayName());
            mYundou.setText(TextUtils.isEmpty(user.getYundou()) ? String.format(getResources().getString(R.string.balance_value), "0")
                    : String.format(getResources().getString(R.string.balance_value), user.getYundou()));
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mLoginedLayout.setVisibility(View.GONE);
            mTitle.setText(getResources().getString(R.string.app_name));
        }
        // Listens for the same action string that LoginActivity sends after saving a user.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velberio.internetbar.broadcast.UpdateLoginReceiver");
        updateReceiver = new UpdateLoginReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentFilter);
        // The stream screen asks for the recharge page and the customer service by global broadcast.
        IntentFilter pageFilter = new IntentFilter(GSIntent.KEY_RECHARGE_BROADCAST_ACTION);
        pageFilter.addAction(GSIntent.KEY_CONTACT_CUSTOMER_SERVICE);
        streamPageReceiver = new StreamPageReceiver();
        registerReceiver(streamPageReceiver, pageFilter);

        UpdateHelper.getInstance().setUpdateType(com.dou361.update.type.UpdateType.autoupdate).check(this);

        // With three pages, a limit of 3 keeps every page attached, so switching tabs does not
        // recreate fragments.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case 0:
                        User user = LoginManager.getInstance(getApplicationContext()).getUser();
                        if(user != null){
                            mTitle.setVisibility(View.GONE);
                            mLoginedLayout.setVisibility(View.VISIBLE);
                            mName.setText(user.getDisplayName());
                            mYundou.setText(TextUtils.isEmpty(user.getYundou()) ? String.format(getResources().getString(R.string.balance_value), "0")
                                    : String.format(getResources().getString(R.string.balance_value), user.getYundou()));
                        } else {
                            mTitle.setVisibility(View.VISIBLE);
                            mLoginedLayout.setVisibility(View.GONE);
                            mTitle.setText(getResources().getString(R.string.app_name));
                        }
                        refreshUserInfo();
                        break;
                    case 1:
                        mTitle.setVisibility(View.VISIBLE);
                        mLoginedLayout.setVisibility(View.GONE);
                        mTitle.setText(getResources().getString(R.string.title_dashboard));
                        break;
                    case 2:
                        mTitle.setVisibility(View.VISIBLE);
                        mLoginedLayout.setVisibility(View.GONE);
                        mTitle.setText(getResources().getString(R.string.title_notifications));
                        refreshUserInfo();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // List order fixes the positions used by onPageSelected and by the instantiateItem(2) casts
        // to MeFragment, so reordering it breaks those casts.
        List<Fragment> fragments = new ArrayList<>(3);
        fragments.add(HomeFragment.newInstance());
        fragments.add(GameFragment.newInstance());
        fragments.add(MeFragment.newInstance());
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        // Links the bottom bar to the pager so tapping a tab and swiping stay in step.
        mNavigation.setupWithViewPager(mViewPager);
    }

    /**
     * Does nothing without a saved user. Otherwise it fetches the partner detail and merges grade,
     * balance, usage times and game authority into the stored User. It then saves the user,
     * redraws name and balance and tells the MeFragment to reload.
     */
    private void refreshUserInfo(){
        if(LoginManager.getInstance(this).getUser() == null){
            return;
        }
        CloudpcSdkProvider.getPartnerUserInfo(this, false, new CloudpcSdkProvider.CallBack() {
            @Override
            public void onResult(boolean isSuccess, String message, UserDetail detail) {
                if(isSuccess){
                    // The user is read again inside the callback. Nothing is merged if no user is
                    // saved or the detail is null.
                    User user = LoginManager.getInstance(getApplicationContext()).getUser();
                    if(user != null && detail != null){
                        user.setUserGrade(String.format(getResources().getString(R.string.user_grade_vip),
                                detail.getUserGrade()));
                        user.setYundou(detail.getYundou());
                        user.setTodayUsedTime(detail.getTodayUsedTime());
                        user.setAllUsedTime(detail.getAllUsedTime());
                        user.setGameAuthority(String.valueOf(detail.getGameAuthority()));
                        LoginManager.getInstance(getApplicationContext()).saveUser(user);
                        mName.setText(user.getDisplayName());
                        mYundou.setText(TextUtils.isEmpty(user.getYundou()) ? String.format(getResources().getString(R.string.balance_value), "0")
                                : String.format(getResources().getString(R.string.balance_value), user.getYundou()));
                        // instantiateItem(2) returns the MeFragment the pager actually shows,
                        // including one restored by the FragmentManager after recreation.
                        if(mViewPager != null) {
                            MainPagerAdapter adapter = (MainPagerAdapter) mViewPager.getAdapter();
                            adapter.startUpdate(mViewPager);
                            MeFragment fragment = (MeFragment) adapter.instantiateItem(mViewPager, 2);
                            adapter.finishUpdate(mViewPager);
                            fragment.refreshUserInfo();
                        }
                    }
                } else {
                    showToast(message);
                }
            }
        });
    }

    @OnClick(R.id.charge)
    void clickCharge(){
        CloudpcSdkProvider.toChargePage(this);
        MobclickAgent.onEvent(this, "home", "click_recharge");
    }

    @Override
    public void onBackPressed() {
        if(System.currentTimeMillis() - lastBackPressTime < 3000){
            super.onBackPressed();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            showToast(getResources().getString(R.string.exit_app));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(updateReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        }
        if (streamPageReceiver != null) {
            unregisterReceiver(streamPageReceiver);
        }
    }

    /**
     * Serves a fixed list of fragments created once in initData. getItem returns those same
     * instances rather than building new ones.
     */
    private static class MainPagerAdapter extends FragmentPagerAdapter{
        private List<Fragment> pages;

        public MainPagerAdapter(FragmentManager fm, List<Fragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

    //串流界面的充值、联系客服广播接收器
    private class StreamPageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (GSIntent.KEY_RECHARGE_BROADCAST_ACTION.equals(intent.getAction())) {
                CloudpcSdkProvider.toChargePage(MainActivity.this);
            } else {
                CloudpcSdkProvider.toServiceCenterPage(MainActivity.this);
            }
        }
    }

    //更新登录状态的广播接收器
    private class UpdateLoginReceiver extends BroadcastReceiver{

        /**
         * Runs on the login broadcast and does nothing when no user is saved. The header switch
         * happens only on page 0, since other pages keep their title. Name and balance text are
         * always updated so they are current when page 0 is shown again.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            User user = LoginManager.getInstance(getApplicationContext()).getUser();
            if(user != null){
                if (mViewPager.getCurrentItem() == 0) {
                    mTitle.setVisibility(View.GONE);
                    mLoginedLayout.setVisibility(View.VISIBLE);
                }
                mName.setText(user.getDisplayName());
                mYundou.setText(TextUtils.isEmpty(user.getYundou()) ? String.format(getResources().getString(R.string.balance_value), "0")
                        : String.format(getResources().getString(R.string.balance_value), user.getYundou()));
                MainPagerAdapter adapter = (MainPagerAdapter) mViewPager.getAdapter();
                adapter.startUpdate(mViewPager);
                MeFragment meFragment = (MeFragment) adapter.instantiateItem(mViewPager, 2);
                adapter.finishUpdate(mViewPager);
                if(meFragment != null){
                    meFragment.refreshUserInfo();
                }
            }
        }
    }
}
