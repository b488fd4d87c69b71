/*
 * Static holder for page animation classes. Depth leaves pages at positions -1 to 0 fully opaque
 * at normal size. Pages at 0 to 1 are faded and shrunk, and shifted left by position times their
 * width. Pages beyond either end are made invisible.
 */
package com.lornelia.gamestream.core.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager自定义动画
 */

public class ViewPagerTransformers {
    private ViewPagerTransformers() {
    }

    /**
     * Depth 缩放动画
     */
    public static class Depth implements ViewPager.PageTransformer{
        private static final float MIN_SCALE = 0.75f;
        @Override
        public void transformPage(View page, float position) {
            final float alpha;
            final float translate;
            int pageWidth = page.getWidth();

            // Beyond -1 or 1, only alpha is set to 0, so translation and scale keep their last
            // values.
            if (position < -1){
                alpha = 0;
                page.setAlpha(alpha);
            } else if (position <= 0){
                alpha = 1;
                translate = 0;
                page.setAlpha(alpha);
                page.setTranslationX(translate);
                page.setScaleX(1);
                page.setScaleY(1);
            } else if (position <= 1){
                // For example, position 0.5 on a 1000 px page gives alpha 0.5, translationX -500
                // and scale 0.75 + 0.25 * 0.5 = 0.875. At position 1 the page is invisible at
                // scale 0.75.
                alpha = 1 - position;
                translate = -pageWidth * position;
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                page.setAlpha(alpha);
                page.setTranslationX(translate);
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            } else {
                alpha = 0;
                page.setAlpha(alpha);
            }
        }
    }


}
