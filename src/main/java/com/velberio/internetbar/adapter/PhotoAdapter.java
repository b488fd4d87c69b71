/*
 * Shows a list of image URLs: convert casts each item to String, and convertPhoto hands it to
 * GlideBannerLoader, which fills the row's item_image view.
 */
package com.velberio.internetbar.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velberio.internetbar.R;
import com.velberio.internetbar.constant.GlideBannerLoader;

import java.util.List;

public class PhotoAdapter extends BaseQuickAdapter {
  public PhotoAdapter(int layoutResId, List data) {
    super(layoutResId, data);
  }

  protected void convertPhoto(BaseViewHolder helper, String item) {
    ImageView imageView = (ImageView) helper.getView(R.id.item_image);
    GlideBannerLoader.getInstance().displayImage(mContext, item, imageView);
  }

  @Override
  protected void convert(BaseViewHolder helper, Object item) {
    // Every item must be a String; any other type throws ClassCastException here.
    convertPhoto(helper, (String) item);
  }
}
