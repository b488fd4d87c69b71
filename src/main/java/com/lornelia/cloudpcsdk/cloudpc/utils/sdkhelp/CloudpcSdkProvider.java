/*
 * Static entry points a host app calls to use the SDK: setup, partner login and logout, user
 * queries, and opening SDK screens. Most entry points wrap their action in an SdkTask. Its
 * runGuarded shows an optional loading dialog, verifies the app key through AppKeyChecker,
 * optionally requires the "member" user type, and only then calls execute. init has to run first,
 * since the key check and the account-system lookups read the partner data it saves. onCreate
 * registers the network-change receiver and retries a stored member's phone login; onDestroy
 * unregisters the receiver.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.activity.BindPhoneActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.BindPhonePartnerActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.LoginActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.NewSettingActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.RegisterActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.ServiceInfoActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.ServiceListActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.TestServerListActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.WebViewActivity;
import com.lornelia.cloudpcsdk.cloudpc.bean.PartnerData;
import com.lornelia.cloudpcsdk.cloudpc.bean.PartnerUserInfo;
import com.lornelia.cloudpcsdk.cloudpc.bean.ServiceInfo;
import com.lornelia.cloudpcsdk.cloudpc.bean.ServiceInfoAd;
import com.lornelia.cloudpcsdk.cloudpc.bean.UserDetail;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.presenter.ServiceInfoActivityP;
import com.lornelia.cloudpcsdk.cloudpc.reveiver.NetChangedReceiver;
import com.lornelia.cloudpcsdk.cloudpc.utils.CloudPcCache;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.TestNetManager;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.HintDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.LoadingDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.OneBtnDialog;
import com.lornelia.cloudpcsdk.kf5lib.helpcenter.ui.HelpCenterTypeActivity;
import com.lornelia.cloudpcsdk.sunmoonlib.util.ActivityStack;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.lornelia.gamestream.core.init.GameStreamInit;

/**
 * SDK提供的功能收口
 */
public class CloudpcSdkProvider {
    /**
     * Broadcast in place of the SDK login screen when the partner runs its own account system, for
     * the host app to act on.
     */
    public static final String Action_Login = "com.lornelia.cloudpc.ACTION_LOGIN";
    /**
     * Created on the first connectServer call and reused by later calls; each call resets its
     * product code and game marks and attaches a new view.
     */
    private static ServiceInfoActivityP serviceInfoPresenter;

    /**
     * Read by bindPhoneNumber to choose between the partner and the standard bind-phone screen.
     */
    public static boolean isPocketPartnerLogin = false;//合作方登录标记，决定绑定手机号使用的页面

    //SDK初始化
    public static void init(Context context, String mAppKey, String mPartnerId, String mChannelId, boolean mHaveAccountSystem) {
        // Debug logging is switched off before any other setup runs.
        LogUtil.setDebug(false);
        //客服系统初始化
        com.lornelia.cloudpcsdk.kf5lib.system.b.HelpDeskInitializer.init(context);
        //GameStream初始化
        GameStreamInit.init(context);
        //缓存packageName
        CloudPcCache.setPackageName(context);
        //缓存合作伙伴数据
        if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mPartnerId)) {
            throw new NullPointerException("CloudpcSdkProvider init() appkey=null or PartnerId=null");
        }
        // Saving here is what lets AppKeyChecker, toLogin and loginExpired read partner data
        // later.
        SdkPartnerStore.savePartnerData(context, new PartnerData(mAppKey, mPartnerId, mChannelId, mHaveAccountSystem));
        //初始化服务线路测速数据
        TestNetManager.initDefaults();
    }

    /**
     * CallBack, LoginCallBack and SimpleCallback share one signature but are separate types; each
     * entry point takes the one its helper expects.
     */
    public interface CallBack {
        void onResult(boolean success, String description, UserDetail data);
    }

    /**
     * 绑定手机号
     */
    public static void bindPhoneNumber(final Context context) {
        new SdkTask() {
            @Override
            void execute() {
                // checkLogin is true below, so this choice is reached only for a member.
                if (isPocketPartnerLogin) {
                    BindPhonePartnerActivity.start(context);
                } else {
                    BindPhoneActivity.start(context);
                }
            }
        }.runGuarded(context, true, true);
    }

    //校验合作方账号
    public static void checkPartnerAccount(final Context context, final PartnerUserInfo partnerUserInfo, final boolean showLoading, final LoginCallBack callBack) {
        new SdkTask() {
            @Override
            void execute() {
                // Login is not required here, because the partner account is checked before any
                // SDK login; showLoading controls only the dialog.
                new SdkLoginHelper(context).checkPartnerUnique(context, partnerUserInfo, showLoading, callBack);
            }
        }.runGuarded(context, false, showLoading);
    }


    public interface GetConnectStatusCallback {
        void onResult(int accountStatus, String msg);
    }

    /**
     * 获取账号当前的连接状态
     */
    public static void getConnectStatus(final Context context, final String productCode, final GetConnectStatusCallback callback) {
        new SdkTask() {
            @Override
            void execute() {
                new SdkLoginHelper(context).getConnectStatus2(context, productCode, callback);
            }
        }.runGuarded(context, true, true);
    }

    public interface LoginCallBack {
        void onResult(boolean success, String description, UserDetail data);
    }

    public interface SimpleCallback {
        void onResult(boolean success, String description, UserDetail data);
    }

    /**
     * 用于查询CloudpcSdk的登录状态
     *
     * @return true(已登录)， false(未登录/未选择)
     */
    public static boolean isLogin() {
        // Only the exact user type "member" counts; "visitor", empty or null all give false.
        return "member".equals(UserSettings.getUserType());
    }

    /**
     * @param partnerUserInfo 第三方用户信息
     * @param showLoading     是否显示加载弹框
     */
    public static void loginSdk(final Context context, final PartnerUserInfo partnerUserInfo, final boolean showLoading, final LoginCallBack callBack) {
        // Both arguments are checked before any dialog or network work, so a bad call fails at
        // once.
        if (callBack == null || partnerUserInfo == null) {
            throw new NullPointerException("CloudpcSdkProvider loginSdk() callBack=null or PartnerUserInfo=null");
        }

        new SdkTask() {
            @Override
            void execute() {
                // checkLogin is false because this call is what produces a login.
                new SdkLoginHelper(context).loginPartnerUser(partnerUserInfo, showLoading, callBack);
            }
        }.runGuarded(context, false, showLoading);
    }

    public static void registerLoginSdk(final Context context, final PartnerUserInfo partnerUserInfo, final boolean showLoading, final LoginCallBack callBack) {
        if (callBack == null || partnerUserInfo == null) {
            throw new NullPointerException("CloudpcSdkProvider loginSdk() callBack=null or PartnerUserInfo=null");
        }

        new SdkTask() {
            @Override
            void execute() {
                new SdkLoginHelper(context).registerPartnerUser(partnerUserInfo, showLoading, callBack);
            }
        }.runGuarded(context, false, showLoading);
    }

    public static void loginOut(final Context context, final boolean show, final SimpleCallback callBack) {
        new SdkTask() {
            @Override
            void execute() {
                // Logout requires a member; a visitor gets the login prompt instead.
                new SdkLoginHelper(context).logout(show, callBack);
            }
        }.runGuarded(context, true, show);
    }

    //查询合作伙伴用户信息，需要用户登录状态，若未登录弹出登录提示
    public static void getPartnerUserInfo(final Context context, final boolean show, final CallBack callBack) {
        new SdkTask() {
            @Override
            void execute() {
                new SdkLoginHelper(context).getPartnerDetailInfo(show, true, callBack);
            }
        }.runGuarded(context, true, show);
    }

    //查询用户信息，需要用户登录状态
    public static void getUserInfo(final Context context, final boolean show, final CallBack callBack) {
        new SdkTask() {
            @Override
            void execute() {
                new SdkLoginHelper(context).getUserDetailInfo(show, true, callBack);
            }
        }.runGuarded(context, true, show);
    }

    //跳转登录界面
    public static void toLogin(final Context context) {
        // Shown by runGuarded when a task needs login and the user is not a member.
        final HintDialog hintDialog = new HintDialog(context);
        hintDialog.setHint(getStringRes(context, R.string.dl_no_login));
        hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
            @Override
            public void onHintBtnClicked(int btnType) {
                // Only button type 2 acts; other types do nothing here.
                if (btnType == 2) {//确认按钮
                    // Partner data must already be saved, or getPartnerData throws.
                    PartnerData partnerData = SdkPartnerStore.getPartnerData(context);
                    if (partnerData.isHaveAccountSystem()) {
                        context.sendBroadcast(new Intent(Action_Login));
                    } else {
                        LoginActivity.start(context, false);
                    }
                }
            }
        });
        hintDialog.show();
    }

    //跳转登录界面
    public static void toLoginPage(final Context context) {
        new SdkTask() {
            @Override
            void execute() {
                // Goes through the key check but not the login check, since its purpose is logging
                // in.
                LoginActivity.start(context, false);
            }
        }.runGuarded(context, false, true);
    }

    //跳转注册登录界面
    public static void toRegisterPage(final Context context) {
        new SdkTask() {
            @Override
            void execute() {
                Intent intent = new Intent(context, RegisterActivity.class);
                // Visitor mode is disallowed on this register screen. NEW_TASK is added because
                // the context need not be an Activity.
                intent.putExtra("AllowVisitorMode", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }.runGuarded(context, false, true);
    }

    //金额充值
    public static void toChargePage(final Context context) {
        // Like the other fixed-URL pages, this delegates to toUrlPage with needLogin true, so a
        // visitor is sent to the login prompt instead.
        toUrlPage(context, getStringRes(context, R.string.dl_member_charge), "http://portal.example/alipay.php?mod=addmoney", true);
    }

    //打开网页
    public static void toUrlPage(final Context context, final String title, final String url, final boolean needLogin) {
        new SdkTask() {
            @Override
            void execute() {
                // needLogin becomes runGuarded's checkLogin, so a page that needs no login can
                // pass false.
                WebViewActivity.start(context, title, url);
            }
        }.runGuarded(context, needLogin, true);
    }

    //购买权益
    public static void toPreSellPage(final Context context) {
        toUrlPage(context, getStringRes(context, R.string.dl_get_authority), "http://portal.example/activity.php?mod=preSellPay", true);
    }

    //查看交易记录
    public static void toTradeRecodePage(final Context context) {
        toUrlPage(context, getStringRes(context, R.string.dl_tradeRecode), "http://portal.example/alipay.php?mod=tradingRecode", true);
    }

    //查看用户积分
    public static void toUserPointsPage(final Context context) {
        toUrlPage(context, getStringRes(context, R.string.dl_userPoints), "http://portal.example/member.php?mod=gradeCreditsIndex", true);
    }

    //通知合作商掉登录
    public static void loginExpired(final Context context) {
        OneBtnDialog.OCallBack oCallBack = new OneBtnDialog.OCallBack() {
            @Override
            public void oneBtnClicked() {
                // Same choice as toLogin, but a partner without an account system goes through
                // toLoginPage, which runs another app-key check.
                if (SdkPartnerStore.hasAccountSystem(context)) {
                    context.sendBroadcast(new Intent(Action_Login));
                } else {
                    toLoginPage(context);
                }
            }
        };
        OneBtnDialog.show(context, getStringRes(context, R.string.dl_autoLogin_failed), oCallBack);
    }

    //会员自动登录，失败时通知登录过期；并注册网络变化监听
    public static void onCreate(final Context context) {
        // Only a saved member session is renewed; visitors go straight to the receiver
        // registration.
        if ("member".equals(UserSettings.getUserType())) {
            final SimpleCallback simpleCallback = new SimpleCallback() {
                @Override
                public void onResult(boolean success, String description, UserDetail data) {
                    if (success) {
                        LogUtil.d("SdkLog", "loadSdk auto succ");
                    } else {
                        // Failure downgrades the user to visitor before the dialog, so isLogin and
                        // guarded tasks treat them as logged out from then on.
                        UserSettings.setUserType("visitor");
                        loginExpired(context);
                    }
                }
            };
            // Credentials come from SPUtils keys UserPhoneNum and UserPsw, which default to empty
            // strings; those are passed to loginByPhone as they are.
            String mobile = (String) SPUtils.get(context, "UserPhoneNum", "");
            String pwd = (String) SPUtils.get(context, "UserPsw", "");
            // Not wrapped in SdkTask, so this login runs without an app-key check.
            new SdkLoginHelper(context).loginByPhone(mobile, pwd, false, simpleCallback);
        }
        //注册网络变化监听
        NetChangedReceiver.getInstance().register(context);
    }

    /**
     * Undoes the receiver registration made in onCreate.
     */
    public static void onDestroy(Context context) {
        //解注册网络变化监听
        NetChangedReceiver.getInstance().unregister(context);
    }

    //进入设置界面
    public static void toNewSettingPage(final Context context) {
        new SdkTask() {
            @Override
            void execute() {
                Intent intent = new Intent(context, NewSettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }.runGuarded(context, true, true);
    }

    //进入客服中心界面
    public static void toServiceCenterPage(final Context context) {
        new SdkTask() {
            @Override
            void execute() {
                Intent intent = new Intent(context, HelpCenterTypeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }.runGuarded(context, true, true);
    }

    //进入线路测速界面
    public static void toTestNetDelayPage(final Context context) {
        // When automatic IDC selection is on, this returns without doing anything, not even the
        // key check.
        if (!UserSettings.isAutoSelectIdc()) {
            new SdkTask() {
                @Override
                void execute() {
                    Intent intent = new Intent(context, TestServerListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }.runGuarded(context, true, true);
        }
    }

    //进入服务介绍界面
    public static void toServiceInfoPage(final Context context, final String productCode) {
        new SdkTask() {
            @Override
            void execute() {
                // This overload always opens with checkMode false.
                ServiceInfoActivity.start(context, productCode, false);
            }
        }.runGuarded(context, false, true);
    }

    public static void toServiceInfoPage(final Context context, final String productCode, final boolean checkMode) {
        new SdkTask() {
            @Override
            void execute() {
                ServiceInfoActivity.start(context, productCode, checkMode);
            }
        }.runGuarded(context, false, true);
    }


    //进入服务列表界面
    public static void toServiceListPage(final Context context, final String productCode, final boolean checkMode) {
        new SdkTask() {
            @Override
            void execute() {
                ServiceListActivity.start(context, productCode, checkMode);
            }
        }.runGuarded(context, false, true);
    }

    //连接服务器
    public static void connectServer(final Context context, final String productCode, final String gameMarkList) {
        // A null context or product code returns silently, with no toast or callback.
        if (context == null || productCode == null) {
            return;
        }
        if (serviceInfoPresenter == null) {
            serviceInfoPresenter = new ServiceInfoActivityP();
        }
        // Both values are set on the shared presenter before connect, replacing whatever an
        // earlier call left.
        serviceInfoPresenter.setGameMarkList(gameMarkList);
        serviceInfoPresenter.setProductCode(productCode);
        // A view with no screen behind it: it supplies the context, a fixed service name and an
        // empty service code. It returns null for the view and ad, ignores UI updates and forwards
        // only toasts.
        serviceInfoPresenter.attachView(new Contract.IServiceInfoActView() {

            @Override
            public String getServiceCode() {
                return "";
            }

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public View getView() {
                return null;
            }

            @Override
            public String getServiceName() {
                return getStringRes(context, R.string.dl_service);
            }

            @Override
            public ServiceInfoAd getServiceInfoAd() {
                return null;
            }

            @Override
            public void experience(String message) {
            }

            @Override
            public void setServiceInfo(ServiceInfo mServiceInfo) {
            }

            @Override
            public void changeBuyBtnState() {
            }

            @Override
            public void showErrPageView() {
            }

            @Override
            public void showToast(String msg) {
                showToast2(context, msg);
            }
        });
        // connectServer skips SdkTask, so no app-key or login check runs before connecting.
        serviceInfoPresenter.connect();
    }

    //退出
    public static void exitSdk() {
        // Finishes every activity that ActivityStack tracks.
        ActivityStack.getInstance().finishAll();
    }

    private static String getStringRes(Context context, int resid) {
        return context.getString(resid);
    }

    private static void showToast2(Context context, String tip) {
        // Empty or null messages are dropped, so an empty result string shows nothing.
        if (!TextUtils.isEmpty(tip))
            Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    }

    //执行任务前检查appkey 和 登录状态
    static abstract class SdkTask {

        /**
         * Subclasses put the guarded action here; it runs only after runGuarded's checks pass.
         */
        abstract void execute();

        void runGuarded(final Context context, final boolean checkLogin, boolean showLoading) {
            // A null context returns without running the task or reporting anything.
            if (context == null)
                return;

            // The dialog is created even when it is not shown, so the callback can dismiss it on
            // every outcome.
            final LoadingDialog loadingDialog = new LoadingDialog(context);
            if (showLoading)
                loadingDialog.show();

            AppKeyChecker.checkAppKey(context, new AppKeyChecker.CheckCallback() {
                @Override
                public void onCheckResult(int state, String result) {
                    // Dismissal comes first on every state, so the dialog does not stay up after
                    // the check.
                    loadingDialog.dismiss();
                    if (state == 1) {//校验通过
                        // Example: toNewSettingPage passes checkLogin true, so with user type
                        // "visitor" this shows the login prompt and execute never runs.
                        if (checkLogin && !"member".equals(UserSettings.getUserType())) {//未登录
                            toLogin(context);
                        } else {
                            execute();
                        }
                    } else if (state == 2) {//网络或服务器错误
                        // State 2 carries a localized network or server message, shown as a toast.
                        showToast2(context, result);
                    } else {
                        // AppKeyChecker's only other state is 3, whose server message is shown in
                        // a one-button dialog.
                        OneBtnDialog.show(context, result);
                    }
                }
            });
        }

    }
}
