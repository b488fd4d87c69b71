/*
 * Base of the app's screens: sets the subclass's layout, binds its views with ButterKnife, then
 * runs initViews and initData. As a RequestView it turns a request's start and end into
 * startCountdown and resetCodeState (here: a blocking progress dialog, which also holds back the
 * back key; LoginActivity overrides them for its code button) and reports failures through
 * onRequestError.
 */
package com.velberio.internetbar.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.velberio.internetbar.R;
import com.velberio.internetbar.http.RequestView;

public abstract class BaseActivity extends AppCompatActivity implements RequestView {
    private Unbinder unbinder;
    private ProgressDialog progressDialog;

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected void initData() {
    }

    /** True for screens whose layout keeps clear of the system bars itself. */
    protected boolean hasNavBar() {
        return false;
    }

    /** Back is held while a blocking request runs. */
    protected boolean canGoBack() {
        return progressDialog == null || !progressDialog.isShowing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        if (hasNavBar()) {
            ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setFitsSystemWindows(true);
        }
        unbinder = ButterKnife.bind(this);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onBackPressed() {
        if (canGoBack()) {
            super.onBackPressed();
        }
    }

    /** Shows the blocking progress dialog. */
    public void startCountdown() {
        if (isFinishing() || (progressDialog != null && progressDialog.isShowing())) {
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();
    }

    /** Closes the blocking progress dialog. */
    public void resetCodeState() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void onRequestError(Throwable error) {
        showToast(getResources().getString(R.string.service_error));
    }

    @Override
    public void onError(Throwable throwable) {
        onRequestError(throwable);
    }

    @Override
    public void showLoading() {
        startCountdown();
    }

    @Override
    public void hideLoading() {
        resetCodeState();
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }
}
