/*
 * Shows a web page in an in-app WebView, with a progress bar and the app name as its title. start
 * passes the URL as an extra. initViews configures and loads the WebView only when that URL has an
 * http or https scheme, so any other value leaves the page blank. Inside the page, web links keep
 * loading in the same WebView, while other schemes are handed to an outside activity.
 */
package com.velberio.internetbar.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.velberio.internetbar.R;
import com.velberio.internetbar.activity.base.BaseActivity;
import com.velberio.internetbar.widget.ProgressView;

public class HtmlActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView mBack;
    @BindView(R.id.nav_title)
    TextView mNavTitle;
    @BindView(R.id.webview)
    WebView mWebView;
    @BindView(R.id.progressView)
    ProgressView mProgressView;

    private String url;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, HtmlActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Enables JavaScript and DOM storage, fits wide pages to the screen, and prefers cached
     * content over the network. Mixed-content mode only exists from API 21, which is why it sits
     * behind the version check.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every non-null URL is handled here and true is returned, so the WebView never
                // loads one by itself; http and https links are reloaded in this view.
                if (url == null) return false;
                try {
                    if (isWebUrl(url)) {
                        view.loadUrl(url);
                    } else {
                        // non-web schemes are handed to other apps
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and, from API 15, the selector leaves the target
                        // to normal resolution of a browsable view intent. If no app handles it,
                        // the exception is dropped and the click has no effect.
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= 15) {
                            intent.setSelector(null);
                        }
                        startActivity(intent);
                    }
                } catch (Exception e) {
                }
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows it again, so a later page load
                // shows progress from the start.
                if (newProgress == 100) {
                    mProgressView.setVisibility(View.GONE);
                } else {
                    if (mProgressView.getVisibility() == View.GONE)
                        mProgressView.setVisibility(View.VISIBLE);
                    mProgressView.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Compares the parsed scheme ignoring case, so "HTTPS" passes. A URL without a scheme gives
     * null and returns false.
     */
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_html;
    }

    @Override
    protected void initViews() {
        // The title is always the app name, whatever page is loaded.
        mNavTitle.setText(getResources().getString(R.string.app_name));
        url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url) && isWebUrl(url)) {
            initWebView();
            mWebView.loadUrl(url);
        }
    }

    @OnClick
    void clickBack() {
        finish();
    }
}
