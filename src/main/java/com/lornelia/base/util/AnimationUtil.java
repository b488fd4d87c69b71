package com.lornelia.base.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for content that enters from and leaves to the bottom edge.
 */
public class AnimationUtil {

    private static final long DURATION = 300;

    public interface AnimationListener {
        void onFinish();
    }

    /**
     * Slides the view up from below its own bottom edge into place.
     */
    public static void slideToUp(View view) {
        if (view == null) {
            return;
        }
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        slide.setDuration(DURATION);
        view.startAnimation(slide);
    }

    /**
     * Slides the view down out of sight, then calls the listener once.
     */
    public static void slideToDown(View view, final AnimationListener listener) {
        if (view == null) {
            if (listener != null) {
                listener.onFinish();
            }
            return;
        }
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        slide.setDuration(DURATION);
        slide.setFillAfter(true);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(slide);
    }
}
