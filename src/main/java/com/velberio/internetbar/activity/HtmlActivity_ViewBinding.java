/*
 * Binds HtmlActivity's back button, title, WebView and progress view, and routes back clicks
 * through a debounced listener to clickBack. unbind nulls those fields and removes the listener; a
 * second unbind throws.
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
import com.velberio.internetbar.widget.ProgressView;

public class HtmlActivity_ViewBinding implements Unbinder {
  private HtmlActivity target;

  private View backView;

  public HtmlActivity_ViewBinding(final HtmlActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'mBack' and method 'clickBack'");
    target.mBack = Utils.castView(view, R.id.back, "field 'mBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBack();
      }
    });
    target.mNavTitle = Utils.findRequiredViewAsType(source, R.id.nav_title, "field 'mNavTitle'", TextView.class);
    // findRequiredViewAsType throws if the id is missing or if the view is not a WebView or
    // ProgressView respectively.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progressView, "field 'mProgressView'", ProgressView.class);
  }

  @Override
  public void unbind() {
    HtmlActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBack = null;
    target.mNavTitle = null;
    target.mWebView = null;
    target.mProgressView = null;

    // Only the back view carries a listener, so it is the only one detached.
    backView.setOnClickListener(null);
    backView = null;
  }
}
