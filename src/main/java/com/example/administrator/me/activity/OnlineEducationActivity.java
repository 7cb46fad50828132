/*
 * Hosts a web page inside the app. The Intent's url is loaded into a WebView with JavaScript and
 * DOM storage on and file access off, and every followed link stays in the same view. The header
 * shows the passed title or 详情, depending on whether the WebView has history. This is re-checked
 * after each page finishes and after each back step. Both the on-screen back arrow and the
 * hardware back key walk the web history first and only finish the activity when none is left.
 */
package com.example.administrator.me.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.githang.statusbar.StatusBarCompat;

/**
 * 在线教育/新闻页面：在WebView中打开首页菜单传来的"url"，标题为"title"，有历史时标题显示"详情"
 */
public class OnlineEducationActivity extends Activity implements View.OnClickListener {
    private ImageView img_back;
    private TextView tv_title;
    private WebView webView;
    private LinearLayout ll_network;
    private String title = "";
    private String url = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        setContentView(R.layout.layout_online_education);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);//设置状态栏颜色
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        webView = findViewById(R.id.web_online_education);
        ll_network = findViewById(R.id.ll_network);

        // Concatenating with an empty string shows the text null, rather than failing, when the
        // title extra is missing.
        tv_title.setText("" + title);
        // Starts with the WebView shown and the network-error panel hidden.
        normalState();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//启用js
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);//调整到适合webview大小
        settings.setLoadWithOverviewMode(true);//自适应屏幕
        settings.setAllowFileAccess(false);
        //设置不用系统浏览器打开,直接显示在当前Webview
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);

        img_back.setOnClickListener(this);
    }

    private void showErr() {
        webView.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
    }

    private void normalState() {
        webView.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
    }

    //可以返回的时候 title显示为 详情
    private void setTitle() {
        if (webView.canGoBack()) {
            tv_title.setText("详情");
        } else {
            tv_title.setText("" + title);
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        // Returning true after loadUrl keeps navigation inside this WebView instead of handing the
        // URL to another app.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The title is updated after the load completes, so canGoBack reflects the new history
            // entry. Example: the first page keeps the passed title, and a followed link shows 详情.
            setTitle();
        }

        //断网或者网络连接超时（只针对主页面）
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            showErr();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                    setTitle();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack(); //goBack()表示返回WebView的上一页面
            setTitle();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The client is cleared and the view detached from its parent before destroy, so no
            // further callbacks reach the activity and the WebView is not destroyed while still
            // attached.
            webView.setWebViewClient(null);
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
