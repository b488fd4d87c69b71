/*
 * Renders Question items as rows, writing each question's name into the item_text view.
 */
package com.velberio.internetbar.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velberio.internetbar.R;
import com.velberio.internetbar.bean.Question;

import java.util.List;

public class QuestionAdapter extends BaseQuickAdapter {
  public QuestionAdapter(int layoutResId, List data) {
    super(layoutResId, data);
  }

  protected void convertQuestion(BaseViewHolder helper, Question question) {
    helper.setText(R.id.item_text, question.getName());
  }

  @Override
  protected void convert(BaseViewHolder helper, Object item) {
    // Because the list is raw, an item that is not a Question throws ClassCastException at this
    // cast.
    convertQuestion(helper, (Question) item);
  }
}
