/*
 * Binds Home.RecommendService entries to rows: convert casts each item, and convertRecommend loads
 * its image URL through GlideBannerLoader into item_image, then sets its name and label in two
 * text views.
 */
package com.velberio.internetbar.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velberio.internetbar.R;
import com.velberio.internetbar.bean.Home;
import com.velberio.internetbar.constant.GlideBannerLoader;

import java.util.List;

public class RecommendAdapter extends BaseQuickAdapter<Home.RecommendService, BaseViewHolder> {
  public RecommendAdapter(int layoutResId, List data) {
    super(layoutResId, data);
  }

  protected void convertRecommend(BaseViewHolder helper, Home.RecommendService service) {
    ImageView imageView = (ImageView) helper.getView(R.id.item_image);
    GlideBannerLoader.getInstance().displayImage(mContext, service.getImageUrl(), imageView);
    helper.setText(R.id.item_text, service.getName());
    helper.setText(R.id.label, service.getLabel());
  }

  @Override
  protected void convert(BaseViewHolder helper, Home.RecommendService item) {
    convertRecommend(helper, (Home.RecommendService) item);
  }
}
