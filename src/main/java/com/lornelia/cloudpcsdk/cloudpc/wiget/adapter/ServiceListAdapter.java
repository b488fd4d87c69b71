/*
 * Binds each Products item to a list row showing its name, an optional tag label and its list
 * picture, and stores the item as the row view's tag.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.Products;
import com.lornelia.cloudpcsdk.cloudpc.utils.GlideUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.view.adapter.RecyclerAdapter;

/**
 * <p>Description：商品列表适配器</p>
 */

public class ServiceListAdapter extends RecyclerAdapter<Products> {

    private Activity mActivity;

    public ServiceListAdapter(Activity activity, RecyclerView recyclerView) {
        super(recyclerView, R.layout.dl_servicelistact_list_item);
        mActivity = activity;
    }

    @Override
    public void convert(ViewHolder holder, Products products, int position) {
        // A null item leaves the row's views as they were.
        if (products != null) {
            holder.getTextView(R.id.servicecommend_item_name).setText(products.getName());
            // The label is shown only for a non-null, non-empty tag and is hidden otherwise, so a
            // reused row never shows an earlier item's tag.
            if (products.getList_tag() != null && !"".equals(products.getList_tag()) ) {
                holder.getTextView(R.id.servicecommend_item_freeuse).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.servicecommend_item_freeuse).setText(products.getList_tag());
            } else {
                holder.getTextView(R.id.servicecommend_item_freeuse).setVisibility(View.GONE);
            }
            ImageView img =  holder.getImageView(R.id.servicecommend_item_img);
            GlideUtil.loadUrl(mActivity, img, products.getPic_service_list());
            // The tag lets click handling read the Products object back from the row.
            holder.getItemView().setTag(products);
        }
    }
}
