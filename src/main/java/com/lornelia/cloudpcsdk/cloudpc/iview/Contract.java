/*
 * Declares the MVP contracts for the SDK's screens: most screens get a view interface extending
 * IBaseView and a presenter interface extending IBasePresenter typed on that view, which binds
 * each presenter to the view it drives at compile time. Every presenter method returns void, so
 * results reach the screen only through calls back into view methods. Some views also feed their
 * presenter through getters. The interfaces hold no state; threading and call order are left to
 * implementations.
 */
package com.lornelia.cloudpcsdk.cloudpc.iview;

import android.view.View;

import com.lornelia.cloudpcsdk.cloudpc.bean.AdBanner;
import com.lornelia.cloudpcsdk.cloudpc.bean.AdText;
import com.lornelia.cloudpcsdk.cloudpc.bean.CheckUserData;
import com.lornelia.cloudpcsdk.cloudpc.bean.KindsData;
import com.lornelia.cloudpcsdk.cloudpc.bean.Products;
import com.lornelia.cloudpcsdk.cloudpc.bean.ServiceInfo;
import com.lornelia.cloudpcsdk.cloudpc.bean.ServiceInfoAd;
import com.lornelia.cloudpcsdk.cloudpc.bean.TestDelayServerData;
import com.lornelia.cloudpcsdk.cloudpc.bean.TestServerInfo;
import com.lornelia.cloudpcsdk.cloudpc.bean.UsableIdc;
import com.lornelia.cloudpcsdk.cloudpc.bean.UsedTimeLen;
import com.lornelia.cloudpcsdk.cloudpc.bean.UserInfo;
import com.lornelia.cloudpcsdk.sunmoonlib.basemvp.IBasePresenter;
import com.lornelia.cloudpcsdk.sunmoonlib.basemvp.IBaseView;

import java.util.List;
import java.util.Map;

/**
 * Serves only as a namespace: it has no members of its own, and each nested interface is
 * implicitly static, referenced as Contract.IHomeActivityView and so on.
 */
public class Contract {

    public interface IHomeActivityView extends IBaseView {
        void setOfenUsedProducts(List<Products> productList);
        /**
         * Takes names and product groups as two separate lists; nothing here ties their lengths
         * together, so any pairing by position is for the implementations to agree on.
         */
        void setRecommendServiceData(List<String> packageNameList, List<List<Products>> recomProductList);
        void setUserDetailInfo(CheckUserData checkUserData);
        void setAdBannerData(List<AdBanner> adBanner);
        void setAdTextData(List<AdText> adText);
        void setUsedTimeLen(UsedTimeLen.TimeInfo timeInfo);//设置使用时长信息
        void setServiceKindsData(KindsData kindsData);
        void finishRefresh();
        void showErrPageView();
    }

    /**
     * Offers both separate fetches and getAllData; whether getAllData calls the others is up to
     * the implementation, and isRefresh is the only argument any of these methods take.
     */
    public interface IHomeActivityP extends IBasePresenter<IHomeActivityView> {
        void getOfenUsedService();//获取常用的服务
        void getRecommendService();//获取推荐服务
        void getUserDetailInfo();//获取用户信息
        void getAdBanner();//广告banner
        void getAdText();//广告text
        void getUsedTimeLen();//获取使用时长
        void getServiceKinds();//获取界面分类数据
        void getUserInfo();//获取用户账号信息
        void uploadErr();//上报异常数据
        void getAllData(boolean isRefresh);//获得所有数据
    }

    public interface IServiceListActView extends IBaseView {
        void setTitle(String title);
        void setServiceListData(List<Products> productList);
        void showNoNetView();
        void setAdBannerData(List<AdBanner> adList);
    }

    public interface IServiceListActP extends IBasePresenter<IServiceListActView> {
        void getServiceList(String kind);
        void getAdBanner(String position);
    }

    /**
     * Unlike most views, this one also supplies its presenter's inputs: the service code and name,
     * the root View and the ServiceInfoAd are read from the screen.
     */
    public interface IServiceInfoActView extends IBaseView {
        void setServiceInfo(ServiceInfo serviceInfo);
        void changeBuyBtnState();
        void showErrPageView();
        String getServiceCode();
        String getServiceName();
        View getView();
        void experience(String taskId);
        ServiceInfoAd getServiceInfoAd();
    }

    /**
     * connect is overloaded with and without a taskId, so an implementation must provide both.
     */
    public interface IServiceInfoActP extends IBasePresenter<IServiceInfoActView> {
        void getServiceInfo(String kind);
        void addService();
        void connect();
        void connect(String taskId);
        void buy();
        void mealManager();//续费
        void getServiceAuthority();
        void setBuyMealData(List<ServiceInfo.ServiceMealInfo> parcelableListExtra);
        void uploadUsableIdcList(List<UsableIdc> usableIdcList);
    }

    public interface ILoginActView extends IBaseView {
        boolean getAllowVisitorMode();
    }

    public interface ILoginActP extends IBasePresenter<ILoginActView> {
        void login(String uName, String psw, boolean isAutoLogin);
    }

    public interface IRegisterActView extends IBaseView {
        /**
         * The same (msg, style, times) signature appears in the register, forgot-password and
         * bind-phone views; these interfaces do not define the meaning of style or times.
         */
        void showTipMsg(String msg, int style, int times);
        void setVerifyCodeText(String text);
        boolean getIsAllowVisitorMode();
    }

    public interface IRegisterActP extends IBasePresenter<IRegisterActView> {
        void getVerifyCode(String phoneNumber,String uname);
        /**
         * Request fields arrive as a free-form string map whose keys are not fixed here, so the
         * screen and the presenter must use the same names; ok in IForgetPswActP works the same
         * way.
         */
        void register(Map<String, String> paramMap);
    }

    public interface IForgetPswActView extends IBaseView {
        void setVerifyCodeText(String text);
        void showTipMsg(String msg, int style, int times);
    }

    public interface IForgetPswActP extends IBasePresenter<IForgetPswActView> {
        void getVerifyCode(String phoneNumber,String uname);
        void ok(Map<String,String> paraMap);
    }

    /**
     * Rows are addressed by idc strings in changeServer and setServerItemDelay, and the delay
     * arrives as text, so duplicate idc values in getServerData would make the target row
     * ambiguous.
     */
    public interface ITestServerListActView extends IBaseView {
        void setServerList(TestDelayServerData serverList);
        void changeServer(String idc);
        List<TestServerInfo> getServerData();
        void setServerItemDelay(String idc, String executeTime);
        void sortServerData();
    }

    public interface ITestServerListActP extends IBasePresenter<ITestServerListActView> {
        void getServerList();
        void testDelay(List<TestServerInfo> data);
        void changeServer(TestServerInfo item);
    }

    public interface IWaitActView extends IBaseView {
        void setServiceCommend(List<Products> productList);
    }

    public interface IWaitActP extends IBasePresenter<IWaitActView> {
        void getServiceCommend(String serviceCode);
        void changeServer();
    }

    public interface IUserInfoActView extends IBaseView {
        void setUserInfo(UserInfo userInfo);
        void needRefreshData();
    }

    public interface IUserInfoActP extends IBasePresenter<IUserInfoActView> {
        void getUserInfo();
        void loginOut();
        void changePhoneNum(String phoneNum);
        void changeEmail(String email);
        void changePsw(String newPsw);

    }

    public interface IBindPhoneActView extends IBaseView{
        void refresh(boolean isBindPhone, String phoneNumber);
        void showTipMsg(String msg, int style, int times);
        void setVerifyCodeText(String text);
        void verifyCodeRequestFocus();
    }

    /**
     * The isChangePhone flag on both methods lets one presenter handle a first binding as well as
     * replacing a number.
     */
    public interface IBindPhoneActP extends IBasePresenter<IBindPhoneActView>{
        void getVerifyCode(String phoneNumber, String uname, boolean isChangePhone);
        void ok(String phoneNumber, String verifyCode, boolean isChangePhone);
    }

    /**
     * Repeats IBindPhoneActP's two methods without extending it, so an implementation cannot be
     * passed where IBindPhoneActP is expected; partnerBoundsCheck reports through
     * IBindPhonePartnerCallback rather than a return value.
     */
    public interface IBindPhonePartnerActP extends IBasePresenter<IBindPhoneActView> {
        void getVerifyCode(String phoneNumber, String uname, boolean isChangePhone);
        void ok(String phoneNumber, String verifyCode, boolean isChangePhone);
        void partnerBoundsCheck(String phoneNumber, boolean isChangePhone, IBindPhonePartnerCallback callback);
    }

    public interface IBindPhonePartnerCallback {
        void onResult(boolean isOK,String msg, int style);
    }

}
