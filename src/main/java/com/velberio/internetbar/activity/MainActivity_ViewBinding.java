/*
 * Binds MainActivity's six view fields by id and wires the charge view to clickCharge through a
 * debouncing listener; unbind clears the fields and detaches that listener. The activity has no
 * field for the charge view, so this binding holds the only reference unbind needs.
 */
package com.velberio.internetbar.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.velberio.internetbar.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View chargeView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mNavigation = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'mNavigation'", BottomNavigationViewEx.class);
    target.mLoginedLayout = Utils.findRequiredViewAsType(source, R.id.logined_layout, "field 'mLoginedLayout'", LinearLayout.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mYundou = Utils.findRequiredViewAsType(source, R.id.yundou, "field 'mYundou'", TextView.class);
    view = Utils.findRequiredView(source, R.id.charge, "method 'clickCharge'");
    chargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCharge();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mViewPager = null;
    target.mNavigation = null;
    target.mLoginedLayout = null;
    target.mName = null;
    target.mYundou = null;

    chargeView.setOnClickListener(null);
    chargeView = null;
  }
}
