/*
 * Checks login input, sends the credentials through LoginHelper.login2 and routes the result code
 * to a toast, a one-button dialog, or the path that saves the checkbox state and leaves the login
 * screen. onCreate must run before login, because it builds the loading dialog that login shows
 * and the callback dismisses.
 */
package com.lornelia.cloudpcsdk.cloudpc.presenter;

import android.app.Activity;
import android.content.Intent;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.activity.HomeActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.LoginActivity;
import com.lornelia.cloudpcsdk.cloudpc.bean.UserDetail;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.mode.LoginHelper;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.LoadingDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.OneBtnDialog;
import com.lornelia.cloudpcsdk.sunmoonlib.basemvp.BasePresenter;
import com.lornelia.cloudpcsdk.sunmoonlib.util.ActivityStack;
import com.lornelia.cloudpcsdk.sunmoonlib.util.NetworkUtil;

/**
 * <p>
 * 登录Presenter
 */
public class LoginPresenter extends BasePresenter<Contract.ILoginActView> implements Contract.ILoginActP {

    /**
     * Built once in onCreate from the view's context. It is shown before the request and dismissed
     * first thing in the callback, whatever the result code.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void login(final String userName, String psw, final boolean isChecked) {
        // The checks run in the order network, user name, password, and only the first failure is
        // toasted. A null or empty field never reaches the request.
        if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
            mView.showToast(getString(R.string.dl_no_net));
        } else if (userName == null || "".equals(userName)) {
            mView.showToast(getString(R.string.dl_input_userName));
        } else if (psw == null || "".equals(psw)) {
            mView.showToast(getString(R.string.dl_input_userPsw));
        } else {
            loadingDialog.show();
            // LoginHelper receives only the output of StringCodec.scramble, never the raw
            // password.
            String passWord = StringCodec.scramble(psw);
                LoginHelper.login2(mView.getContext(), userName, passWord, new LoginHelper.LoginCallback() {
                    @Override
                    public void onResult(int code, String msg, UserDetail mUserDetail) {
                        loadingDialog.dismiss();
                        // Result codes other than 1, 2 and 3 only dismiss the dialog and leave the
                        // screen as it is.
                        if (code == 1) {
                            mView.showToast(msg);
                        } else if (code == 3) {
                            OneBtnDialog.show(mView.getContext(), msg);
                        } else if (code == 2) {
                            // The checkbox state is stored under "IsSavePsw" only on code 2, so a
                            // failed attempt keeps the previous choice.
                            SPUtils.put(mView.getContext(), "IsSavePsw", isChecked);
                            if (mView.getAllowVisitorMode()) {
                                //跳转到主页面
                                for (Activity activity : ActivityStack.getInstance().getActivities()) {
                                    // The login screen is spared because its context is used next
                                    // to start HomeActivity, and it finishes itself right after.
                                    if (!(activity instanceof LoginActivity)) {
                                        activity.finish();
                                    }
                                }
                                mView.getContext().startActivity(new Intent(mView.getContext(), HomeActivity.class));
                            }
                            ((Activity) mView.getContext()).finish();
                        }
                    }
                });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        loadingDialog = new LoadingDialog(mView.getContext());
    }
}
