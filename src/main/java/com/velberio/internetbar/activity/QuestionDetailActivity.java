/*
 * Shows one help question: start packs a QuestionDetail into an intent extra, and initViews reads
 * it back to fill the name, the creation time and an HTML body shown in a WebView. The extra key
 * "question_detail" is shared by start and initViews, so it must stay identical in both places.
 */
package com.velberio.internetbar.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.velberio.internetbar.R;
import com.velberio.internetbar.activity.base.BaseActivity;
import com.velberio.internetbar.bean.QuestionDetail;

/**
 * 问题详情页面
 */
public class QuestionDetailActivity extends BaseActivity {
  @BindView(R.id.back)
  ImageView mBack;
  @BindView(R.id.nav_title)
  TextView mNavTitle;
  @BindView(R.id.name)
  TextView mName;
  @BindView(R.id.create_time)
  TextView mCreateTime;
  @BindView(R.id.webview)
  WebView mWebView;

  /**
   * Null when the activity was opened without the extra; the text views then keep whatever the
   * layout gives them.
   */
  private QuestionDetail detail;

  /**
   * 跳转
   */
  public static void start(Context context, QuestionDetail data) {
    Intent intent = new Intent(context, QuestionDetailActivity.class);
    intent.putExtra("question_detail", data);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_question_detail;
  }

  @Override
  protected void initViews() {
    mNavTitle.setText(getResources().getString(R.string.help_detail));
    detail = (QuestionDetail) getIntent().getSerializableExtra("question_detail");
    if (detail != null) {
      mName.setText(detail.getName());
      mCreateTime.setText(detail.getCreateTime());

      // Null or empty content skips loading entirely, so the WebView stays blank.
      if (!TextUtils.isEmpty(detail.getContent())) {
        String html = wrapHtml(detail.getContent());
        // The charset is given in the MIME type as well as the encoding argument so that non-ASCII
        // text is read as UTF-8.
        mWebView.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
      }
    }
  }

  /**
   * Wraps a body fragment in a full page: the viewport meta fits it to the device width and
   * disables zoom, and the img rule caps images at the page width while keeping their proportions,
   * so a picture wider than the screen shrinks to fit.
   */
  private String wrapHtml(String html) {
    StringBuilder sb = new StringBuilder();
    sb.append("<html><head>")
        .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, ")
        .append("user-scalable=no\"> ")
        .append("<style>img{max-width: 100%; width:auto; height:auto;}</style>")
        .append("</head>")
        .append("<body bgcolor='#F5F5F5'>").append(html).append("</body></html>");
    return sb.toString();
  }

  /**
   * No id is given here; the binding class attaches this method to the view with id back.
   */
  @OnClick
  void clickBack() {
    finish();
  }
}
