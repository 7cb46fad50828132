/*
 * Lists stores from the server and lets the user mark one as current on this screen. getStoreData
 * posts only access_token from a background thread. OkHttp's callback passes a failure (what 0) or
 * the body (what 1) to handler, and parseStoreData fills list_data and picks the empty or list
 * panel. Tapping the tv_searchStore_popup child of a row keeps that row's bean and index in
 * currentStore and shows its name in the header. currentStore is held only in this activity;
 * nothing here returns it to the caller or saves it.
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.me.R;
import com.example.administrator.me.adapter.SearchStoreAdapter;
import com.example.administrator.me.homepage_entity.StoreBean;
import com.example.administrator.me.homepage_entity.StoreEntity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店列表界面：不需要登录，从 r=store.selector 获取门店列表，点击门店后显示为当前门店
 */
public class StoreActivity extends Activity implements View.OnClickListener {
    private OkHttpClient client = new OkHttpClient();
    private Context context = this;
    private Gson gson = new Gson();
    /**
     * Cleared and refilled in place by parseStoreData. Child-click positions index straight into
     * this list.
     */
    private List<StoreBean> list_data = new ArrayList<>();

    private ImageView img_back;
    private TextView tv_title;
    private TextView tv_store_current;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SearchStoreAdapter adapter;
    private LinearLayout ll_waiting;
    private LinearLayout ll_network;
    private LinearLayout ll_empty;
    private TextView tv_network;
    private TextView tv_empty;

    /**
     * Replaced in onCreate by the Intent extra; getStringExtra returns null when the caller put no
     * such extra.
     */
    private String token = "";
    //当前选择的门店及其位置
    private StoreEntity currentStore;
    private StringUtil stringUtil = new StringUtil();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_store);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        //首页传入的是空字符串，门店列表不需要登录
        token = getIntent().getStringExtra("access_token");
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        tv_title.setText("门店");
        tv_store_current = findViewById(R.id.tv_store_current);
        recyclerView = findViewById(R.id.rv_Store);
        refreshLayout = findViewById(R.id.refresh_Store);
        ll_waiting = findViewById(R.id.ll_waiting);
        ll_network = findViewById(R.id.ll_network);
        ll_empty = findViewById(R.id.ll_empty);
        tv_network = findViewById(R.id.tv_network);
        tv_empty = findViewById(R.id.tv_empty);

        waitinState();
        // The header keeps this prompt until a row's child view is tapped; reloading the list does
        // not reset it.
        tv_store_current.setText("请选择门店");

        img_back.setOnClickListener(this);
        tv_empty.setOnClickListener(this);
        tv_network.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new SearchStoreAdapter(R.layout.item_search_store, list_data);
        recyclerView.setAdapter(adapter);
        // Selection goes through item child clicks, not whole-row clicks, so only child views that
        // SearchStoreAdapter registers for clicks can change the current store.
        adapter.setOnItemChildClickListener(childClickListener);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                getStoreData(token);
            }
        });
        // First load. Later loads come only from pull-to-refresh or the retry taps in onClick.
        getStoreData(token);
    }

    //获取门店列表
    private void getStoreData(final String access_token) {
        // The request is built on a new thread and then queued on OkHttp's dispatcher, so the
        // callbacks run off the UI thread and only post messages to handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .build();
                Request request = new Request.Builder()
                        .post(formBody)
                        .url(stringUtil.getGetStoreAddressData())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here whatever the HTTP status and handed on as what 1.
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
     * Bound to the main looper because it is created while the activity is constructed. Both
     * branches stop the spinner before changing panels.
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
                    parseStoreData((String) msg.obj);
                    break;
            }
        }
    };

    //解析门店数据：data.list 为门店数组
    private void parseStoreData(String json) {
        try {
            JSONObject root = new JSONObject(json);
            int code = root.getInt("code");
            String message = root.getString("message");
            // Any non-zero code only shows message; there is no logout branch here, and the list
            // and visible panel stay as they were.
            if (code == 0) {
                // Only data.list is read; the array is turned back into text so Gson can map each
                // element to a StoreBean.
                String list = root.getJSONObject("data").getJSONArray("list").toString();
                List<StoreBean> stores = gson.fromJson(list, new TypeToken<List<StoreBean>>() {
                }.getType());
                list_data.clear();
                list_data.addAll(stores);
                adapter.notifyDataSetChanged();
                // For example, an empty list array leads to emptyState, while five stores lead to
                // normalState.
                if (list_data.size() == 0) {
                    emptyState();
                } else {
                    normalState();
                }
            } else {
                ToastUtil.showToast_S(context, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * position indexes list_data, the list the adapter shows. currentStore stays null until the
     * first tap. After a refresh the stored bean and index are kept even if the new list differs.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.tv_searchStore_popup:
                    // StoreEntity pairs the tapped bean with its position at the time of the tap.
                    currentStore = new StoreEntity(list_data.get(position), position);
                    tv_store_current.setText("当前门店：" + currentStore.getStoreBean().getStorename());
                    break;
            }
        }
    };

    //网络异常状态
    private void netDonotWork() {
        // Each state method sets all four panels, so calling any one fully replaces the previous
        // state.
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
                getStoreData(token);
                break;
        }
    }
}
