/*
 * Binds GameList items to list rows: convert casts each item, and convertGame loads the icon URL
 * through GlideBannerLoader into item_image, then writes the name, label and introduction into the
 * row's text views.
 */
package com.velberio.internetbar.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velberio.internetbar.R;
import com.velberio.internetbar.bean.GameList;
import com.velberio.internetbar.constant.GlideBannerLoader;

import java.util.List;

public class GameAdapter extends BaseQuickAdapter<GameList, BaseViewHolder> {
  public GameAdapter(int layoutResId, List data) {
    super(layoutResId, data);
  }

  protected void convertGame(BaseViewHolder helper, GameList game) {
    ImageView imageView = (ImageView) helper.getView(R.id.item_image);
    GlideBannerLoader.getInstance().displayImage(mContext, game.getIconUrl(), imageView);
    helper.setText(R.id.item_name, game.getName());
    helper.setText(R.id.item_label, game.getLabel());
    helper.setText(R.id.item_info, game.getIntroduction());
  }

  @Override
  protected void convert(BaseViewHolder helper, GameList item) {
    convertGame(helper, (GameList) item);
  }
}
