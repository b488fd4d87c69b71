/*
 * Shows plain strings, one per row, each written into the tip text view.
 */
package com.velberio.internetbar.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velberio.internetbar.R;

import java.util.List;

public class TipsAdapter extends BaseQuickAdapter {
  public TipsAdapter(int layoutResId, List data) {
    super(layoutResId, data);
  }

  protected void convertTip(BaseViewHolder helper, String tip) {
    helper.setText(R.id.tip, tip);
  }

  @Override
  protected void convert(BaseViewHolder helper, Object item) {
    // Non-String items throw ClassCastException at this cast.
    convertTip(helper, (String) item);
  }
}
