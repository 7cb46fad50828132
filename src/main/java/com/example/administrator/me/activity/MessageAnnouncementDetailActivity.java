/*
 * Shows one announcement's HTML body in a WebView, fetched by POST with the access token and
 * notice id from the intent. initView sets up the WebView and starts the request. A new thread
 * enqueues the OkHttp call, and its callback posts code 0 for a failure or code 1 with the body to
 * the main-thread handler. parseDetail then chooses the WebView, empty or network panel, and both
 * retry taps send the same request again. onDestroy tears the WebView down and sets the field to
 * null, which the handler checks before touching views.
 */
package com.example.administrator.me.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.example.administrator.me.utils.AniUtil;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//消息公告详情
public class MessageAnnouncementDetailActivity extends Activity implements View.OnClickListener {
    private ImageView img_back;
    private WebView webView;
    private OkHttpClient client = new OkHttpClient();
    private LinearLayout ll_waiting;
    private LinearLayout ll_network;
    private LinearLayout ll_empty;
    private TextView tv_network;
    private TextView tv_empty;
    private TextView tv_title;
    private Context context = this;
    private String token = "";
    /**
     * The notice id from the list screen, sent as the id form field and kept for retries.
     */
    private String ID = "";
    private StringUtil stringUtil = new StringUtil();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement_detail_layout);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        // Both extras are read before initView, because initView sends the request with them.
        token = getIntent().getStringExtra("access_token");
        ID = getIntent().getStringExtra("notice_id");
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        ll_waiting = findViewById(R.id.ll_waiting);
        ll_network = findViewById(R.id.ll_network);
        ll_empty = findViewById(R.id.ll_empty);
        tv_network = findViewById(R.id.tv_network);
        tv_empty = findViewById(R.id.tv_empty);
        webView = findViewById(R.id.web_announcement_detail);

        tv_title.setText("公告详情");

        // The waiting panel stays up until the handler picks a panel from the reply.
        waitinState();

        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled and the cache is bypassed, so each load fetches fresh resources.
        // Content without a declared charset is decoded as UTF-8.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置加载模式，不使用缓存
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Links tapped inside the page load in this same WebView, and returning true tells WebView
        // the navigation is handled here. This overload exists only from API 21, hence the
        // annotation.
        webView.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
        img_back.setOnClickListener(this);
        tv_empty.setOnClickListener(this);
        tv_network.setOnClickListener(this);
        //获取详情数据
        getDetailData(token,ID);
    }


    //网络无连接或者其他问题状态
    private void netDonotWork() {
        // Each of the four state methods shows exactly one of the WebView, empty, network and
        // waiting panels and hides the rest.
        webView.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
    }

    //等待中状态
    private void waitinState() {
        webView.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
    }

    //正常状态
    private void normalState() {
        webView.setVisibility(View.VISIBLE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    //空状态
    private void emptyState() {
        webView.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    //获取详情数据
    private void getDetailData(final String access_token, final String id) {
        // Same pattern as the list screen: the thread only enqueues, and OkHttp runs the callbacks
        // off the main thread, so they hand results to handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("id", id)
                        .build();
                final Request request = new Request.Builder()
                        .post(body)
                        .url(stringUtil.getMessageDetail())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read off the main thread and sent as msg.obj under code 1,
                        // whatever the HTTP status was.
                        String result = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();

    }

    /**
     * Created on the main thread, so parseDetail and the WebView calls run on the UI thread. A reply
     * that arrives after onDestroy nulled the WebView is dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (webView == null) return;
            switch (msg.what) {
                case 0://网络未连接,或者其他原因
                    netDonotWork();
                    break;
                case 1:
                    String result = (String) msg.obj;
                    //解析数据
                    parseDetail(result);
                    break;
            }
        }
    };

    //解析详情数据
    private void parseDetail(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            // A missing "code" or "message" throws into the catch, which shows the network view.
            String message = jsonObject.getString("message");
            if (code == 0) {
                // getString returns an object value as its JSON text, so only an empty string
                // value leads to the empty panel. A missing member throws into the catch.
                String data = jsonObject.getString("data");
                if (data != null && !data.equals("")) {
                    normalState();
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    // The HTML body is taken from data.notice.detail, and a missing level throws
                    // into the catch.
                    JSONObject noticeObj = dataObj.getJSONObject("notice");
                    noticeObj.getString("title");
                    noticeObj.getString("createtime");
                    String detail = noticeObj.getString("detail");
                    // The fragment is loaded with about:blank as its base URL, so relative links
                    // in it resolve against no server.
                    webView.loadDataWithBaseURL("about:blank",detail, "text/html", "UTF-8",null);
                }else{
                    ToastUtil.showToast_S(context, message);
                    // The empty panel's tap sends the request again.
                    emptyState();
                }
            }else{
                // A non-zero code shows the message and the network view, whose tap retries.
                ToastUtil.showToast_S(context, message);
                netDonotWork();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            netDonotWork();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.tv_network) {//重新获取数据
            AniUtil.forView(tv_network, 100, 2.0);
            // Retries reuse the token and id read in onCreate.
            getDetailData(token,ID);
        } else if (id == R.id.tv_empty) {//重新获取数据
            AniUtil.forView(tv_empty, 100, 2.0);
            getDetailData(token, ID);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is blanked, its history cleared, and it is detached from its parent before
        // destroy. Setting the field to null makes late handler messages return early.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
