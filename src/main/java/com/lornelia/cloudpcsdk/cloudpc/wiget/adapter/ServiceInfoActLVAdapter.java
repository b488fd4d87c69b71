/*
 * Fills each ListView row with a feature icon loaded from its URL, a title, and an action button
 * whose text comes from the same ServiceInfoFun item. The first two rows get their own button
 * colour and background, and every row's button reports clicks to the one listener given at
 * construction.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.adapter;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.ServiceInfoFun;
import com.lornelia.cloudpcsdk.cloudpc.utils.GlideUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.view.adapter.CommonAdapter;

/**
 * <p>Description：构建 应用概要页面的 Listview 适配器</p>
 */

public class ServiceInfoActLVAdapter extends CommonAdapter<ServiceInfoFun>{

    private Context mContext;
    private OnClickListener mListener;

    public ServiceInfoActLVAdapter(Context context, OnClickListener listener) {
        super(context, R.layout.dl_view_serviceinfoact_listview_item);
        mContext = context;
        mListener = listener;
    }

    @Override
    public void convert(ViewHolder viewHolder, ServiceInfoFun serviceInfoFun, int position) {
        // 设置 icon
        ImageView iconImg = viewHolder.getImageView(R.id.serviceInfoAct_listview_item_img);
        GlideUtil.loadUrl(mContext, iconImg, serviceInfoFun.getPic_url());
        // 设置标题
        viewHolder.getTextView(R.id.serviceInfoAct_listview_item_text).setText(serviceInfoFun.getTitle());
        // 设置btn样式
        Button btn = viewHolder.getButton(R.id.serviceInfoAct_listview_item_btn);
        btn.setText(serviceInfoFun.getBtn_text());
        // Only positions 0 and 1 are styled here; from position 2 on, the button keeps whatever
        // text colour and background it already has.
        if (position == 0) {
            btn.setTextColor(getColor(R.color.dlSdk_serviceInfo_funcBtn1Color));
            btn.setBackgroundResource(R.drawable.dl_shape_serviceinfo_func_btn1);
        } else if (position == 1){
            btn.setTextColor(getColor(R.color.dlSdk_serviceInfo_funcBtn2Color));
            btn.setBackgroundResource(R.drawable.dl_shape_serviceinfo_func_btn2);
        }
        // 添加点击监听器
        viewHolder.setOnClickListener(R.id.serviceInfoAct_listview_item_btn, mListener);
    }

    /**
     * Resolves a colour resource through the context passed to the constructor.
     */
    private int getColor(int colorId) {
        return mContext.getResources().getColor(colorId);
    }
}
