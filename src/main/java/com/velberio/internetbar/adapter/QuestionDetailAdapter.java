/*
 * Uses the same row view as QuestionAdapter but for QuestionDetail items: only the name reaches
 * item_text, while the content and creation time are not shown in the row.
 */
package com.velberio.internetbar.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velberio.internetbar.R;
import com.velberio.internetbar.bean.QuestionDetail;

import java.util.List;

public class QuestionDetailAdapter extends BaseQuickAdapter<QuestionDetail, BaseViewHolder> {
  public QuestionDetailAdapter(int layoutResId, List data) {
    super(layoutResId, data);
  }

  protected void convertQuestionDetail(BaseViewHolder helper, QuestionDetail question) {
    helper.setText(R.id.item_text, question.getName());
  }

  @Override
  protected void convert(BaseViewHolder helper, QuestionDetail item) {
    convertQuestionDetail(helper, (QuestionDetail) item);
  }
}
