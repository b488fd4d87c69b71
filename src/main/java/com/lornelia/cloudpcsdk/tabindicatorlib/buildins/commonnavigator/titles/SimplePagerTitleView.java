/*
 * Single-line centred text whose colour follows the view's selected state. onSelected and
 * onDeselected set that state and apply the matching colour. Each setter repaints only when its
 * colour is the one currently showing.
 */
package com.lornelia.cloudpcsdk.tabindicatorlib.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.tabindicatorlib.buildins.commonnavigator.base.PagerTitleView;

/**
 * 文字标题: 选中/未选中两种颜色
 */
public class SimplePagerTitleView extends TextView implements PagerTitleView {
    /**
     * Both colours start at 0, fully transparent, until set.
     */
    private int normalColor;
    private int selectedColor;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    public void setNormalColor(int color) {
        normalColor = color;
        if (!isSelected()) {
            setTextColor(color);
        }
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        if (isSelected()) {
            setTextColor(color);
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        // The selected state is set first, so later setter calls know which colour is showing.
        setSelected(true);
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setSelected(false);
        setTextColor(normalColor);
    }
}
