/*
 * Shows a paged, pull-to-refresh list of orders for one status, fetched by form POSTs to the
 * order-list URL from StringUtil. A first load or refresh asks for page 1 and, on success, clears
 * list_data before parsing; scrolling to the end asks for the next page and appends to it. OkHttp
 * callbacks do no view work: they post codes 0 to 3 to handler, which calls parseListData on the
 * main thread, and parseListData turns each order into several flat OrderListEntity rows. The
 * scroll listener, the handler and the parser share currentPage and pageCount, and four state
 * helpers choose which of the loading, network-error, empty and list views is visible.
 */
package com.example.administrator.me.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.me.R;
import com.example.administrator.me.adapter.OrderListAdapter;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.listener.EndlessRecyclerOnScrollListener;
import com.example.administrator.me.usercenter_entity.OrderListEntity;
import com.example.administrator.me.usercenter_entity.OrderList_Type0Bean;
import com.example.administrator.me.usercenter_entity.OrderList_Type1Bean;
import com.example.administrator.me.usercenter_entity.OrderList_Type2Bean;
import com.example.administrator.me.usercenter_entity.OrderList_Type3Bean;
import com.example.administrator.me.utils.AniUtil;
import com.example.administrator.me.utils.MyLinearLayoutManager;
import com.example.administrator.me.utils.SpUtils;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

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
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangedActivity extends Activity implements View.OnClickListener{
    /**
     * The same instance as this, kept in a field so anonymous listeners and callbacks can pass it
     * where a Context is needed.
     */
    private Context context = ExchangedActivity.this;
    private ImageView img_back;
    private TextView tv_title;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout ll_waiting,ll_network,ll_empty;
    private TextView tv_network,tv_empty;
    private MyLinearLayoutManager layoutManager;
    private OrderListAdapter adapter;

    private ZLoadingDialog waiting_dialog;

    /**
     * One client is reused for both the page-1 request and the load-more request.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * Backs the adapter and holds the rows of every loaded page in display order; it changes only
     * while a handler message is being handled, by case 1 clearing it or by parseListData
     * appending to it.
     */
    private List<OrderListEntity> list_data = new ArrayList<>();
    private String token = "";
    /**
     * currentPage is the last page requested. Refresh resets it to 1, and load-more raises it by
     * one and lowers it again when that page fails.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * Starts at 1 so the scroll listener asks for nothing until the first successful reply sets it
     * from data.pagecount.
     */
    private int pageCount = 1;
    /**
     * Sent as the status form field; it stays 4 unless the starting Intent carries an int extra
     * named status.
     */
    private int status = 4;
    private StringUtil stringUtil = new StringUtil();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_exchanged);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        // getStringExtra returns null when the Intent has no access_token extra.
        token = getIntent().getStringExtra("access_token");
        status = getIntent().getIntExtra("status",4);
        initView();
    }

    private void initView() {
        // Registering before any request lets a RefreshEvent reach onEventMain from the start;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        recyclerView = findViewById(R.id.rv_Exchanged);
        refreshLayout = findViewById(R.id.refresh_Exchanged);
        ll_waiting = findViewById(R.id.ll_waiting);
        ll_network = findViewById(R.id.ll_network);
        ll_empty = findViewById(R.id.ll_empty);
        tv_network = findViewById(R.id.tv_network);
        tv_empty = findViewById(R.id.tv_empty);

        initDialog();
        // Shown before the first request; every handler case dismisses it.
        waiting_dialog.show();

        layoutManager = new MyLinearLayoutManager(context,MyLinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OrderListAdapter(list_data,context );
        recyclerView.setAdapter(adapter );
        // Child clicks go to childClickListener, which maps the clicked position straight back to
        // list_data.
        adapter.setOnItemChildClickListener(childClickListener);

        tv_title.setText("退换货");
        waitinState();
        img_back.setOnClickListener(this);
        tv_empty.setOnClickListener(this);
        tv_network.setOnClickListener(this);
        // A pull only resets to page 1; handler cases 0 and 1 turn the spinner off again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                doRefresh();
            }
        });

        // Attaches the scroll listener before the first request; with pageCount still 1 its check
        // fails, so no page 2 can be asked for early.
        doLoadMore();

        // The reply to this page-1 request comes back as message 1 or 0 and replaces the waiting
        // view with another state.
        getListData(token,status,currentPage,pageSize );
    }

    /**
     * Builds the dialog without showing it; setCanceledOnTouchOutside(false) keeps a stray tap
     * from closing it during a request.
     */
    private void initDialog() {
        waiting_dialog = new ZLoadingDialog(context);
        waiting_dialog.setLoadingBuilder(Z_TYPE.LEAF_ROTATE)
                .setLoadingColor(Color.RED)
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16)
                .setHintTextColor(Color.GRAY)
                .setDurationTime(0.5)
                .setDialogBackgroundColor(Color.parseColor("#CC111111"));
    }

    /**
     * Sets the field before requesting, so the reply is parsed with currentPage 1 and its
     * empty-list and last-page checks are made against page 1.
     */
    private void doRefresh() {
        currentPage = 1;
        getListData(token,status,currentPage,pageSize);
    }

    private void doLoadMore() {//加载更多
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(){
            @Override
            public void onLoadMore() {
                // pageCount comes from the latest reply. For example, with pagecount 3 and
                // currentPage 2, the page is raised to 3 before page 3 is requested; after that 3
                // > 3 fails and further scrolling asks for nothing.
                if(pageCount > currentPage){
                    currentPage++;
                    getListData_LoadMore(token,status,currentPage,pageSize);
                }
            }
        } );
    }

    /**
     * Because no thread mode is given, this runs on whichever thread posts the RefreshEvent. The
     * null check rebuilds the dialog if it has not been built yet, and the reload then asks for
     * page 1 with the dialog shown.
     */
    @Subscribe
    public void onEventMain(RefreshEvent event){
        if(waiting_dialog == null){
            initDialog();
        }
        waiting_dialog.show();
        doRefresh();
    }

    /**
     * The Handler is built during construction on the main thread, so handleMessage runs there and
     * may touch views and list_data, which the OkHttp callback threads must not do.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 0 and 1 are failure and success of a page-1 request, and 2 and 3 are failure
            // and success of a load-more request.
            switch (msg.what){
                case 0:{//刷新请求失败
                    waiting_dialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    netDonotWork();
                }
                break;
                case 1:{//刷新请求成功
                    waiting_dialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    // Old rows are dropped only once a page-1 reply has arrived; a failed refresh
                    // keeps them in list_data, though netDonotWork hides the list.
                    list_data.clear();
                    adapter.notifyDataSetChanged();
                    String result = (String) msg.obj;
                    parseListData(result);
                }
                break;

                case 2:{//加载更多
                    waiting_dialog.dismiss();
                    // The failed page is asked for again by the next load-more.
                    if(currentPage > 1) currentPage--;
                    ToastUtil.showToast_S(context,"检测网络连接");
                }
                break;
                // Appends the new page after the rows already shown; currentPage already holds
                // that page number, so the parser's last-page check uses it.
                case 3:{
                    waiting_dialog.dismiss();
                    String result = (String) msg.obj;
                    parseListData(result);
                }
                break;
            }
        }
    };

    /**
     * The parameters shadow the fields of the same names, so the request carries the values passed
     * at call time even if the fields change before the thread runs.
     */
    private void getListData(final String access_token, final int status, final int currentPage, final int pageSize) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("status",""+status)
                        .add("page",""+currentPage)
                        .add("pagesize",""+pageSize)
                        .add("merchid","0")
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(stringUtil.getGetOrderList())
                        .build();
                // enqueue runs the call on OkHttp's own threads and calls back there, which is why
                // both outcomes are handed to handler instead of updating views here.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP reply reaches onResponse, whatever its status code, and only
                        // I/O failures go to onFailure, so an error status still reaches the
                        // parser as a body string. The body is read here, off the main thread.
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
     * Sends the same request as getListData, but posts its outcomes as 2 and 3, so the handler
     * appends rows instead of clearing them and steps the page back on failure.
     */
    private void getListData_LoadMore(final String access_token, final int status, final int currentPage, final int pageSize) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("status",""+status)
                        .add("page",""+currentPage)
                        .add("pagesize",""+pageSize)
                        .add("merchid","0")
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(stringUtil.getGetOrderList())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // After this, case 2 lowers currentPage, so the next scroll to the end
                        // asks for the same page again.
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**网络异常*/
    private void netDonotWork(){
        // netDonotWork, waitinState, emptyState and normalState each show one of the four
        // containers and hide the other three; the rows live inside refreshLayout, so they are
        // visible only after normalState.
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
    }
    /**第一次进入页面*/
    private void waitinState(){
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
    }
    /**空内容*/
    private void emptyState(){
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }
    /**正常内容*/
    private void normalState(){
        refreshLayout.setVisibility(View.VISIBLE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    /**
     * Both retry texts do the same thing: play the AniUtil animation, then reload page 1. The
     * dialog is not shown for these reloads, and the error or empty view stays until the reply's
     * handler message switches the state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:{
                finish();
            }
            break;
            case R.id.tv_empty:{
                AniUtil.forView(tv_empty,100,2);
                doRefresh();
            }
            break;
            case R.id.tv_network:{
                AniUtil.forView(tv_network,100,2);
                doRefresh();
            }
            break;
        }
    }

    /**
     * code 0 adds rows, code 130 clears stored preferences, posts LogoutEvent and closes the page,
     * and any other code shows the message, then the empty view on page 1 or lowers a later page
     * again. On a JSONException, rows added before the bad field stay in the list, and the failure
     * message of that request (0 for page 1, 2 for a later page) is sent.
     */
    private void parseListData(String result){
        try {
            JSONObject object = new JSONObject(result);
            int code = object.getInt("code");
            String message = object.getString("message");
            // With code 0 the reply must carry data.pagecount and data.list; if either is missing,
            // the JSONException path is taken.
            if(code == 0){

                JSONObject object_data = object.getJSONObject("data");
                // pageCount is updated on every successful reply, before the footer check below,
                // so both that check and the scroll listener use the count from the latest reply.
                pageCount = object_data.getInt("pagecount");
                JSONArray array_list = object_data.getJSONArray("list");
                // An empty list on a later page takes the else branch: the list view stays shown
                // and nothing is appended except, possibly, the footer.
                if(currentPage == 1 && array_list.length() == 0){//未加载更多时并且数据为0
                    emptyState();
                }else {
                    normalState();
                    for(int i = 0;i < array_list.length();i++){
                        JSONObject object_list = (JSONObject) array_list.get(i);
                        String id  = object_list.getString("id");
                        String ordersn  = object_list.getString("ordersn");
                        String price  = object_list.getString("price");
                        int goods_num  = object_list.getInt("goods_num");
                        String status  = object_list.getString("status");
                        String statusstr  = object_list.getString("statusstr");
                        String userdeleted  = object_list.getString("userdeleted");
                        // Each order becomes consecutive rows: a type 0 header, one type 1 row per
                        // goods entry from parseGoods, a type 2 total, then at most one action
                        // row. For example, an order with two goods, userdeleted "0" and status
                        // "0" adds types 0, 1, 1, 2, 4, which is five rows.
                        OrderList_Type0Bean bean0 = new OrderList_Type0Bean(id,ordersn,status,statusstr);
                        OrderListEntity entity0 = new OrderListEntity(0,bean0);
                        list_data.add(entity0);
                        adapter.notifyDataSetChanged();

                        // parseGoods appends the goods rows itself, so they land between this
                        // header and the total row added next.
                        JSONArray array_goods = object_list.getJSONArray("goods");
                        parseGoods(array_goods,id);

                        // price and goods_num are the order-level values read above, not sums over
                        // the goods.
                        OrderList_Type2Bean bean2 = new OrderList_Type2Bean(id,price,goods_num);
                        OrderListEntity entity2 = new OrderListEntity(2,bean2);
                        list_data.add(entity2);
                        adapter.notifyDataSetChanged();

                        OrderList_Type3Bean bean3 = new OrderList_Type3Bean(id,status);
                        // userdeleted "1" chooses type 9 whatever the status. Otherwise statuses
                        // "-1", "0", "2" and "3" choose types 3, 4, 6 and 7, and any other status
                        // adds no action row.
                        if(userdeleted.equals("1")){
                            OrderListEntity entity3 = new OrderListEntity(9,bean3);
                            list_data.add(entity3);
                            adapter.notifyDataSetChanged();
                        }else {
                            if (status.equals("-1")) {
                                OrderListEntity entity3 = new OrderListEntity(3, bean3);
                                list_data.add(entity3);
                                adapter.notifyDataSetChanged();
                            } else if (status.equals("0")) {
                                OrderListEntity entity3 = new OrderListEntity(4, bean3);
                                list_data.add(entity3);
                                adapter.notifyDataSetChanged();
                            } else if (status.equals("1")) {
                            } else if (status.equals("2")) {
                                OrderListEntity entity3 = new OrderListEntity(6, bean3);
                                list_data.add(entity3);
                                adapter.notifyDataSetChanged();
                            } else if (status.equals("3")) {
                                OrderListEntity entity3 = new OrderListEntity(7, bean3);
                                list_data.add(entity3);
                                adapter.notifyDataSetChanged();
                            } else if (status.equals("4")) {
                            }
                        }
                    }
                    // The type 10 row with null data marks the last page. With pagecount 3 it is
                    // added only after page 3 is parsed; with pagecount 1 it follows the rows of
                    // page 1.
                    if(currentPage == pageCount){
                        OrderListEntity entity10 = new OrderListEntity(10,null);
                        list_data.add(entity10);
                        adapter.notifyDataSetChanged();
                    }
                }


            }else if(code == 130){
                ToastUtil.showToast_S(context,message);
                SpUtils.clear(context);
                EventBus.getDefault().post(new LogoutEvent());
                finish();
            }else{
                ToastUtil.showToast_S(context,message);
                if(currentPage == 1) emptyState(); else currentPage--;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(currentPage == 1 ? 0 : 2);
        }
    }

    /**
     * Reads an array of shops, each holding its own goods array, and adds one type 1 row per goods
     * entry tagged with OrderID, so the goods of every shop in the order follow one another. A
     * JSONException ends only this loop; rows already added stay, and the caller goes on to the
     * total row.
     */
    private void parseGoods(JSONArray array, String OrderID){
        try {
            for(int i = 0;i < array.length();i++){
                JSONObject object = (JSONObject) array.get(i);
                String shopname = object.getString("shopname");
                JSONArray array_goods = object.getJSONArray("goods");
                for(int j = 0;j < array_goods.length();j++){
                    JSONObject object_goods = (JSONObject) array_goods.get(j);
                    String goodsid = object_goods.getString("goodsid");
                    String total = object_goods.getString("total");
                    String title = object_goods.getString("title");
                    String thumb = object_goods.getString("thumb");
                    String goods_status = object_goods.getString("status");
                    String price = object_goods.getString("price");
                    String optiontitle = object_goods.getString("optiontitle");
                    String optionid = object_goods.getString("optionid");
                    String specs = object_goods.getString("specs");
                    String merchid = object_goods.getString("merchid");
                    String seckill = object_goods.getString("seckill");
                    String seckill_taskid = object_goods.getString("seckill_taskid");
                    String sendtype = object_goods.getString("sendtype");
                    String expresscom = object_goods.getString("expresscom");
                    String expresssn = object_goods.getString("expresssn");
                    String express = object_goods.getString("express");
                    String sendtime = object_goods.getString("sendtime");
                    String finishtime = object_goods.getString("finishtime");
                    String remarksend = object_goods.getString("remarksend");
                    // getBoolean accepts a JSON boolean or the strings "true" and "false"; any
                    // other value throws and ends this order's goods.
                    boolean seckilltask = object_goods.getBoolean("seckilltask");
                    OrderList_Type1Bean bean1 = new OrderList_Type1Bean(OrderID,goodsid,total,title,thumb,goods_status,price,optiontitle,optionid,
                            specs,merchid,seckill,seckill_taskid,sendtype,expresscom,expresssn,express,sendtime,finishtime,remarksend,seckilltask);
                    OrderListEntity entity1 = new OrderListEntity(1,bean1);
                    list_data.add(entity1);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * position indexes list_data directly, so this relies on the adapter showing list_data rows in
     * the order the parser added them.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            // The token is passed on so the detail page can make its own requests.
            Intent intent = new Intent(context, OrderDetailActivity.class);
            intent.putExtra("access_token",token);

            // The clicked child id tells which bean class the row holds; the type 0, 1 and 2 ids
            // each open OrderDetailActivity with that order's id.
            switch (view.getId()){
                case R.id.item_OrderList_Type0:{
                    intent.putExtra("id",
                            ((OrderList_Type0Bean)list_data.get(position).getData()).getOrderId());
                    startActivity(intent);
                }
                break;
                case R.id.item_OrderList_Type1:{//商品展示部分
                    intent.putExtra("id",
                            ((OrderList_Type1Bean)list_data.get(position).getData()).getOrderid());
                    startActivity(intent);
                }
                break;
                case R.id.item_OrderList_Type2:{//合计样式
                    intent.putExtra("id",
                            ((OrderList_Type2Bean)list_data.get(position).getData()).getOrderID());
                    startActivity(intent);
                }
                break;

                case R.id.tv_OrderList_Type3_del:{
                    String orderId = ((OrderList_Type3Bean)list_data.get(position).getData()).getOrderID();
                }
                break;
                case R.id.tv_OrderList_Type6_cancle:{//取消订单
                    String orderId = ((OrderList_Type3Bean)list_data.get(position).getData()).getOrderID();

                }
                break;
                case R.id.tv_OrderList_Type6_pay:{//去付款
                    String orderId = ((OrderList_Type3Bean)list_data.get(position).getData()).getOrderID();

                }
                break;
                case R.id.tv_OrderList_Type4_cancle:{//取消订单
                    String orderId = ((OrderList_Type3Bean)list_data.get(position).getData()).getOrderID();

                }
                break;
                case R.id.tv_OrderList_Type4_pay:{//去付款
                    String orderId = ((OrderList_Type3Bean)list_data.get(position).getData()).getOrderID();

                }
                break;
                case R.id.tv_OrderList_Type7_del:{//删除订单
                    String orderId = ((OrderList_Type3Bean)list_data.get(position).getData()).getOrderID();

                }
                break;
                case R.id.tv_OrderList_Type7_wuliu:{//查看物流
                    String orderId = ((OrderList_Type3Bean)list_data.get(position).getData()).getOrderID();

                }
                break;
                case R.id.tv_OrderList_Type9_del:{//删除订单
                    String orderId = ((OrderList_Type3Bean)list_data.get(position).getData()).getOrderID();

                }
                break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from holding this activity and calling onEventMain after it
        // has been destroyed.
        EventBus.getDefault().unregister(this);
        // A dialog still showing would leak its window, and a later reply would dismiss it detached.
        waiting_dialog.dismiss();
    }
}
