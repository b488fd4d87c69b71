/*
 * Connects QuestionDetailActivity's annotated fields to views found under the given root view, and
 * sends clicks on the back view to clickBack. The constructor does every lookup at once; unbind
 * reverses all of it and may be called only once.
 */
package com.velberio.internetbar.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberio.internetbar.R;

public class QuestionDetailActivity_ViewBinding implements Unbinder {
  private QuestionDetailActivity target;

  /**
   * Kept so that unbind can remove the click listener set in the constructor.
   */
  private View backView;


  public QuestionDetailActivity_ViewBinding(final QuestionDetailActivity target, View source) {
    this.target = target;

    // A required lookup: a layout without this id fails at bind time, with a message naming both
    // the field and the method.
    View backViewRes = Utils.findRequiredView(source, R.id.back, "field 'mBack' and method 'clickBack'");
    target.mBack = Utils.castView(backViewRes, R.id.back, "field 'mBack'", ImageView.class);
    backView = backViewRes;
    // The debouncing listener ignores clicks that follow too quickly, so a double tap calls
    // clickBack only once.
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBack();
      }
    });
    target.mNavTitle = Utils.findRequiredViewAsType(source, R.id.nav_title, "field 'mNavTitle'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mCreateTime = Utils.findRequiredViewAsType(source, R.id.create_time, "field 'mCreateTime'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
  }


  @Override
  public void unbind() {
    QuestionDetailActivity target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBack = null;
    target.mNavTitle = null;
    target.mName = null;
    target.mCreateTime = null;
    target.mWebView = null;

    backView.setOnClickListener(null);
    backView = null;

  }
}
