/*
 * Turns a list of product groups into ViewPager pages. Each page is a two-column grid RecyclerView
 * whose HomeRecyclerAdapter shows one group in the recommend layout and reports item clicks to the
 * shared listener. Pages are built lazily in getView and cached in mViews by position. setData
 * replaces the groups and clears the cache, and because getItemPosition always answers
 * POSITION_NONE, the pager then drops every page and asks for fresh ones.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lornelia.cloudpcsdk.cloudpc.bean.Products;
import com.lornelia.cloudpcsdk.sunmoonlib.util.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description：构建 首页 -- 商品推荐列表展示适配器</p>
 */

public class ServiceCommendVPAdapter extends PagerAdapter {

    private List<List<Products>> mDatas;
    private Context mContext;
    private HomeRecyclerAdapter.OnItemClickedListener mListener;
    private List<View> mViews;

    public ServiceCommendVPAdapter (Context context, List<List<Products>> data,
                                    HomeRecyclerAdapter.OnItemClickedListener listener) {
         mContext = context;
         // The groups are copied into a list this adapter owns, so a null argument just yields
         // zero pages.
         mDatas = new ArrayList<>();
         if (data != null) {
             mDatas.addAll(data);
         }
         mListener = listener;
         mViews = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0: mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position);
        // A cached page may still be attached to an earlier parent, and a View can have only one
        // parent, so it is detached before addView.
        if (view.getParent() != null)
            ( (ViewGroup) view.getParent()).removeView(view);
        container.addView(view);
        return  view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * data must not be null, since addAll on null throws.
     */
    public void setData(List<List<Products>> data) {
        mDatas.clear();
        mDatas.addAll(data);
        mViews.clear();
        notifyDataSetChanged();
    }

    private View getView(int position) {
        RecyclerView recyclerView = null;
        //只有当 position < 集合始终才创建对象
        if (position < mDatas.size()) {
            if (position < mViews.size())
                recyclerView = (RecyclerView) mViews.get(position);
            if (recyclerView == null) {
                recyclerView = new RecyclerView(mContext);
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams
                        (RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                recyclerView.setLayoutParams(lp);
                HomeRecyclerAdapter adapter = new HomeRecyclerAdapter(mContext, recyclerView, HomeRecyclerAdapter.COMMEND_TYPE);
                adapter.setUseGridLayoutManager(true, 2);
                adapter.setOnItemClickedListener(mListener);
                recyclerView.setAdapter(adapter);
                List<Object> data = ConvertUtil.castList(mDatas.get(position));
                adapter.setDatas(data);
                // The cache is padded with nulls up to the position so that set works out of
                // order; for position 3 with a one-element cache it grows to four slots and the
                // view goes into the last one.
                while (mViews.size() <= position)
                    mViews.add(null);
                mViews.set(position, recyclerView);
            }
        }
        return recyclerView;
    }
}
