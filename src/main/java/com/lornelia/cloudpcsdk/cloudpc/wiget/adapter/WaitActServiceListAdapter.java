/*
 * Binds service products into RecyclerView items: the name is shown, the price is always hidden,
 * and a free-use label appears only when the product has a non-empty list tag. The icon is loaded
 * through GlideUtil with the Activity given at construction. The Products object is stored as the
 * item view's tag so click handling can get the bound product back.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.Products;
import com.lornelia.cloudpcsdk.cloudpc.utils.GlideUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.view.adapter.RecyclerAdapter;

public class WaitActServiceListAdapter extends RecyclerAdapter<Products> {

    private Activity mActivity;

    public WaitActServiceListAdapter(RecyclerView recyclerView, Activity activity) {
        super(recyclerView, R.layout.dl_view_servicecommend_item);
        mActivity = activity;
    }

    @Override
    public void convert(ViewHolder holder, Products products, int position) {
        TextView textView = holder.getTextView(R.id.servicecommend_item_name);
        textView.setText(products.getName());
        holder.getTextView(R.id.servicecommend_item_price).setVisibility(View.GONE);
        // Both branches set visibility because RecyclerView reuses item views between products.
        if (products.getList_tag() != null && !"".equals(products.getList_tag())) {
            holder.getTextView(R.id.servicecommend_item_freeuse).setVisibility(View.VISIBLE);
        } else {
            holder.getTextView(R.id.servicecommend_item_freeuse).setVisibility(View.GONE);
        }
        ImageView iconIv = holder.getImageView(R.id.servicecommend_item_img);
        GlideUtil.loadUrl(mActivity, iconIv, products.getPic_service_list());
        holder.getItemView().setTag(products);

    }
}
