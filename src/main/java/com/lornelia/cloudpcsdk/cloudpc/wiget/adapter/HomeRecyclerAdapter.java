/*
 * Binds one of three row kinds in a RecyclerView, and the kind is chosen once at construction. The
 * type picks the item layout from LAYOUT, and in convert it picks which bean class each data
 * object is cast to and which views are filled. Each bound row stores its data object as the item
 * view's tag. The adapter registers itself as its own item-click listener and forwards item
 * clicks, together with its type, to an optional OnItemClickedListener.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.Products;
import com.lornelia.cloudpcsdk.cloudpc.bean.ServiceType;
import com.lornelia.cloudpcsdk.cloudpc.utils.GlideUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.view.adapter.RecyclerAdapter;

/**
 * <p>Description：设置homefrag服务商店列表项</p>
 */

public class HomeRecyclerAdapter extends RecyclerAdapter<Object> implements RecyclerAdapter.OnClickListener,
        RecyclerAdapter.OnItemClickListener{

    public static final int OFEN_USED_TYPE = 0;
    public static final int KINDS_TYPE = 1;
    public static final int COMMEND_TYPE = 2;

    /**
     * Indexed by the type constants, so their values must stay 0, 1 and 2 in this order; the
     * constructor throws ArrayIndexOutOfBoundsException for any other type.
     */
    private static final int[] LAYOUT = {
            R.layout.dl_view_home_ofenused_item,
            R.layout.dl_view_kinds_item,
            R.layout.dl_view_servicecommend_item
    };

    private Context mContext;
    private OnItemClickedListener mItemClickListener;
    private boolean mEditMode = false;
    private int mType;

    public HomeRecyclerAdapter(Context context, RecyclerView recyclerView, int type) {
        super(recyclerView, LAYOUT[type]);
        mContext = context;
        mType = type;
        setOnItemClickListener(this);
    }

    @Override
    public void convert(ViewHolder holder, Object object, int position) {
        // The data list must hold Products for the often-used and recommend types and ServiceType
        // for the kinds type, or these casts throw ClassCastException.
        if (mType == OFEN_USED_TYPE) {
            Products products = (Products) object;
            holder.getTextView(R.id.ofenUsed_item_text).setText(products.getName());
            ImageView imageView = holder.getImageView(R.id.ofenUsed_item_img);
            GlideUtil.loadUrl(mContext, imageView, products.getPic_service_list(), 5);

            TextView statusTv = holder.getTextView(R.id.ofenUsed_item_status);
            // LUse picks the status badge: 0 hides it, 1 shows the paying text and background, and
            // any other value, for example 2 or -1, shows the free text and background.
            if (products.getLUse() == 0) {
                statusTv.setVisibility(View.GONE);
            } else {
                statusTv.setVisibility(View.VISIBLE);
                if (products.getLUse() == 1) {
                    statusTv.setText(getString(R.string.dl_paying));
                    statusTv.setBackgroundResource(R.drawable.dl_shape_ofenused_item_status_pay);
                } else {
                    statusTv.setText(getString(R.string.dl_freeing));
                    statusTv.setBackgroundResource(R.drawable.dl_shape_ofenused_item_status_free);
                }
            }

            // The tag lets click handlers recover the bound bean from the row view.
            holder.getItemView().setTag(object);
        } else if (mType == KINDS_TYPE) {
            ServiceType serviceType = (ServiceType) object;
            holder.getTextView(R.id.kinds_item_text).setText(serviceType.getService_name());
            ImageView imageView = holder.getImageView(R.id.kinds_item_img);
            GlideUtil.loadUrl(mContext, imageView, serviceType.getPic_tag());
            holder.getItemView().setTag(object);
        } else if (mType == COMMEND_TYPE) {
            Products products = (Products) object;
            holder.getTextView(R.id.servicecommend_item_name).setText(products.getName());
            // The tag label is shown only when the tag is non-null and non-empty; otherwise it is
            // hidden, so a reused row does not keep an earlier item's label.
            if (products.getList_tag() != null && !"".equals( products.getList_tag())) {
                holder.getTextView(R.id.servicecommend_item_freeuse).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.servicecommend_item_freeuse).setText(products.getList_tag());
            } else {
                holder.getTextView(R.id.servicecommend_item_freeuse).setVisibility(View.GONE);
            }
            ImageView img =  holder.getImageView(R.id.servicecommend_item_img);
            GlideUtil.loadUrl(mContext, img, products.getPic_service_list());
            holder.getItemView().setTag(object);
       }
    }

    @Override
    public void onClick(View v, int position) {
    }

    /**
     * The base adapter calls this because the constructor registered this object; the position and
     * the fixed mType are passed on, so one listener can serve adapters of different types.
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, View v, int position) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClicked(v, position, mType);
            }
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        mItemClickListener = listener;
    }

    public interface OnItemClickedListener {
        void onItemClicked(View v, int position, int type);
    }
}
