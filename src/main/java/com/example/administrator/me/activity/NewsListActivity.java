/*
 * Shows a news list web page in a WebView titled from the intent's text extra, keeping followed
 * links inside the same view. The web client switches between the page and a network-error pane,
 * and the chrome client drives a progress dialog and shows the title 详情 whenever there is history
 * to go back to. The back arrow and the back key both step back through WebView history before
 * finishing the activity. onDestroy clears cookies and tears the WebView down.
 */
package com.example.administrator.me.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.example.administrator.me.utils.StringUtil;
import com.githang.statusbar.StatusBarCompat;

public class NewsListActivity extends Activity implements View.OnClickListener {
    private Context context = NewsListActivity.this;
    private TextView tv_title;
    private ImageView img_back;
    private ConstraintLayout network;
    private WebView webView;
    /**
     * Null whenever no load is in progress; openDialog creates it on the first progress below 100
     * and closeDialog nulls it at 100, so each load gets a new dialog.
     */
    private ProgressDialog dialog;
    private String title = "";
    private StringUtil stringUtil = new StringUtil();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("text");
        setContentView(R.layout.layout_news);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);//设置状态栏颜色

        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        webView = findViewById(R.id.web_store);
        network = findViewById(R.id.web_network);

        // Concatenating with "" shows the text null if the extra was absent.
        tv_title.setText("" + title);
        normalState();
        WebSettings settings = webView.getSettings();

        settings.setBuiltInZoomControls(true);//可以放大缩小按钮
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);//调整到适合webview大小
        settings.setLoadWithOverviewMode(true);//自适应屏幕
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        settings.setDomStorageEnabled(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);//启用js
        settings.setGeolocationEnabled(true);//启用地理定位
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        // Mixed-content mode exists only from API 21, so older systems keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// >=5.0的系统
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.requestFocus();//触摸焦点起作用
        //设置不用系统浏览器打开,直接显示在当前Webview
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        // The start page is the only URL this activity loads itself; everything else comes from
        // links.
        webView.loadUrl(stringUtil.getNewsListUrl());

        img_back.setOnClickListener(this);
    }

    private void showErr() {
        webView.setVisibility(View.GONE);
        network.setVisibility(View.VISIBLE);
    }

    private void normalState() {
        webView.setVisibility(View.VISIBLE);
        network.setVisibility(View.GONE);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        //地址
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation in this WebView instead of
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }

        //监听Https，证书错误时取消加载
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        //每次开始加载先恢复正常显示，出错时再显示断网
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            normalState();
        }

        //断网
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {//图片等子资源失败时页面仍在
                showErr();
            }
        }
        //断网或者网络连接超时
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older platform versions call this overload; it shows the error pane for any error
            // reported, with no main-frame check.
            super.onReceivedError(view, errorCode, description, failingUrl);
            showErr();
        }
    };
    private WebChromeClient chromeClient = new WebChromeClient() {
        //进度
        public void onProgressChanged(WebView view, int newProgress) {
            // The title follows history: 详情 while back is possible, the intent's title on the
            // first page.
            if (view.canGoBack()) {//可以返回的时候  title显示为  详情
                tv_title.setText("详情");
            } else {
                tv_title.setText("" + title);
            }
            // Progress 100 closes the dialog; any lower value opens it or updates its bar.
            if (newProgress == 100) {
                closeDialog();
            } else {
                openDialog(newProgress);
            }
        }

        private void openDialog(int newProgress) {
            if (dialog == null) {
                dialog = new ProgressDialog(context, 0);
                dialog.setTitle("正在加载");
                dialog.setProgress(newProgress);
                // The user can cancel the dialog; the field still holds it, so later progress
                // updates go to the dismissed dialog until closeDialog runs.
                dialog.setCancelable(true);
                dialog.show();
            } else {
                dialog.setProgress(newProgress);
            }
        }

        private void closeDialog() {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Back steps through page history first, then updates the title by the same rule
                // as onProgressChanged; only with no history does it close the activity.
                if(webView.canGoBack()){
                    webView.goBack();
                    if (webView.canGoBack()) {
                        tv_title.setText("详情");
                    } else {
                        tv_title.setText("" + title);
                    }
                }else{
                    finish();
                }
                break;
        }
    }

    /**
     * 设置回退
     * 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the activity stays open while the WebView has
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack(); //goBack()表示返回WebView的上一页面
            if (webView.canGoBack()) {
                tv_title.setText("详情");
            } else {
                tv_title.setText("" + title);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // CookieSyncManager is set up and synced so the cookie removal also takes effect on older
        // platform versions.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            // A blank page is loaded and history cleared before the view is removed from its
            // parent and destroyed, so nothing from the news page stays loaded in it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
