/*
 * Shows a RecyclerView of images, each item being a URL string, and opens ImageActivity when one
 * is tapped. It passes the tapped position as image_index and the adapter's whole URL list as
 * image_urls, so the viewer can start at that image and page through the rest.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.utils.GlideUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.view.adapter.RecyclerAdapter;
import com.lornelia.cloudpcsdk.kf5lib.system.ui.ImageActivity;

/**
 * <p>Description：构建card display页面的Recycleview适配器</p>
 */

public class ServiceInfoActRVAdapter extends RecyclerAdapter<String>{

    private Activity mActivity;

    public ServiceInfoActRVAdapter(Activity activity, RecyclerView recyclerView) {
        super(recyclerView, R.layout.dl_view_gameinfo_recycview_item);
        mActivity = activity;
    }

    @Override
    public void convert(ViewHolder holder, String bean, final int position) {

        final ImageView imageView = holder.getImageView(R.id.gameInfoAct_item_img);
        GlideUtil.loadUrl(mActivity, imageView, bean);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured when the row is bound; getDatas must yield an ArrayList of
                // strings for putStringArrayListExtra.
                imageView.getContext().startActivity(new android.content.Intent(imageView.getContext(), ImageActivity.class).putExtra("image_index", position).putStringArrayListExtra("image_urls", getDatas()));

            }
        });
    }


}
