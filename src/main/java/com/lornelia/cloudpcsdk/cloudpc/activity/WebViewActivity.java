/*
 * Hosts a WebView that opens the URL passed in the starting intent, titled from the intent or with
 * a default string. onCreate binds the views and the retry view, configures the WebView settings
 * and clients, and then builds and loads the URL. Activity and recharge pages on the listed hosts
 * get a channel code and a signature appended. Member accounts opening a portal page are signed in
 * by posting the stored credentials, with the page as the redirect target. Link clicks pass
 * through handleUrl, which may hand them to other apps. File chooser results return through
 * onActivityResult, and pages can call back and newPage through a JavaScript interface.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.StoragePaths;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.SdkPartnerStore;
import com.lornelia.cloudpcsdk.sunmoonlib.basemvp.BasePresenter;
import com.lornelia.cloudpcsdk.sunmoonlib.basemvp.IBaseView;
import com.lornelia.cloudpcsdk.sunmoonlib.util.DateTime;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.view.TitleBar;

import java.io.File;
import java.io.FileWriter;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class WebViewActivity extends BActivity<IBaseView, BasePresenter<IBaseView>> implements DownloadListener {
    private WebView webView;
    private TitleBar titleBar;
    private ProgressBar progressBar;
    private View errorView;
    private ValueCallback<Uri> fileCallback;
    /**
     * Set by onShowFileChooser and cleared once onActivityResult answers request code 2, so each
     * chooser call gets exactly one reply.
     */
    public ValueCallback<Uri[]> filePathCallback;
    private String cameraFilePath;

    /**
     * The title is optional and the default applies when it is missing. FLAG_ACTIVITY_NEW_TASK
     * lets callers pass a non-Activity context.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        if (title != null) {
            intent.putExtra("webViewAct_title", title);
        }
        intent.putExtra("webViewAct_url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private boolean needReload = false;

    /**
     * Appends one line to log.txt in the error-log directory, creating the file first if needed.
     * The first argument is recorded only as null or masked; the second is written as given,
     * followed by the current time. Any failure is logged and swallowed.
     */
    private void writeLog(String pre, String str) {
        try {
            File file = new File(StoragePaths.getErrorLogDir(), "log.txt");
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter fw = new FileWriter(file.getAbsoluteFile(), true);
            // the token itself is not written to the log file
            fw.write("token=" + (pre == null ? "null" : "***") + ",channelId=" + str + "---" + new DateTime(System.currentTimeMillis()).toString());
            fw.write("\n");
            fw.flush();
            fw.close();
        } catch (Exception e) {
            Log.i("trace", "create logFile err");
        }
    }

    /**
     * Returns true only when at least one resolved activity declares a filter with both a data
     * authority and a data path, meaning a handler for specific links rather than for a whole
     * scheme. A null or empty result, or no such filter, gives false.
     */
    private boolean canHandleIntent(Intent intent) {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        if (resolveInfoList != null && resolveInfoList.size() != 0) {
            Iterator iterator = resolveInfoList.iterator();

            IntentFilter intentFilter;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
                intentFilter = resolveInfo.filter;
            } while (intentFilter == null || intentFilter.countDataAuthorities() == 0 || intentFilter.countDataPaths() == 0);

            return true;
        } else {
            return false;
        }
    }

    private void applyStatusBarStyle() {
        errorView = findViewById(R.id.webViewAct_errView);
        webView = (WebView) findViewById(R.id.webViewAct_webView);
        titleBar = (TitleBar) findViewById(R.id.webViewAct_titleBar);
        progressBar = (ProgressBar) findViewById(R.id.webViewAct_progressBar);

        // Tapping the error view hides it and reloads the current page.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                webView.reload();
            }
        });

    }


    /**
     * Posts the stored phone number and password form-encoded, each defaulting to "". The url
     * field carries them joined with a fixed suffix. Before encoding, every '&' in the target
     * becomes '-', so "a.php?x=1&y=2" is sent as "a.php?x=1-y=2".
     */
    private void loadWithLogin(String url) {
        String uname = (String) SPUtils.get(this, "UserPhoneNum", "");
        String pwd = (String) SPUtils.get(this, "UserPsw", "");
        String cshi = uname + pwd + "LOGIN_SALT_PLACEHOLDER";
        String to = "";//web登入之后跳转的地址
        if (url != null)
            to = url.replaceAll("\\&", "-");
        String param = "uname=" + URLEncoder.encode(uname) + "&pwd=" + URLEncoder.encode(pwd) + "&url=" + URLEncoder.encode(cshi) + "&to=" + URLEncoder.encode(to);
        webView.postUrl("http://portal.cloudhost.example/api/tech/app_login.php", param.getBytes());
    }

    /**
     * Compares the parsed host exactly against three names, or as a subdomain of the last one. A
     * URL with no host gives false.
     */
    private static boolean isTrustedHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals("portal.example") || host.equals("charge.example")
                || host.equals("cloudhost.example") || host.endsWith(".cloudhost.example"));
    }

    private void clearSemiTransparentStatusBar() {
        String title = getIntent().getStringExtra("webViewAct_title");
        String url = getIntent().getStringExtra("webViewAct_url");
        // The parameters are appended with '&' and no '?', so the URL needs to carry a query
        // string already.
        if (url != null && isTrustedHost(url) && (url.contains("activity.php") || url.contains("alipay.php"))) {
            url += "&channelcode=" + SdkPartnerStore.getChannelId2(this) + "&token=" + URLEncoder.encode(SdkPartnerStore.getAuthSignature(this));
            writeLog(SdkPartnerStore.getAuthSignature(this), SdkPartnerStore.getChannelId2(this));
        }

        // the token value is masked before logging
        LogUtil.log("trace", "web url:" + (url == null ? null : url.replaceAll("token=[^&]*", "token=***")));
        if (title != null) {
            titleBar.setTitle(title);
        } else {
            titleBar.setTitle(getString(R.string.dl_homeact_cloudpc));
        }
        // Member accounts opening a portal page go through the login post; every other case is a
        // plain load.
        if ("member".equals(UserSettings.getUserType()) && url != null && url.contains("cloudhost.example")) {//户用账号
            loadWithLogin(url);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Matches the http, https, file, inline, data, about and javascript schemes, ignoring case,
     * followed by anything.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):)(.*)");

    /**
     * Returns true when the link has been taken away from the WebView, and false to let the
     * WebView load it. The link is parsed as an intent URI, and a parse failure gives false. The
     * component and selector are cleared, so resolution depends only on the action, data and
     * categories.
     */
    private boolean handleUrl(String overrideUrl) {
        Intent intent;
        try {
            intent = Intent.parseUri(overrideUrl, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException ex) {
            Log.w("WebViewClient", "Bad URI " + overrideUrl + ": " + ex.getMessage());
            return false;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent((ComponentName) null);
        // setSelector exists only from API 15.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
        if (getPackageManager().resolveActivity(intent, 0) == null) {
            String packagename = intent.getPackage();
            if (packagename != null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packagename));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
            // Returns true even if the store search fails or no package is named, so the WebView
            // does not load a link that nothing can open.
            return true;
        } else {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent((ComponentName) null);
            // Web-style URLs stay in the WebView unless some app declares a filter for specific
            // links.
            if (URL_PATTERN.matcher(overrideUrl).matches() && !this.canHandleIntent(intent)) {
                return false;
            }

            try {
                // 跳转
                ComponentName componentName = intent.resolveActivity(getPackageManager());
                // Launches only if the resolved component's name contains neither ResolverActivity
                // nor the other listed string, except that HwResolverActivity is always allowed.
                boolean flag = componentName != null && (!(
                        componentName.toString().contains("ResolverActivity")||(componentName.toString().contains("UCMobile"))
                         )   || componentName.toString().contains("HwResolverActivity"));
                // startActivityIfNeeded with -1 returns false when this activity would handle the
                // intent itself, and the WebView then loads the link.
                if (flag && this.startActivityIfNeeded(intent, -1)) {
                    return true;
                }
            } catch (ActivityNotFoundException var4) {
                return false;
            }
            return false;
        }

    }


    /**
     * Configures the WebView in order: settings, page client, chrome client, JavaScript bridge,
     * mixed content. An exception skips every step after it.
     */
    private void showServerInfoError() {
        try {
            //Enable JS
            WebSettings mWebviewSettings = webView.getSettings();
            mWebviewSettings.setPluginState(WebSettings.PluginState.ON);
            mWebviewSettings.setSupportZoom(true);
            mWebviewSettings.setBuiltInZoomControls(true);
            mWebviewSettings.setJavaScriptEnabled(true);
            mWebviewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            mWebviewSettings.setDomStorageEnabled(true);
            mWebviewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Appends DLBrowser to the default user agent with no separator.
            mWebviewSettings.setUserAgentString(mWebviewSettings.getUserAgentString() + "DLBrowser");
            webView.setDownloadListener(this);
            //Step 1: WebView加入mWebViewClient
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The bar is also hidden when the page finishes, in case progress callbacks
                    // stop at 95 or below.
                    if (View.GONE != progressBar.getVisibility()) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    errorView.setVisibility(View.VISIBLE);
                    LogUtil.log("trace", "web err0:" + description);
                }


                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return handleUrl(url);
                }

            });
            //Step 2：WebView加入mWebChromeClient
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    Log.i("trace", "progress;" + newProgress);
                    // Progress above 95 counts as done. For example, 96 hides the bar, while 40
                    // shows it at 40.
                    if (95 < newProgress) {
                        if (View.GONE != progressBar.getVisibility()) {
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        if (View.GONE == progressBar.getVisibility()) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(newProgress);
                    }

                    super.onProgressChanged(view, newProgress);
                }

                @SuppressLint("NewApi")
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    // The callback is kept for request code 2, and the chooser accepts any type.
                    // Returning true tells the WebView the request is being handled.
                    WebViewActivity.this.filePathCallback = filePathCallback;
                    Intent picture = new Intent(Intent.ACTION_GET_CONTENT);
                    picture.addCategory(Intent.CATEGORY_OPENABLE);
                    picture.setType("*/*");
                    Intent chooser = new Intent(Intent.ACTION_CHOOSER);
                    chooser.putExtra(Intent.EXTRA_INTENT, picture);
                    WebViewActivity.this.startActivityForResult(chooser, 2);
                    return true;

                }
            });

            //Step 3: addJavaScriptInterface 与js交互
            webView.addJavascriptInterface(this, "dalong");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Callable from page JavaScript, and closes this screen.
     */
    @JavascriptInterface
    public void back() {
        LogUtil.log("trace", "webview back");
        finish();
    }

    /**
     * Opens another instance for the given page, which then goes through the same parameter and
     * login handling in its own onCreate.
     */
    @JavascriptInterface
    public void newPage(String title, String url) {
        Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
        intent.putExtra("webViewAct_url", url);
        intent.putExtra("webViewAct_title", title);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {//一般页面文件选择
            if (null == fileCallback) return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // A successful result with no data is read as a camera capture at cameraFilePath, and
            // is reported only if that file exists.
            if (result == null && data == null && resultCode == RESULT_OK) {
                File cameraFile = new File(cameraFilePath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    // 更新相册
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        } else if (requestCode == 2) {
            if (null == filePathCallback) return;
            // A cancel or a missing URI still answers, with an empty array.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (result != null) {
                filePathCallback.onReceiveValue(new Uri[]{result});
            } else {
                filePathCallback.onReceiveValue(new Uri[]{});
            }
            filePathCallback = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_activity_webview);
        applyStatusBarStyle();
        showServerInfoError();
        clearSemiTransparentStatusBar();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            try {
                // Loads a blank page and clears the history, then detaches the view from its
                // parent before destroy().
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();

                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
                webView = null;
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            Uri imageUrl = Uri.parse(url);//Url 就是你要打开的网址
            Intent intent = new Intent(Intent.ACTION_VIEW, imageUrl);
            startActivity(intent); //启动浏览器
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView history first, and leaves the screen only when there is
        // no page to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {  //表示按返回键
            webView.goBack(); //后退
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needReload) {
            webView.reload();//刷新
        }
    }

}
