/*
 * Shows the signed-in user's profile on the personal page and sends each tapped row to login, a
 * cloud PC SDK page or an app screen. The cached user decides most branches: while it is null,
 * most account actions open the login screen instead. initData and refreshUserInfo read that user
 * from LoginManager, and a successful logout clears it. The click methods are tied to views by the
 * ids in their annotations, and most handlers also log an analytics event after acting.
 */
package com.velberio.internetbar.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lornelia.cloudpcsdk.cloudpc.bean.UserDetail;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.CloudpcSdkProvider;
import com.dou361.update.UpdateHelper;
import com.velberio.internetbar.R;
import com.velberio.internetbar.manager.LoginManager;
import com.velberio.internetbar.activity.AboutActivity;
import com.velberio.internetbar.activity.BindPhoneActivity;
import com.velberio.internetbar.activity.CustomerActivity;
import com.velberio.internetbar.activity.LoginActivity;
import com.velberio.internetbar.bean.User;
import com.velberio.internetbar.fragment.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeFragment extends BaseFragment {

    @BindView(R.id.nick)
    TextView mNick;
    @BindView(R.id.grade)
    TextView mGrade;
    @BindView(R.id.balance_num)
    TextView mBalanceNum;
    @BindView(R.id.head_image)
    CircleImageView mHeadImage;
    @BindView(R.id.recharge_layout)
    LinearLayout mRechargeLayout;
    @BindView(R.id.consum_layout)
    LinearLayout mConsumLayout;
    @BindView(R.id.system_setting_layout)
    LinearLayout mSystemSettingLayout;
    @BindView(R.id.custom_center_layout)
    LinearLayout mCustomCenterLayout;
    @BindView(R.id.check_update_layout)
    LinearLayout mCheckUpdateLayout;
    @BindView(R.id.about_us_layout)
    LinearLayout mAboutUsLayout;
    @BindView(R.id.logout)
    TextView mLogout;
    @BindView(R.id.bind_phone)
    TextView mBindPhone;
    @BindView(R.id.bind_phone_layout)
    LinearLayout mBindPhoneLayout;
    /**
     * Cached current user, where null means nobody is signed in. The click handlers branch on this
     * field rather than asking LoginManager again, so it stays stale until initData or
     * refreshUserInfo reloads it.
     */
    private User user;

    public static MeFragment newInstance() {
        Bundle args = new Bundle();
        MeFragment fragment = new MeFragment();
        // Attaches an empty arguments bundle, so no options reach the fragment this way.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initData() {
        // Fills all four labels in both branches, either from the stored user or with logged-out
        // defaults, so the page shows values even before sign-in.
        user = LoginManager.getInstance(getContext()).getUser();
        if (user != null) {
            mNick.setText(user.getDisplayName());
            // An empty grade falls back to VIP0, and an empty balance passes "0" into the
            // balance_value format. For example, a yundou of "12" shows balance_value formatted
            // with "12", and a missing phone shows the unbind text.
            mGrade.setText(TextUtils.isEmpty(user.getUserGrade()) ? "VIP0" : user.getUserGrade());
            mBalanceNum.setText(TextUtils.isEmpty(user.getYundou()) ? String.format(getResources().getString(R.string.balance_value), "0") : String.format(getResources().getString(R.string.balance_value), user.getYundou()));
            mBindPhone.setText(TextUtils.isEmpty(user.getPhone()) ? getResources().getString(R.string.unbind) : user.getPhone());
        } else {
            mNick.setText(getResources().getString(R.string.no_login));
            mBalanceNum.setText(String.format(getResources().getString(R.string.balance_value), "0"));
            mGrade.setText("VIP0");
            mBindPhone.setText(getResources().getString(R.string.unbind));
        }
    }

    /**
     * Tapping the avatar only acts while logged out; with a cached user it does nothing.
     */
    @OnClick(R.id.head_image)
    void clickHeadImage() {
        if (user == null)
            gotoLogin();
    }

    /**
     * Recharge, trade records and system settings share this guard: when logged out the login
     * screen opens, otherwise the SDK page opens and then an event is logged.
     */
    @OnClick(R.id.recharge_layout)
    void clickRecharge() {
        if (user == null)
            gotoLogin();
        else {
            CloudpcSdkProvider.toChargePage(getContext());
            MobclickAgent.onEvent(getContext(), "my","click_recharge");
        }

    }

    @OnClick(R.id.consum_layout)
    void clickTradeRecode() {
        if (user == null)
            gotoLogin();
        else {
            CloudpcSdkProvider.toTradeRecodePage(getContext());
            MobclickAgent.onEvent(getContext(), "my","click_consume_record");
        }
    }

    @OnClick(R.id.system_setting_layout)
    void clickSystemSetting() {
        if (user == null)
            gotoLogin();
        else {
            CloudpcSdkProvider.toNewSettingPage(getContext());
            MobclickAgent.onEvent(getContext(), "my","click_system_setting");
        }
    }

    @OnClick(R.id.custom_center_layout)
    void clickCustromCenter() {
        // The customer centre and about pages open whatever the login state.
        CustomerActivity.start(getContext());
        MobclickAgent.onEvent(getContext(), "my","click_custrom_center");
    }

    @OnClick(R.id.check_update_layout)
    void clickCheckUpdate() {
        // The update check runs against the hosting activity, and its result comes back through
        // the listener later. That listener may run after the fragment is detached.
        UpdateHelper.getInstance()
                .setUpdateType(com.dou361.update.type.UpdateType.checkupdate)
                .setCheckListener(new com.dou361.update.listener.CheckListener() {
                    /**
                     * 没有新版本时回调这里
                     */
                    @Override
                    public void noUpdate() {
                        // Fragment resources are unavailable once the fragment is detached, so the
                        // toast is skipped in that case.
                        if (isAdded())
                            showMessage(getResources().getString(R.string.new_version));
                    }

                    /**
                     * 处理更新时，出现异常回调这里
                     */
                    @Override
                    public void onCheckError(int code, String message) {
                        if (isAdded())
                            showMessage(String.format(getResources().getString(R.string.check_update_fail),message));
                    }

                }).check(getActivity());
        // The event is logged as soon as the check starts, not when its result arrives.
        MobclickAgent.onEvent(getContext(), "my","click_check_update");
    }

    @OnClick(R.id.about_us_layout)
    void clickAboutUs() {
        AboutActivity.start(getContext());
        MobclickAgent.onEvent(getContext(), "my","click_about_us");
    }

    @OnClick(R.id.logout)
    void clickLogout() {

        // Logout is only attempted with a cached user; otherwise a not-logged-in message is shown.
        if (user == null)
            showMessage(getResources().getString(R.string.not_login));
        else {
            // The SDK reports the outcome through this callback. On failure its message is shown
            // and the local user and labels are left as they were.
            CloudpcSdkProvider.loginOut(getContext(), true, new CloudpcSdkProvider.SimpleCallback() {
                @Override
                public void onResult(boolean success, String msg, UserDetail detail) {
                    if (success) {
                        // On success the cached user, the four labels and the user stored in
                        // LoginManager are all reset. That way a later initData or refreshUserInfo
                        // also finds no user.
                        user = null;
                        mNick.setText(getResources().getString(R.string.no_login));
                        mBalanceNum.setText(String.format(getResources().getString(R.string.balance_value), "0"));
                        mGrade.setText("VIP0");
                        mBindPhone.setText(getResources().getString(R.string.unbind));
                        LoginManager.getInstance(getContext()).saveUser((User) null);
                        showMessage(getResources().getString(R.string.logout_success));
                    } else
                        showMessage(msg);
                }
            });

            // The event is sent when logout is requested, before the callback result is known.
            MobclickAgent.onEvent(getContext(), "my","click_logout");
        }
    }

    @OnClick(R.id.bind_phone_layout)
    void clickBindPhoneLayout(){
        if (user == null)
            gotoLogin();
        else if (TextUtils.isEmpty(user.getPhone())){
            BindPhoneActivity.start(getContext());
            MobclickAgent.onEvent(getContext(), "my","click_bind_phone");
        }

    }

    /**
     * Reloads the stored user and repaints the labels with the same fallbacks as initData. Unlike
     * initData, a null user leaves the current labels and the other branch's defaults untouched.
     */
    public void refreshUserInfo(){
        user = LoginManager.getInstance(getContext()).getUser();
        if (user != null) {
            mNick.setText(user.getDisplayName());
            mGrade.setText(TextUtils.isEmpty(user.getUserGrade()) ? "VIP0" : user.getUserGrade());
            mBalanceNum.setText(TextUtils.isEmpty(user.getYundou()) ? String.format(getResources().getString(R.string.balance_value), "0") : String.format(getResources().getString(R.string.balance_value), user.getYundou()));
            mBindPhone.setText(TextUtils.isEmpty(user.getPhone()) ? getResources().getString(R.string.unbind) : user.getPhone());
        }
    }

    private void gotoLogin() {
        LoginActivity.start(getContext());
    }
}
