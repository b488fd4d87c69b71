/*
 * Looks up five views of the home screen layout by id in the given root view and stores each, cast
 * to its expected type, in the matching HomeFragment field. unbind clears those fields again and
 * may run only once per binding.
 */
package com.velberio.internetbar.fragment;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velberio.internetbar.R;
import com.velberio.internetbar.widget.SimpleBanner;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.xiaosu.view.text.VerticalRollingTextView;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Each lookup throws an exception naming the field if source has no view with that id or the
   * view has another type. So the layout must contain all five ids with the listed view classes.
   */
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.mBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mBanner'", SimpleBanner.class);
    target.mRollingTextView = Utils.findRequiredViewAsType(source, R.id.messages, "field 'mRollingTextView'", VerticalRollingTextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.home_rv, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.mScrollView, "field 'mScrollView'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBanner = null;
    target.mRollingTextView = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mScrollView = null;
  }
}
