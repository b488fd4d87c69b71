/*
 * Binds LoginActivity's views and click handlers. The constructor looks up each required view by
 * id, casts it into the activity's field and attaches a debouncing click listener that calls the
 * matching method; unbind reverses all of it. The four clickable views are also held here so
 * unbind can detach their listeners after clearing the activity fields.
 */
package com.velberio.internetbar.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberio.internetbar.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind, so a null here means the binding was already released.
   */
  private LoginActivity target;

  private View getCodeView;

  private View loginView;

  private View wechatLoginView;

  private View qqLoginView;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type. The quoted text names the field in that error.
    target.mPhoneEt = Utils.findRequiredViewAsType(source, R.id.phone_et, "field 'mPhoneEt'", EditText.class);
    target.mPhoneCode = Utils.findRequiredViewAsType(source, R.id.phone_code, "field 'mPhoneCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.get_code, "field 'mGetCode' and method 'clickGetAuthCode'");
    target.mGetCode = Utils.castView(view, R.id.get_code, "field 'mGetCode'", TextView.class);
    getCodeView = view;
    // DebouncingOnClickListener ignores a click that arrives right after another, so a quick
    // double tap does not send the code request twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickGetAuthCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.login, "field 'mLogin' and method 'clickLogin'");
    target.mLogin = Utils.castView(view, R.id.login, "field 'mLogin'", TextView.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.wechat_login, "field 'mWechatLogin' and method 'clickWechatLogin'");
    target.mWechatLogin = Utils.castView(view, R.id.wechat_login, "field 'mWechatLogin'", ImageView.class);
    wechatLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickWechatLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.qq_login, "field 'mQqLogin' and method 'clickQqLogin'");
    target.mQqLogin = Utils.castView(view, R.id.qq_login, "field 'mQqLogin'", ImageView.class);
    qqLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickQqLogin();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhoneEt = null;
    target.mPhoneCode = null;
    target.mGetCode = null;
    target.mLogin = null;
    target.mWechatLogin = null;
    target.mQqLogin = null;

    getCodeView.setOnClickListener(null);
    getCodeView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    wechatLoginView.setOnClickListener(null);
    wechatLoginView = null;
    qqLoginView.setOnClickListener(null);
    qqLoginView = null;
  }
}
