/*
 * Shows the goods of one order grouped by the parcel they ship in, and lets the user open a
 * parcel's logistics page. onCreate reads the token and order id from the intent, and
 * getPackageData posts them on a background thread. The OkHttp callback hands the outcome to the
 * main-thread handler. The handler either shows the network panel or clears list_data and lets
 * parsePackageData rebuild it as header rows followed by goods rows. The panel methods switch
 * which of the list, waiting, empty and network views is visible, and tapping a row opens
 * OrderLogistActivity for that parcel.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.me.R;
import com.example.administrator.me.adapter.PackListAdapter;
import com.example.administrator.me.usercenter_entity.PackListEntity;
import com.example.administrator.me.usercenter_entity.PackList_GoodsBean;
import com.example.administrator.me.utils.MyLinearLayoutManager;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：包裹列表界面，显示位于多个快递包裹里的商品
 */
public class PackListActivity extends Activity implements View.OnClickListener{
    /**
     * One client serves every load; each call to getPackageData enqueues a new request on it.
     */
    private OkHttpClient client = new OkHttpClient();
    private Context context = this;

    /**
     * Flat row list shared with the adapter: each parcel adds one type-0 header entry, then one
     * type-1 entry per goods item. The adapter is built on this same list instance, so rows change
     * by mutating it and then notifying.
     */
    private List<PackListEntity> list_data = new ArrayList<>();

    private ImageView img_back;
    private TextView tv_title;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyLinearLayoutManager layoutManager;
    private PackListAdapter adapter;
    private LinearLayout ll_waiting;
    private LinearLayout ll_network;
    private LinearLayout ll_empty;
    private TextView tv_network;
    private TextView tv_empty;

    /**
     * Both are replaced in onCreate by the intent extras "access_token" and "orderid" and are sent
     * with every request, including refreshes and retry taps.
     */
    private String token = "";
    private String orderID = "";

    private StringUtil stringUtil = new StringUtil();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_package_list);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        token = getIntent().getStringExtra("access_token");
        orderID = getIntent().getStringExtra("orderid");
        initView();
    }

    private void initView(){
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        tv_title.setText("包裹列表");

        recyclerView = findViewById(R.id.rv_PackageList);
        refreshLayout = findViewById(R.id.refresh_PackageList);
        ll_waiting = findViewById(R.id.ll_waiting);
        ll_network = findViewById(R.id.ll_network);
        ll_empty = findViewById(R.id.ll_empty);
        tv_network = findViewById(R.id.tv_network);
        tv_empty = findViewById(R.id.tv_empty);

        // The waiting panel stays up until the first reply; the list container is only shown once
        // parsePackageData reaches normalState.
        waitinState();

        img_back.setOnClickListener(this);
        tv_empty.setOnClickListener(this);
        tv_network.setOnClickListener(this);

        layoutManager = new MyLinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PackListAdapter(list_data,context);
        recyclerView.setAdapter(adapter);
        // Taps on a row's title or goods view go to childClickListener, which opens the logistics
        // page for that parcel.
        adapter.setOnItemChildClickListener(childClickListener);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                doRefresh();
            }
        });
        // The first load starts only after the adapter and listeners exist, so the reply can fill
        // the adapter as soon as it arrives.
        getPackageData(token,orderID);
    }

    private void doRefresh(){
        getPackageData(token,orderID);
    }

    /**
     * The thread only builds and enqueues the request. OkHttp runs the call and its callback on
     * its own threads, so results reach the views only through handler messages: what 0 on
     * failure, what 1 carrying the body string otherwise.
     */
    private void getPackageData(final String accessToken, final String orderId){
        //网络获取包裹数据
        new Thread(){
            @Override
            public void run() {
                super.run();

                FormBody formBody = new FormBody.Builder()
                        .add("access_token",accessToken)
                        .add("id",orderId)
                        .build();
                Request request = new Request.Builder()
                        .post(formBody)
                        .url(stringUtil.getShowLogist())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP status arrives here; the whole body is read on the callback
                        // thread and passed on as a String, because views may only be changed on
                        // the main thread.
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
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the main looper. Both cases stop the spinner first. what 1 clears the rows before parsing,
     * so a refresh replaces the list instead of appending to it. what 0 leaves the old rows in
     * list_data but hides them behind the network panel.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    refreshLayout.setRefreshing(false);
                    netDonotWork();
                    break;
                case 1:
                    refreshLayout.setRefreshing(false);
                    list_data.clear();
                    adapter.notifyDataSetChanged();
                    parsePackageData((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Both cases read sendtype and orderid from a type-1 goods entry and pass them, with the
     * token, to OrderLogistActivity.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()){
                case R.id.item_packList_title:

                    // A title row is a header entry with no goods bean, so the entry after it is
                    // read; parsePackageData adds a parcel's first goods row right after its
                    // header. Example: header at 0 and goods at 1 and 2, so tapping header 0 reads
                    // entry 1.
                    int pos = position+1;
                    PackListEntity packListEntity = list_data.get(pos);
                    PackList_GoodsBean packList_goodsBean = (PackList_GoodsBean) packListEntity.getData();

                    final String sendtype = packList_goodsBean.getSendtype();
                    final String orderid = packList_goodsBean.getOrderid();

                    Intent intent = new Intent(context, OrderLogistActivity.class);
                    intent.putExtra("access_token",token);
                    intent.putExtra("orderid",orderid);
                    intent.putExtra("sendtype",sendtype);
                    startActivity(intent);
                    break;

                case R.id.item_packList_goods:
                    // A goods row carries its own bean, so the tapped position is used as it is.
                    PackListEntity packListEntity2 = list_data.get(position);
                    PackList_GoodsBean packList_goodsBean2 = (PackList_GoodsBean) packListEntity2.getData();

                    final String sendtype2 = packList_goodsBean2.getSendtype();
                    final String orderid2 = packList_goodsBean2.getOrderid();

                    Intent intent2 = new Intent(context, OrderLogistActivity.class);
                    intent2.putExtra("access_token",token);
                    intent2.putExtra("orderid",orderid2);
                    intent2.putExtra("sendtype",sendtype2);
                    startActivity(intent2);
                    break;
            }
        }
    };

    //网络异常状态
    private void netDonotWork(){
        // Each state method sets all four views, so exactly one is visible whatever was shown
        // before.
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
    }
    //初次等待状态
    private void waitinState(){
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
    }
    //空数据状态
    private void emptyState(){
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }
    //正常状态
    private void normalState(){
        refreshLayout.setVisibility(View.VISIBLE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_network:
            // Both retry texts start the same request; the waiting panel is not shown again, so
            // the current panel stays until the reply.
            case R.id.tv_empty:
                doRefresh();
                break;
        }
    }

    /**
     * Expects {code, message, data:{bundlelist:[{sendtype, orderid, goods:[{title, thumb,
     * total}]}]}}. Example: two parcels with 2 and 1 goods give 5 rows: header 包裹0, two goods,
     * header 包裹1, one goods.
     */
    private void parsePackageData(String json){
        try {
            JSONObject root = new JSONObject(json);
            final int code = root.getInt("code");
            final String message = root.getString("message");

            // Only code 0 shows the list; any other code shows the server message as a toast and
            // the network panel, whose text retries.
            if (code==0){
                normalState();
                // With code 0 and an empty bundlelist, the list panel shows with no rows.
                JSONObject json_data = root.getJSONObject("data");
                JSONArray json_bundleList = json_data.getJSONArray("bundlelist");

                for (int i=0;i<json_bundleList.length();i++){
                    // The label uses the 0-based index, so parcels read 包裹0, 包裹1 and so on.
                    String index = "包裹"+i;
                    PackListEntity packListEntity = new PackListEntity(
                            0,
                            index);
                    list_data.add(packListEntity);
                    // The adapter is notified after every add, not once after the loop.
                    adapter.notifyDataSetChanged();

                    // sendtype and orderid belong to the parcel and are copied into each of its
                    // goods beans, so any goods row leads to its own parcel's logistics.
                    JSONObject json_bundleObj = (JSONObject) json_bundleList.get(i);
                    String sendtype = json_bundleObj.getString("sendtype");
                    String orderid = json_bundleObj.getString("orderid");
                    JSONArray json_goods = json_bundleObj.getJSONArray("goods");
                    for (int j=0;j<json_goods.length();j++){
                        JSONObject json_goodsObj = (JSONObject)json_goods.get(j);
                        String title = json_goodsObj.getString("title");
                        String thumb = json_goodsObj.getString("thumb");
                        String total = json_goodsObj.getString("total");

                        PackList_GoodsBean packList_goodsBean = new PackList_GoodsBean(
                                sendtype,orderid,title,thumb,total
                        );
                        PackListEntity packListEntities = new PackListEntity(
                                1,
                                packList_goodsBean
                        );
                        list_data.add(packListEntities);
                        adapter.notifyDataSetChanged();
                    }
                }
            }else {
                ToastUtil.showToast_S(context,message);
                netDonotWork();
            }
        } catch (JSONException e) {
            // Rows added before a bad entry stay shown, because normalState has already run and
            // list_data is then non-empty.
            e.printStackTrace();
            // A body that gives no rows shows the network panel too.
            if (list_data.isEmpty()) netDonotWork();
        }
    }
}
