/*
 * Login screen that restores the saved user name and remember-password choice through SPUtils and
 * passes the typed credentials and checkbox state to LoginPresenter.login. The "AllowVisitorMode"
 * extra, set by start(), decides whether the visitor entry is shown. It is also forwarded to
 * registration, and the presenter can read it through getAllowVisitorMode. Choosing visitor mode
 * opens the home screen, stores the user type "visitor" and closes this screen.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.presenter.LoginPresenter;
import com.lornelia.cloudpcsdk.cloudpc.utils.FastClickUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;

public class LoginActivity extends BActivity<Contract.ILoginActView, LoginPresenter>
implements View.OnClickListener, Contract.ILoginActView{
    private EditText userNameEdit;
    private EditText passwordEdit;
    private TextView visitorLookLabel;
    private CheckBox rememberPswCheckBox;
    private boolean allowVisitorMode;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * Activity.
     */
    public static void start(Context context, boolean allowVisitorMode) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("AllowVisitorMode", allowVisitorMode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dl_activity_login);
        initViews();
    }

    private void initViews() {
        passwordEdit = (EditText) findViewById(R.id.loginAct_userPsw);
        userNameEdit = (EditText) findViewById(R.id.loginAct_userName);
        visitorLookLabel = (TextView) findViewById(R.id.loginAct_visitorLook);
        rememberPswCheckBox = (CheckBox) findViewById(R.id.loginAct_rememberPsw_checkBox);

        findViewById(R.id.loginAct_loginBtn).setOnClickListener(this);
        findViewById(R.id.loginAct_forgetPsw).setOnClickListener(this);
        findViewById(R.id.loginAct_registerBtn).setOnClickListener(this);
        findViewById(R.id.loginAct_rememberPsw).setOnClickListener(this);
        findViewById(R.id.loginAct_visitorLook).setOnClickListener(this);

        // When nothing is stored, the name field defaults to empty and remember-password to
        // checked.
        userNameEdit.setText((String) SPUtils.get(this, "UserInputName", ""));
        rememberPswCheckBox.setChecked((Boolean) SPUtils.get(this, "IsSavePsw", true));

        // A missing extra defaults to allowing visitor mode.
        allowVisitorMode = getIntent().getBooleanExtra("AllowVisitorMode", true);
        if(!allowVisitorMode) {
            visitorLookLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean getAllowVisitorMode() {
        return allowVisitorMode;
    }

    @Override
    public void onClick(View v) {
        // Every button on this screen is throttled by this single check.
        if (!FastClickUtil.isFastClick()) {
            if (v.getId() == R.id.loginAct_registerBtn) {
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("AllowVisitorMode", getAllowVisitorMode());
                startActivity(intent);
            } else if (v.getId() == R.id.loginAct_forgetPsw) { // 忘记密码
                ForgetPswActivity.start(this, getString(R.string.dl_forgetPsw), "");
            } else if (v.getId() == R.id.loginAct_rememberPsw) { // 记住密码
                // Tapping the remember-password label toggles the checkbox too.
                rememberPswCheckBox.setChecked(!rememberPswCheckBox.isChecked());
            } else if (v.getId() == R.id.loginAct_loginBtn) {
                // The raw field text is passed unchanged; the presenter also receives whether the
                // password should be remembered.
                mPresenter.login(userNameEdit.getText().toString(),
                        passwordEdit.getText().toString(),
                        rememberPswCheckBox.isChecked());
            } else if (v.getId() == R.id.loginAct_visitorLook) { // 游客模式
                // The login screen is finished after launching home, so Back does not return to
                // it.
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                UserSettings.setUserType("visitor");
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
