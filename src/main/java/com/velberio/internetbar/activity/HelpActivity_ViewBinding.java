/*
 * Binds HelpActivity's back button, title, question list and search box from the view tree, and
 * wires the back button to clickBack through a debounced listener. unbind clears those fields and
 * the listener, and it may run only once.
 */
package com.velberio.internetbar.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberio.internetbar.R;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  private View backView;

  public HelpActivity_ViewBinding(final HelpActivity target, View source) {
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
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.customer_rv, "field 'mRecyclerView'", RecyclerView.class);
    target.mSearch = Utils.findRequiredViewAsType(source, R.id.search_et, "field 'mSearch'", EditText.class);
  }

  @Override
  public void unbind() {
    HelpActivity target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBack = null;
    target.mNavTitle = null;
    target.mRecyclerView = null;
    target.mSearch = null;

    // backView is the only view given a listener, so it is the only one that needs detaching.
    backView.setOnClickListener(null);
    backView = null;
  }
}
