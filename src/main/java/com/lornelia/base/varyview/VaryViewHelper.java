/*
 * Swaps a target view out of its parent for one shared overlay holding a spinner, a message and an
 * optional retry button, and swaps the target back on restore. Each show variant goes through
 * show, which inflates the overlay on first use and reuses it after that. swapIn then removes
 * whichever view holds the slot and inserts the other at the same index with the same layout
 * params. The target must already sit in a parent before the first show, or nothing is swapped.
 */
package com.lornelia.base.varyview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornelia.gamestream.core.R;

/**
 * Swaps a target view for a loading, empty, error or network-error overlay that takes its place
 * (same parent, index and layout params), and puts the target view back on restore.
 */
public class VaryViewHelper {

    private final View mTargetView;
    private View mOverlay;
    private View mProgress;
    private TextView mMessage;
    private TextView mRetry;

    public VaryViewHelper(View targetView) {
        mTargetView = targetView;
    }

    public View getTargetView() {
        return mTargetView;
    }

    /**
     * @return the view now shown in the target's place (the target itself when restored)
     */
    public View getCurrentView() {
        if (mOverlay != null && mOverlay.getParent() != null) {
            return mOverlay;
        }
        return mTargetView;
    }

    public void showLoading(String msg) {
        show(true, msg, R.string.dl_vary_loading, null);
    }

    public void showEmpty(String msg, View.OnClickListener listener) {
        show(false, msg, R.string.dl_vary_empty, listener);
    }

    public void showError(String msg, View.OnClickListener listener) {
        show(false, msg, R.string.dl_vary_error, listener);
    }

    public void showNetworkError(String msg, View.OnClickListener listener) {
        show(false, msg, R.string.dl_vary_net_error, listener);
    }

    public void restore() {
        swapIn(mTargetView);
    }

    private void show(boolean loading, String msg, int defaultMsg, View.OnClickListener listener) {
        if (mOverlay == null) {
            // Inflated with no parent so that swapIn can attach it later using the target's own
            // layout params.
            mOverlay = LayoutInflater.from(mTargetView.getContext()).inflate(R.layout.dl_layout_vary_view, null);
            mProgress = mOverlay.findViewById(R.id.dl_vary_progress);
            mMessage = (TextView) mOverlay.findViewById(R.id.dl_vary_msg);
            mRetry = (TextView) mOverlay.findViewById(R.id.dl_vary_retry);
        }
        mProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        // A null or empty msg falls back to the default string resource, e.g. showLoading(null)
        // shows dl_vary_loading.
        mMessage.setText(TextUtils.isEmpty(msg) ? mTargetView.getContext().getString(defaultMsg) : msg);
        mRetry.setVisibility(listener != null ? View.VISIBLE : View.GONE);
        mRetry.setOnClickListener(listener);
        swapIn(mOverlay);
    }

    private void swapIn(View view) {
        View current = getCurrentView();
        // The requested view already holds the slot, so a repeated show only updates the text and
        // visibility set above.
        if (current == view) {
            return;
        }
        ViewGroup parent = (ViewGroup) current.getParent();
        // A current view with no parent leaves no slot to swap into, so the call is silently
        // ignored.
        if (parent == null) {
            return;
        }
        int index = parent.indexOfChild(current);
        ViewGroup.LayoutParams params = current.getLayoutParams();
        parent.removeViewAt(index);
        parent.addView(view, index, params);
    }
}
