/*
 * Gives the app's fragments shared lifecycle and request-screen behaviour. onCreateView inflates
 * the subclass's layout and binds its views with ButterKnife, onActivityCreated then calls
 * initViews and initData, and onDestroyView releases the binding. As a RequestView it lets request callbacks
 * show or hide a blocking progress dialog and report errors with a toast.
 */
package com.velberio.internetbar.fragment.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.velberio.internetbar.R;
import com.velberio.internetbar.http.RequestView;

public abstract class BaseFragment extends Fragment implements RequestView {
    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected void initData() {
    }

    private ProgressDialog progressDialog;

    private Unbinder unbinder;

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        showToast(message);
    }

    /** A request failed; the base has shown the error toast already. */
    public void onLoadError(Throwable error) {
    }

    /** A request ended: screens stop their loading / refreshing indicators here. */
    public void finishLoading() {
    }

    public void finishRefreshing() {
    }

    @Override
    public void onError(Throwable error) {
        // The Throwable is never inspected; every failure shows the same service_error text.
        Toast.makeText(getContext(), getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
        onLoadError(error);
    }

    @Override
    public void showLoading() {
        // 只有打开的才显示
        if (!shouldShowLoading() || getActivity().isFinishing()) {
            return;
        }

        // A new dialog is made on each call and kept in the field that hideLoading dismisses; it
        // cannot be cancelled by touch or back, so only hideLoading closes it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getContext(), ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        finishLoading();
        finishRefreshing();
        if (!shouldShowLoading() || getActivity().isFinishing()) {
            return;
        }

        progressDialog.dismiss();
    }

    /**
     * Returns false here, so showLoading and hideLoading do nothing unless a subclass overrides
     * this to return true.
     */
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the ButterKnife-bound views are already set when initViews
        // and initData use them.
        initViews();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
