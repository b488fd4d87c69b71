/*
 * Connects MeFragment to its inflated layout by filling each of the thirteen annotated fields with
 * the view found by its id. Nine of those views also get a click listener that calls the matching
 * handler on the fragment. The clickable views are kept in this object as well, so unbind can
 * detach their listeners after nulling the fragment fields. unbind may run only once.
 */
package com.velberio.internetbar.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberio.internetbar.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind sees null and throws.
   */
  private MeFragment target;

  /**
   * These clickable views are held only so unbind can remove their listeners, because the
   * fragment's own fields are nulled before that step.
   */
  private View headImageView;
  private View rechargeLayoutView;
  private View consumLayoutView;
  private View systemSettingLayoutView;
  private View customCenterLayoutView;
  private View checkUpdateLayoutView;
  private View aboutUsLayoutView;
  private View logoutView;
  private View bindPhoneLayoutView;

  public MeFragment_ViewBinding(final MeFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: it is found once, cast into the field, remembered and then
    // given a listener.
    View view;
    target.mNick = Utils.findRequiredViewAsType(source, R.id.nick, "field 'mNick'", TextView.class);
    target.mGrade = Utils.findRequiredViewAsType(source, R.id.grade, "field 'mGrade'", TextView.class);
    target.mBalanceNum = Utils.findRequiredViewAsType(source, R.id.balance_num, "field 'mBalanceNum'", TextView.class);
    // The description names both the field and the method, so a missing id reports which binding
    // failed. castView then checks the view type separately, against the field alone.
    view = Utils.findRequiredView(source, R.id.head_image, "field 'mHeadImage' and method 'clickHeadImage'");
    target.mHeadImage = Utils.castView(view, R.id.head_image, "field 'mHeadImage'", CircleImageView.class);
    headImageView = view;
    // DebouncingOnClickListener ignores extra clicks that arrive before the first one has been
    // handled, so a quick double tap triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickHeadImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.recharge_layout, "field 'mRechargeLayout' and method 'clickRecharge'");
    target.mRechargeLayout = Utils.castView(view, R.id.recharge_layout, "field 'mRechargeLayout'", LinearLayout.class);
    rechargeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRecharge();
      }
    });
    view = Utils.findRequiredView(source, R.id.consum_layout, "field 'mConsumLayout' and method 'clickTradeRecode'");
    target.mConsumLayout = Utils.castView(view, R.id.consum_layout, "field 'mConsumLayout'", LinearLayout.class);
    consumLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTradeRecode();
      }
    });
    view = Utils.findRequiredView(source, R.id.system_setting_layout, "field 'mSystemSettingLayout' and method 'clickSystemSetting'");
    target.mSystemSettingLayout = Utils.castView(view, R.id.system_setting_layout, "field 'mSystemSettingLayout'", LinearLayout.class);
    systemSettingLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSystemSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.custom_center_layout, "field 'mCustomCenterLayout' and method 'clickCustromCenter'");
    target.mCustomCenterLayout = Utils.castView(view, R.id.custom_center_layout, "field 'mCustomCenterLayout'", LinearLayout.class);
    customCenterLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCustromCenter();
      }
    });
    view = Utils.findRequiredView(source, R.id.check_update_layout, "field 'mCheckUpdateLayout' and method 'clickCheckUpdate'");
    target.mCheckUpdateLayout = Utils.castView(view, R.id.check_update_layout, "field 'mCheckUpdateLayout'", LinearLayout.class);
    checkUpdateLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCheckUpdate();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_us_layout, "field 'mAboutUsLayout' and method 'clickAboutUs'");
    target.mAboutUsLayout = Utils.castView(view, R.id.about_us_layout, "field 'mAboutUsLayout'", LinearLayout.class);
    aboutUsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAboutUs();
      }
    });
    view = Utils.findRequiredView(source, R.id.logout, "field 'mLogout' and method 'clickLogout'");
    target.mLogout = Utils.castView(view, R.id.logout, "field 'mLogout'", TextView.class);
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickLogout();
      }
    });
    // mBindPhone only displays text, so it is looked up directly, gets no listener and is not kept
    // for unbind.
    target.mBindPhone = Utils.findRequiredViewAsType(source, R.id.bind_phone, "field 'mBindPhone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bind_phone_layout, "field 'mBindPhoneLayout' and method 'clickBindPhoneLayout'");
    target.mBindPhoneLayout = Utils.castView(view, R.id.bind_phone_layout, "field 'mBindPhoneLayout'", LinearLayout.class);
    bindPhoneLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBindPhoneLayout();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read and cleared before anything else, so a repeated call fails at once with
    // IllegalStateException instead of nulling the fields twice.
    MeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNick = null;
    target.mGrade = null;
    target.mBalanceNum = null;
    target.mHeadImage = null;
    target.mRechargeLayout = null;
    target.mConsumLayout = null;
    target.mSystemSettingLayout = null;
    target.mCustomCenterLayout = null;
    target.mCheckUpdateLayout = null;
    target.mAboutUsLayout = null;
    target.mLogout = null;
    target.mBindPhone = null;
    target.mBindPhoneLayout = null;

    // Removing the listeners stops the views from holding the anonymous listeners after unbinding.
    // Each of those listeners captures the fragment.
    headImageView.setOnClickListener(null);
    headImageView = null;
    rechargeLayoutView.setOnClickListener(null);
    rechargeLayoutView = null;
    consumLayoutView.setOnClickListener(null);
    consumLayoutView = null;
    systemSettingLayoutView.setOnClickListener(null);
    systemSettingLayoutView = null;
    customCenterLayoutView.setOnClickListener(null);
    customCenterLayoutView = null;
    checkUpdateLayoutView.setOnClickListener(null);
    checkUpdateLayoutView = null;
    aboutUsLayoutView.setOnClickListener(null);
    aboutUsLayoutView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
    bindPhoneLayoutView.setOnClickListener(null);
    bindPhoneLayoutView = null;
  }
}
