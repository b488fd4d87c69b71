package com.lornelia.base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

/**
 * Builds pressed / normal background selectors for the buttons at the bottom of a dialog.
 */
public class SelectorDrawableUtil {

    /** rounds the bottom-left corner (left button) */
    public static final int POSITION_LEFT = 0;
    /** rounds the bottom-right corner (right button) */
    public static final int POSITION_RIGHT = 1;

    /**
     * @param radiusDp     corner radius in dp
     * @param normalColor  colour when not pressed
     * @param pressedColor colour while pressed
     * @param position     POSITION_LEFT, POSITION_RIGHT, any other value rounds all four corners
     */
    public static Drawable getBtnSelectorDrawable(Context context, int radiusDp, int normalColor, int pressedColor, int position) {
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp,
                context.getResources().getDisplayMetrics());
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, shape(radius, pressedColor, position));
        selector.addState(new int[]{}, shape(radius, normalColor, position));
        return selector;
    }

    private static GradientDrawable shape(float r, int color, int position) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // order: top-left, top-right, bottom-right, bottom-left (x and y each)
        if (position == POSITION_LEFT) {
            drawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, r, r});
        } else if (position == POSITION_RIGHT) {
            drawable.setCornerRadii(new float[]{0, 0, 0, 0, r, r, 0, 0});
        } else {
            drawable.setCornerRadius(r);
        }
        return drawable;
    }
}
