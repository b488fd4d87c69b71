/*
 * Shows a one-line text banner that starts hidden, appears with a slide-in animation when show
 * gets a non-empty message, and is hidden by either the close button or a swipe. The close button
 * plays an out animation and sets GONE only when that animation ends, while a swipe sets GONE at
 * once. Both animations are built on first use and then reused, and they share one interpolator.
 */
package com.lornelia.gamestream.core.widget;

import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.swipe.SwipeDismissListener;

/**
 * 顶部消息通知
 */

public class NotificationMessageView extends LinearLayout {
    private View root;
    private TextView messageText;
    private ImageView closeButton;
    private Context context;
    private Animation inAnimation, outAnimation;
    private final Interpolator interpolator = new FastOutSlowInInterpolator();

    public NotificationMessageView(Context context) {
        this(context, null);
    }

    public NotificationMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    private void setupView(Context context) {
        this.context = context;
        // Because a parent is passed, inflate attaches the layout as children and returns this
        // view itself, so root and this are the same view for visibility and animation calls.
        root = LayoutInflater.from(context).inflate(R.layout.dl_layout_notifycation_message_view, this);
        bindViews(root);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmiss();
            }
        });
        // Being clickable lets the view take the touch stream the swipe listener needs; canDismiss
        // accepts every swipe, and a finished swipe hides the banner without the out animation.
        setClickable(true);
        setOnTouchListener(new SwipeDismissListener(this, null, new SwipeDismissListener.DismissCallback() {
            @Override
            public boolean canDismiss(Object o) {
                return true;
            }

            @Override
            public void onDismiss(View view, Object o) {
                view.setVisibility(GONE);
            }
        }));
        // Kept hidden until the first show call.
        setVisibility(GONE);
    }

    private void bindViews(View root) {
        closeButton = (ImageView) root.findViewById(R.id.iv_close_notification_msg);
        messageText = (TextView) root.findViewById(R.id.tv_notifycation_msg);
    }

    private void showWithAnimation(View view) {
        // Loaded once; the fixed 290 ms duration and shared interpolator replace whatever the
        // animation resource sets.
        if (inAnimation == null) {
            inAnimation = AnimationUtils.loadAnimation(context, R.anim.dl_notification_msg_top_in);
            inAnimation.setInterpolator(interpolator);
            inAnimation.setDuration(290);
        }
        view.startAnimation(inAnimation);
    }

    private void hideWithAnimation(View view) {
        if (outAnimation == null) {
            outAnimation = AnimationUtils.loadAnimation(context, R.anim.dl_notification_msg_out);
            outAnimation.setInterpolator(interpolator);
            outAnimation.setDuration(290);
            // The listener is attached only when the animation is created, so every later
            // dismissal still ends with GONE.
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        view.startAnimation(outAnimation);
    }

    public void dissmiss() {
        hideWithAnimation(root);
    }

    public void show(String message) {
        // A null or empty message changes nothing, so a hidden banner stays hidden and a visible
        // one keeps its old text.
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
            root.setVisibility(View.VISIBLE);
            showWithAnimation(root);
        }
    }
}
