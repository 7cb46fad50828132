/*
 * Shows a payment page for an order and watches for the order to be paid. The launching intent
 * supplies the token, pay type and order id. getLink asks the server for a jump URL, which is
 * loaded into the WebView, and a status poll starts at the same moment. Each poll reply or failure
 * comes back through the main-thread handler and, while isStop is 0 and the order is unpaid,
 * triggers the next poll, so polls run back to back with no delay. A paid reply opens
 * PaySucceedActivity. onDestroy sets isStop and tears down the WebView, so late link replies are
 * dropped and polling stops.
 */
package com.example.administrator.me.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiChatePayActivity extends Activity implements View.OnClickListener {
    private Context context = this;
    private OkHttpClient client = new OkHttpClient();
    private String token = "";
    private ImageView img_back;
    private TextView tv_title;

    private WebView webView;
    private LinearLayout ll_waiting;
    private LinearLayout ll_network;
    private TextView tv_network;
    private LinearLayout ll_empty;
    private TextView tv_empty;
    private String payType = "";
    private String orderID = "";
    /**
     * Poll switch: 0 keeps polling. 1 is set only in onDestroy and stops both the retry-on-failure
     * branch and the still-unpaid branch.
     */
    private int isStop = 0;
    private StringUtil stringUtil = new StringUtil();
    /**
     * Message codes: 0 link request failed, 1 link JSON, 2 status request failed, 3 status JSON.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //noNetWork
                    // A link reply that comes after onDestroy nulled webView is dropped.
                    if (webView == null) break;
                    netDonotWork();
                    break;
                case 1:
                    //pay view
                    if (webView == null) break;
                    String payView = (String) msg.obj;
                    parsePayView(payView);
                    break;
                case 2:
                    // A failed status call is sent again at once while isStop is 0, so polling
                    // carries on through network failures until onDestroy.
                    if (isStop == 1) {
                        //stop
                    } else if (isStop == 0) {
                        getPayStatus(token, orderID);
                    }
                    break;
                case 3:
                    //pay status
                    String payStatus = (String) msg.obj;
                    parsePayStatus(payStatus);
                    break;
            }
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        // pauseTimers applies to all WebViews in the process, not only this one; resumeTimers in
        // onResume undoes it.
        if (null != webView) {
            webView.pauseTimers();
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != webView) {
            webView.resumeTimers();
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_weixin_pay);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        Intent intent = getIntent();
        token = intent.getStringExtra("access_token");
        // Later compared with "wechat" and "alipay" to label the success screen.
        payType = intent.getStringExtra("paytype");
        orderID = intent.getStringExtra("orderid");
        initView();
    }


    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        webView = findViewById(R.id.web_pay);
        ll_waiting = findViewById(R.id.ll_waiting);
        ll_network = findViewById(R.id.ll_network);
        tv_network = findViewById(R.id.tv_network);
        ll_empty = findViewById(R.id.ll_empty);
        tv_empty = findViewById(R.id.tv_empty);


        // Wide viewport with overview mode zooms the loaded page out to fit the screen width.
        // JavaScript, DOM storage and geolocation are enabled for the page opened from the jump
        // URL.
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.requestFocus();

        waitinState();
        tv_title.setText("支付");
        img_back.setOnClickListener(this);
        tv_network.setOnClickListener(this);
        tv_empty.setOnClickListener(this);
        // The link request starts at once; the waiting view covers the WebView until parsePayView
        // or netDonotWork decides the layout.
        getLink(token, payType, orderID);
    }

    private void getLink(final String access_token, final String type, final String id) {
        // The thread only enqueues the call; the callbacks run on OkHttp's threads and post to the
        // handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                RequestBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("type", type)
                        .add("id", id)
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(stringUtil.getGetPayView())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = data;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    private void getPayStatus(final String access_token, final String id) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                RequestBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("id", id)
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(stringUtil.getGetPayStatus())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failure sends 2 rather than 0, so a dropped status call leads to
                        // another poll and never to the network view.
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = data;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Each of the four state methods shows exactly one of the WebView, empty, network and waiting
     * views. They dereference webView, so they must not run after onDestroy has nulled it.
     */
    private void netDonotWork() {
        webView.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
    }

    private void waitinState() {
        webView.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
    }

    private void emptyState() {
        webView.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    private void normalState() {
        webView.setVisibility(View.VISIBLE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_network:
            case R.id.tv_empty:
                // The retry texts ask for the link again; the waiting view hides them meanwhile.
                waitinState();
                getLink(token, payType, orderID);
                break;
        }
    }

    /**
     * Expects {code, message, data:int}. With code 0, data 0 means unpaid and sends the next poll
     * unless isStop is 1. Data 1 opens PaySucceedActivity and ends polling, since no further
     * request is sent. Code 2 shows the message. Code 2 and any other code both end the poll
     * chain.
     */
    private void parsePayStatus(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("message");
            if (code == 0) {
                int dataint = jsonObject.getInt("data");
                if (dataint == 0) {
                    if (isStop == 0) {
                        getPayStatus(token, orderID);
                    }
                } else if (dataint == 1) {
                    //pay succeed
                    Intent intent = new Intent(context, PaySucceedActivity.class);
                    intent.putExtra("access_token", token);
                    intent.putExtra("orderid", orderID);
                    // Any other pay type starts the success screen with no paytype extra.
                    if (payType.equals("wechat")) {
                        intent.putExtra("paytype", "微信支付");
                    } else if (payType.equals("alipay")) {
                        intent.putExtra("paytype", "支付宝支付");
                    }
                    startActivity(intent);
                }
            } else if (code == 2) {
                ToastUtil.showToast_S(context, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {code, message, data:{jumpurl}}. Code 0 loads the URL, starts the first status poll
     * and shows the WebView. Any other code shows the empty view, whose text retries. Text that is
     * not valid JSON shows the network view.
     */
    private void parsePayView(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("message");
            if (code == 0) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                String url = dataObject.getString("jumpurl");
                webView.loadUrl(url);
                getPayStatus(token, orderID);
                normalState();
            } else {
                emptyState();
                ToastUtil.showToast_S(context, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            netDonotWork();
        }
    }

    @Override
    protected void onDestroy() {
        // Set first, so any status reply or failure arriving afterwards stops the poll loop
        // instead of sending another request.
        isStop = 1;
        if (null != webView) {
            // The page is blanked, the history cleared and the view detached from its parent
            // before destroy. Nulling webView makes the handler drop late link replies and makes
            // onPause and onResume skip it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }
}
