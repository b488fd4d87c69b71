/*
 * Supplies a common navigator's tab strip with one title view per string in the tab list and a
 * single line indicator, and passes tab taps on to a callback. The navigator calls getCount, then
 * getTitleView for each index, and getIndicator once. Each title view carries its index as a tag
 * and uses this adapter as its click listener, so onClick reads the tag back and hands it to
 * OnTabClickedListener. setData swaps the list and asks the navigator to rebuild.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.sunmoonlib.util.DimenTable;
import com.lornelia.cloudpcsdk.tabindicatorlib.buildins.commonnavigator.base.NavigatorAdapter;
import com.lornelia.cloudpcsdk.tabindicatorlib.buildins.commonnavigator.base.PagerIndicator;
import com.lornelia.cloudpcsdk.tabindicatorlib.buildins.commonnavigator.base.PagerTitleView;
import com.lornelia.cloudpcsdk.tabindicatorlib.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.lornelia.cloudpcsdk.tabindicatorlib.buildins.commonnavigator.titles.SimplePagerTitleView;

import java.util.List;

/**
 * <p>Description：构建服务商店页面的 tab pagerIndicator </p>
 */

public class CommendIndicatorAdapter extends NavigatorAdapter implements View.OnClickListener{

    private Context mContext;
    /**
     * May be null; getCount then reports zero and getTitleView returns null.
     */
    private List<String> mTabs;
    private OnTabClickedListener mListener;

    public CommendIndicatorAdapter (Context context, List<String> tabs, OnTabClickedListener listener) {
        mContext = context;
        mTabs = tabs;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mTabs == null ? 0 : mTabs.size();
    }

    @Override
    public PagerTitleView getTitleView(Context context, int index) {
        if (mTabs == null) {
            return null;
        }

        SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
        simplePagerTitleView.setText(mTabs.get(index));
        simplePagerTitleView.setNormalColor(Color.BLACK);
        simplePagerTitleView.setSelectedColor(getColor(R.color.dl_commendService_tab_selected));
        // onClick casts this tag back to Integer, so it must stay the boxed index.
        simplePagerTitleView.setTag(index);
        simplePagerTitleView.setOnClickListener(this);
        simplePagerTitleView.setPadding(dp(40), 0, dp(40), 0);
        simplePagerTitleView.setTextSize(14);
        return simplePagerTitleView;
    }

    @Override
    public PagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setMode(0);
        indicator.setColors(getColor(R.color.dl_commendService_tab_selected));
        indicator.setYOffset(dp(63));
        return indicator;
    }

    @Override
    public void onClick(View view) {
        // Only title views are handled, and a null listener makes taps do nothing.
        if (view instanceof SimplePagerTitleView &&  mListener != null) {
            Integer index = (Integer) view.getTag();
            mListener.onTabClicked(index);
        }
    }

    public void setData(List<String> data) {
        mTabs = data;
        notifyDataSetChanged();
    }

    private int getColor(int colorId) {
        return mContext.getResources().getColor(colorId);
    }

    /**
     * The argument is not a size itself but an index into DimenTable.pxDimenIds; the dimension
     * resource found there gives the pixel value, and an index outside that table throws.
     */
    private int dp(int pxIndex) {
        return mContext.getResources().getDimensionPixelSize(DimenTable.pxDimenIds[pxIndex]);
    }

    public interface  OnTabClickedListener {
        public void onTabClicked(int index);
    }
}
