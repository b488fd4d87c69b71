/*
 * Binds GameDetailActivity's views and click handlers to a view tree. The constructor looks up
 * every annotated id under source, assigns each view to the matching package-visible field, and
 * wires the back, charge and start-game views to their click methods. unbind reverses all of this
 * and may run only once; afterwards the activity's view fields are null. The three clickable views
 * are kept in fields so their listeners can be removed on unbind.
 */
package com.velberio.internetbar.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberio.internetbar.R;

public class GameDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private GameDetailActivity target;

  /**
   * Kept only so unbind can remove its click listener; chargeView and startGameView are kept for
   * the same reason.
   */
  private View backView;

  private View chargeView;

  private View startGameView;

  /**
   * Each lookup throws if the id is missing under source, and the message string names the field
   * and method in that error. The cast variants also fail when the view's type differs from the
   * field's type.
   */
  public GameDetailActivity_ViewBinding(final GameDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'mBack' and method 'clickBack'");
    target.mBack = Utils.castView(view, R.id.back, "field 'mBack'", ImageView.class);
    backView = view;
    // DebouncingOnClickListener ignores a click that arrives right after another, so a double tap
    // calls clickBack only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBack();
      }
    });
    target.mNavTitle = Utils.findRequiredViewAsType(source, R.id.nav_title, "field 'mNavTitle'", TextView.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mLabel = Utils.findRequiredViewAsType(source, R.id.label, "field 'mLabel'", TextView.class);
    // One view serves both as the mCharge field and as the clickCharge trigger, so it is looked up
    // once and then cast.
    view = Utils.findRequiredView(source, R.id.charge, "field 'mCharge' and method 'clickCharge'");
    target.mCharge = Utils.castView(view, R.id.charge, "field 'mCharge'", TextView.class);
    chargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCharge();
      }
    });
    target.mQuestion = Utils.findRequiredViewAsType(source, R.id.question, "field 'mQuestion'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.tips_rv, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.start_game, "field 'mStartGame' and method 'clickStartGame'");
    target.mStartGame = Utils.castView(view, R.id.start_game, "field 'mStartGame'", TextView.class);
    startGameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickStartGame();
      }
    });
    target.mExperience = Utils.findRequiredViewAsType(source, R.id.experience, "field 'mExperience'", TextView.class);
    target.mNormalLayout = Utils.findRequiredViewAsType(source, R.id.normal_layout, "field 'mNormalLayout'", LinearLayout.class);
    target.mVipLayout = Utils.findRequiredViewAsType(source, R.id.vip_layout, "field 'mVipLayout'", LinearLayout.class);
    target.mNormalPrice = Utils.findRequiredViewAsType(source, R.id.normal_price, "field 'mNormalPrice'", TextView.class);
    target.mVipPrice = Utils.findRequiredViewAsType(source, R.id.vip_price, "field 'mVipPrice'", TextView.class);
    target.mUserGradle = Utils.findRequiredViewAsType(source, R.id.user_gradle, "field 'mUserGradle'", TextView.class);
    target.mPrice = Utils.findRequiredViewAsType(source, R.id.price, "field 'mPrice'", TextView.class);
    target.mTextTip = Utils.findRequiredViewAsType(source, R.id.text_tip, "field 'mTextTip'", TextView.class);
  }

  @Override
  public void unbind() {
    GameDetailActivity target = this.target;
    // A second unbind throws here instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBack = null;
    target.mNavTitle = null;
    target.mIcon = null;
    target.mName = null;
    target.mLabel = null;
    target.mCharge = null;
    target.mQuestion = null;
    target.mImage = null;
    target.mContent = null;
    target.mRecyclerView = null;
    target.mStartGame = null;
    target.mExperience = null;
    target.mNormalLayout = null;
    target.mVipLayout = null;
    target.mNormalPrice = null;
    target.mVipPrice = null;
    target.mUserGradle = null;
    target.mPrice = null;
    target.mTextTip = null;

    // Removing the listeners drops the views' references to the anonymous listener classes, which
    // capture the activity.
    backView.setOnClickListener(null);
    backView = null;
    chargeView.setOnClickListener(null);
    chargeView = null;
    startGameView.setOnClickListener(null);
    startGameView = null;
  }
}
