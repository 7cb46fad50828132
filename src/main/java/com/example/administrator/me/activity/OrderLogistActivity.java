/*
 * Shows the express company, tracking number and step list for an order. onCreate reads
 * access_token, orderid and sendtype from the launching Intent, and initView wires the views and
 * sends the first request. getLogistData posts those three values as a form. OkHttp's callback
 * hands either a failure (what 0) or the raw body (what 1) to handler. handler stops the refresh
 * spinner and calls netDonotWork or parseLogistData on the main thread. The four state methods
 * each show one of the waiting, network-error, empty and list panels, and both pull-to-refresh and
 * the retry taps repeat the same request.
 */
package com.example.administrator.me.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.example.administrator.me.adapter.OrderLogistAdapter;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.usercenter_entity.OrderLogistBean;
import com.example.administrator.me.utils.SpUtils;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流信息界面：显示一个订单（sendtype为空）或其中一个包裹的快递公司、单号和物流步骤
 */
public class OrderLogistActivity extends Activity implements View.OnClickListener {
    private OkHttpClient client = new OkHttpClient();
    private Context context = this;
    private Gson gson = new Gson();
    /**
     * Shared with the adapter: parseLogistData clears and refills this list in place and then
     * notifies the adapter, rather than assigning a new list.
     */
    private List<OrderLogistBean> list_data = new ArrayList<>();

    private ImageView img_back;
    private TextView tv_title;
    private TextView tv_OrderLogist_company;
    private TextView tv_OrderLogist_number;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private OrderLogistAdapter adapter;
    private LinearLayout ll_waiting;
    private LinearLayout ll_network;
    private LinearLayout ll_empty;
    private TextView tv_network;
    private TextView tv_empty;

    /**
     * These defaults are overwritten in onCreate by the Intent extras, and getStringExtra returns
     * null for any extra the caller did not put.
     */
    private String token = "";
    private String orderID = "";
    private String sendtype = "";

    private StringUtil stringUtil = new StringUtil();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order_logist);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        // The three extras are read once here and reused unchanged for every reload.
        token = getIntent().getStringExtra("access_token");
        orderID = getIntent().getStringExtra("orderid");
        sendtype = getIntent().getStringExtra("sendtype");
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        tv_title.setText("物流信息");
        tv_OrderLogist_company = findViewById(R.id.tv_OrderLogist_company);
        tv_OrderLogist_number = findViewById(R.id.tv_OrderLogist_number);
        recyclerView = findViewById(R.id.rv_OrderLogist);
        refreshLayout = findViewById(R.id.refresh_OrderLogist);
        ll_waiting = findViewById(R.id.ll_waiting);
        ll_network = findViewById(R.id.ll_network);
        ll_empty = findViewById(R.id.ll_empty);
        tv_network = findViewById(R.id.tv_network);
        tv_empty = findViewById(R.id.tv_empty);

        // Starts on the waiting panel so that the still-empty list is not shown before the first
        // response arrives.
        waitinState();

        img_back.setOnClickListener(this);
        tv_empty.setOnClickListener(this);
        tv_network.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new OrderLogistAdapter(R.layout.item_order_logist, list_data);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // Pull-to-refresh sends exactly the same request as the first load; handler turns
                // the spinner off again in both outcomes.
                getLogistData(token, orderID, sendtype);
            }
        });
        // First load. Later loads come only from pull-to-refresh or the retry taps in onClick.
        getLogistData(token, orderID, sendtype);
    }

    //获取物流信息
    private void getLogistData(final String accessToken, final String orderId, final String sendType) {
        // The form and request are built on a new thread, and enqueue then runs the call on
        // OkHttp's dispatcher. So both callbacks below run off the UI thread and only pass
        // messages to handler instead of touching views.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", accessToken)
                        .add("id", orderId)
                        .add("sendtype", sendType)
                        .build();
                Request request = new Request.Builder()
                        .post(formBody)
                        .url(stringUtil.getShowLogist())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failed call carries no payload; handler switches to the network-error
                        // panel.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Every response, whatever its HTTP status, is read to text here and
                        // passed on as what 1 with the body in obj.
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
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on the main thread's looper and the view calls in both branches run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    refreshLayout.setRefreshing(false);
                    netDonotWork();
                    break;
                case 1:
                    refreshLayout.setRefreshing(false);
                    parseLogistData((String) msg.obj);
                    break;
            }
        }
    };

    //解析物流数据：data.expresscom 快递公司, data.expresssn 快递单号, data.express 物流步骤数组(step, time)
    private void parseLogistData(String json) {
        try {
            JSONObject root = new JSONObject(json);
            int code = root.getInt("code");
            String message = root.getString("message");
            // Only code 0 fills the header texts and the list. Any other code leaves the list and
            // the visible panel as they were, so a first load that fails this way stays on the
            // waiting panel.
            if (code == 0) {
                JSONObject data = root.getJSONObject("data");
                tv_OrderLogist_company.setText("快递公司：" + data.getString("expresscom"));
                tv_OrderLogist_number.setText("快递单号：" + data.getString("expresssn"));
                // The express array is turned back into text so Gson can map each element to an
                // OrderLogistBean.
                List<OrderLogistBean> steps = gson.fromJson(data.getJSONArray("express").toString(),
                        new TypeToken<List<OrderLogistBean>>() {
                        }.getType());
                list_data.clear();
                list_data.addAll(steps);
                adapter.notifyDataSetChanged();
                // An empty express array shows the empty panel even though company and number were
                // already set. For example, zero steps leads to emptyState and three steps to
                // normalState.
                if (list_data.size() == 0) {
                    emptyState();
                } else {
                    normalState();
                }
            } else if (code == 130) {
                ToastUtil.showToast_S(context, message);
                SpUtils.clear(context);
                //推送退出登录事件
                EventBus.getDefault().post(new LogoutEvent());
                finish();
            } else {
                ToastUtil.showToast_S(context, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //网络异常状态
    private void netDonotWork() {
        // Each state method sets all four panels, so calling any one fully replaces whatever state
        // was shown before.
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
    }

    //初次等待状态
    private void waitinState() {
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
    }

    //空数据状态
    private void emptyState() {
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    //正常状态
    private void normalState() {
        refreshLayout.setVisibility(View.VISIBLE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            // Both retry texts share one path: back to the waiting panel, then the same request as
            // the first load.
            case R.id.tv_empty:
            case R.id.tv_network:
                //重新加载
                waitinState();
                getLogistData(token, orderID, sendtype);
                break;
        }
    }
}
