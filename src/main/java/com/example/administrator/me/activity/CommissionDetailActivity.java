/*
 * Shows a paged commission order list for the access token passed in the Intent, filtered by one
 * of four status tabs (11, 0, 1, 3). getListData and getListData_LoadMore post the token, status,
 * page and page size to the URL from StringUtil; their OkHttp callbacks send the reply text to
 * handler, and handler hands it to parseData on the main thread. parseData flattens each order
 * into several adapter rows in list_data and switches between the loading, empty, network-error
 * and list views. currentPage, pageCount and status are shared by the tab clicks, swipe refresh,
 * scroll load-more and parseData, so each change to one of them is paired with a new request or a
 * step back.
 */
package com.example.administrator.me.activity;

import android.annotation.SuppressLint;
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
import com.example.administrator.me.adapter.CommissionDetailAdapter;
import com.example.administrator.me.listener.EndlessRecyclerOnScrollListener;
import com.example.administrator.me.usercenter_entity.BuyerBean;
import com.example.administrator.me.usercenter_entity.CommissionDetailBean;
import com.example.administrator.me.usercenter_entity.CommissionDetailEntity;
import com.example.administrator.me.usercenter_entity.CommissionGoodsBean;
import com.example.administrator.me.utils.AniUtil;
import com.example.administrator.me.utils.MyLinearLayoutManager;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are read and written on the main thread; the request threads get status and page as
 * copied final parameters, so a tab click after a request starts does not change what that request
 * sends.
 */
public class CommissionDetailActivity extends Activity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private TextView tv_title, tv_network, tv_empty,tv_comtotal,tv_textyuan,tv_textctotal;
    private LinearLayout ll_waiting, ll_network, ll_empty;
    /**
     * One client serves both first-page and load-more requests.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * The Activity itself, used for the adapter, dialog and toasts.
     */
    private Context context = this;
    private ImageView img_back;
    private MyLinearLayoutManager layoutManager;
    /**
     * The adapter is built over list_data itself, so every add or clear of list_data below is
     * followed by a notifyDataSetChanged call.
     */
    private CommissionDetailAdapter adapter;
    //dialog
    private ZLoadingDialog waiting_dialog;
    //下拉刷新ui控件
    private SwipeRefreshLayout refreshLayout;
    //recyclerView数据
    private List<CommissionDetailEntity> list_data = new ArrayList<>();
    //传入的token
    private String token = "";
    //状态栏控制
    private TextView tv_type0, tv_type1, tv_type11, tv_type3;

    private LinearLayout ll_type0, ll_type1, ll_type11, ll_type3;
    /**
     * Hex colors parsed by Color.parseColor for both the tab text and the tab's LinearLayout
     * background.
     */
    private String checkedColor = "#fd5454";
    private String uncheckedColor = "#aaaaaa";
    //分页加载,当前第几页
    private int currentPage = 1;
    //每页分享的多少条数据
    private int pageSize = 10;
    //总共多少页
    private int pageCount = 1;
    //status,哪个状态
    private int status = 11;
    /**
     * Only used for the request URL.
     */
    private StringUtil stringUtil = new StringUtil();
    /**
     * The Handler is built in a field initializer while the Activity is constructed on the main
     * thread, so it binds to the main looper and handleMessage can touch views, which the OkHttp
     * callback threads cannot.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 0 and 1 come from getListData (failure, success), and 2 and 3 from
            // getListData_LoadMore; parseData sends 0 or 2 for a body it cannot read. Every case
            // dismisses the dialog.
            switch (msg.what) {
                case 0:
                    waiting_dialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    netDonotWork();
                    break;
                case 1:
                    waiting_dialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    // Clearing happens only when a first-page reply arrives, so old rows stay on
                    // screen during a refresh; notifying before parseData keeps the adapter in
                    // step even if parsing then throws and sends code 0.
                    list_data.clear();
                    adapter.notifyDataSetChanged();
                    String data1 = (String) msg.obj;
                    //解析数据
                    parseData(data1);
                    break;
                // A failed load-more only shows a toast and keeps the current list and view state,
                // unlike case 0, which switches to the network-error view. The failed page is
                // asked for again by the next load-more.
                case 2:
                    waiting_dialog.dismiss();
                    // The guard keeps currentPage at 1 or more; for example, a failed request for
                    // page 3 drops currentPage back to 2.
                    if (currentPage > 1) currentPage--;
                    ToastUtil.showToast_S(context, "检测网络连接");
                    break;
                case 3:
                    waiting_dialog.dismiss();
                    // Unlike case 1 the list is not cleared, so parseData appends the new page
                    // after the rows already shown.
                    String data = (String) msg.obj;
                    //解析数据
                    parseData(data);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_commission_detail);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        // Null if the extra is absent; the value is sent unchanged with every request.
        token = getIntent().getStringExtra("access_token");
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        refreshLayout = findViewById(R.id.refresh_CommissionDetail);
        recyclerView = findViewById(R.id.rv_CommissionDetail);
        tv_textctotal = findViewById(R.id.tv_textctotal);
        tv_comtotal = findViewById(R.id.tv_comtotal);
        tv_textyuan = findViewById(R.id.tv_textyuan);
        ll_waiting = findViewById(R.id.ll_waiting);
        ll_network = findViewById(R.id.ll_network);
        ll_empty = findViewById(R.id.ll_empty);
        tv_network = findViewById(R.id.tv_network);
        tv_empty = findViewById(R.id.tv_empty);
        //recyclerView
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommissionDetailAdapter(list_data, context);
        recyclerView.setAdapter(adapter);
        //dialog
        waiting_dialog = new ZLoadingDialog(context);
        // Outside touches cannot cancel the dialog, so it stays until a handler message dismisses
        // it.
        waiting_dialog.setLoadingBuilder(Z_TYPE.LEAF_ROTATE)
                .setLoadingColor(Color.RED)
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16)
                .setHintTextColor(Color.GRAY)
                .setDurationTime(0.5)
                .setDialogBackgroundColor(Color.parseColor("#CC111111")); // 设置背景色
        // Shown before the first request; whichever handler case runs for that reply dismisses it.
        waiting_dialog.show();
        //status
        initStatu();
        // status starts at 11, so that tab is highlighted first.
        setChecked(status);
        tv_title.setText("分销订单");
        img_back.setOnClickListener(this);
        tv_empty.setOnClickListener(this);
        tv_network.setOnClickListener(this);
        //展示waiting
        waitinState();
        //刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Handler cases 0 and 1 turn the spinner off again when the page-1 reply or
                // failure arrives.
                refreshLayout.setRefreshing(true);
                doRefresh();
            }
        });
        //上啦加载
        doLoadMore();
        //请求初始化数据
        getListData(token, status, currentPage, pageSize);
    }


    /**
     * description：初始化状态控件
     */
    private void initStatu() {
        // Only the TextViews get click listeners; each LinearLayout is only recolored as that
        // tab's marker.
        tv_type11 = findViewById(R.id.tv_CommissionStatus_type11);
        ll_type11 = findViewById(R.id.ll_CommissionStatus_type11);
        tv_type0 = findViewById(R.id.tv_CommissionStatus_type0);
        ll_type0 = findViewById(R.id.ll_CommissionStatus_type0);
        tv_type1 = findViewById(R.id.tv_CommissionStatus_type1);
        ll_type1 = findViewById(R.id.ll_CommissionStatus_type1);
        tv_type3 = findViewById(R.id.tv_CommissionStatus_type3);
        ll_type3 = findViewById(R.id.ll_CommissionStatus_type3);
        tv_type11.setOnClickListener(this);
        tv_type0.setOnClickListener(this);
        tv_type1.setOnClickListener(this);
        tv_type3.setOnClickListener(this);
    }

    /**
     * Greys all four tabs so that setChecked can then highlight exactly one.
     */
    private void cleanAllStatu() {
        tv_type11.setTextColor(Color.parseColor(uncheckedColor));
        ll_type11.setBackgroundColor(Color.parseColor(uncheckedColor));
        tv_type0.setTextColor(Color.parseColor(uncheckedColor));
        ll_type0.setBackgroundColor(Color.parseColor(uncheckedColor));
        tv_type1.setTextColor(Color.parseColor(uncheckedColor));
        ll_type1.setBackgroundColor(Color.parseColor(uncheckedColor));
        tv_type3.setTextColor(Color.parseColor(uncheckedColor));
        ll_type3.setBackgroundColor(Color.parseColor(uncheckedColor));
    }

    /**
     * The parameter hides the field of the same name; a value other than 11, 0, 1 or 3 leaves
     * every tab grey.
     */
    private void setChecked(int status) {
        cleanAllStatu();
        switch (status) {
            case 11:
                tv_type11.setTextColor(Color.parseColor(checkedColor));
                ll_type11.setBackgroundColor(Color.parseColor(checkedColor));
                break;
            case 0:
                tv_type0.setTextColor(Color.parseColor(checkedColor));
                ll_type0.setBackgroundColor(Color.parseColor(checkedColor));
                break;
            case 1:
                tv_type1.setTextColor(Color.parseColor(checkedColor));
                ll_type1.setBackgroundColor(Color.parseColor(checkedColor));
                break;
            case 3:
                tv_type3.setTextColor(Color.parseColor(checkedColor));
                ll_type3.setBackgroundColor(Color.parseColor(checkedColor));
                break;
        }

    }

    /**
     * function：下拉刷新
     */
    private void doRefresh() {
        // Only the page is reset here; the list is cleared later in handler case 1, once the reply
        // arrives.
        currentPage = 1;
        getListData(token, status, currentPage, pageSize);
    }

    /**
     * function：上啦加载
     */
    private void doLoadMore() {
        // onLoadMore is driven by scrolling; until a reply sets pageCount it stays 1, so no
        // load-more can start before the first page is parsed.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // For example, with pagecount 2 and currentPage 1 this asks for page 2; on the
                // next call 2 > 2 is false and nothing is sent.
                if (pageCount > currentPage) {
                    // The field is raised before the request so that parseData, which reads the
                    // field, knows the reply is for a later page.
                    currentPage = currentPage + 1;
                    getListData_LoadMore(token, status, currentPage, pageSize);
                }

            }
        });
    }

    /**
     * function：请求数据
     */
    private void getListData(final String access_token, final int status, final int currentPage, final int pageSize) {
        // The thread only builds and enqueues the call; enqueue runs it on OkHttp's own threads,
        // and the callbacks run off the main thread, hence the handler messages.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Integers are sent as decimal strings in a form-encoded body.
                final FormBody formBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("status", status + "")
                        .add("page", currentPage + "")
                        .add("pagesize", pageSize + "")
                        .build();
                final Request request = new Request.Builder()
                        .post(formBody)
                        .url(stringUtil.getCommssionDetail())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // No payload; handler case 0 shows the network-error view.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // OkHttp calls onResponse for any HTTP reply, error statuses included, so
                        // every body, whatever its status, goes to parseData, which reports an
                        // unreadable one through its catch.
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

    /**
     * function：上啦加载重载参数
     */
    private void getListData_LoadMore(final String access_token, final int status, final int currentPage, final int pageSize) {
        // Same request as getListData, but its results go to handler cases 2 and 3, which keep the
        // existing rows.
        new Thread() {
            @Override
            public void run() {
                super.run();
                final FormBody formBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("status", status + "")
                        .add("page", currentPage + "")
                        .add("pagesize", pageSize + "")
                        .build();
                final Request request = new Request.Builder()
                        .post(formBody)
                        .url(stringUtil.getCommssionDetail())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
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
     * function：错误数据
     */
    private void netDonotWork() {
        // Each of these four state methods leaves exactly one of the four containers visible; the
        // list sits inside refreshLayout, so hiding that hides the list.
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
    }

    /**
     * function：loading状态
     */
    private void waitinState() {
        // Loading view, used on start and on each tab change.
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
    }

    /**
     * function：空状态
     */
    private void emptyState() {
        // Shown only for a first page with no orders or a nonzero code on page 1.
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    /**
     * function：正常数据
     */
    private void normalState() {
        // Makes the list visible after a page with data is parsed.
        refreshLayout.setVisibility(View.VISIBLE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by their id.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_empty:
                // Retry from the empty or error view reloads page 1 for the current tab without
                // showing the dialog or the waiting view.
                AniUtil.forView(tv_empty, 100, 2);
                doRefresh();
                break;
            case R.id.tv_network:
                AniUtil.forView(tv_network, 100, 2);
                doRefresh();
                break;
            case R.id.tv_CommissionStatus_type11:
                // The dialog and waiting view come first, and status is set before doRefresh
                // because doRefresh reads the field; clicking the tab already chosen reloads it
                // the same way.
                waiting_dialog.show();
                waitinState();
                status = 11;
                setChecked(status);
                doRefresh();
                break;
            case R.id.tv_CommissionStatus_type0:
                waiting_dialog.show();
                waitinState();
                status = 0;
                setChecked(status);
                doRefresh();
                break;
            case R.id.tv_CommissionStatus_type1:
                waiting_dialog.show();
                waitinState();
                status = 1;
                setChecked(status);
                doRefresh();
                break;
            case R.id.tv_CommissionStatus_type3:
                waiting_dialog.show();
                waitinState();
                status = 3;
                setChecked(status);
                doRefresh();
                break;
        }
    }

    /**
     * function：解析数据
     */
    private void parseData(String data) {
        try {
            // A missing code or message throws JSONException, which lands in the catch below.
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            // A nonzero code shows the server message, then the empty view on page 1 or lowers a
            // later page again; totals and pageCount stay as they were.
            if (code == 0) {
                JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                // Updated from every successful reply, so the load-more guard and the footer check
                // use the latest count.
                pageCount = jsonObject_data.getInt("pagecount");
                String comtotal = jsonObject_data.getString("comtotal");
                // The total is shown with a leading plus sign.
                tv_comtotal.setText("+"+comtotal);
                //分销值
                String textyuan = jsonObject_data.getString("textyuan");
                tv_textyuan.setText(""+textyuan);
                //分销值
                String textctotal = jsonObject_data.getString("textctotal");
                tv_textctotal.setText(""+textctotal);
                //list
                JSONArray jsonArray_list = jsonObject_data.getJSONArray("list");
                // The empty view is used only for page 1; an empty later page still goes to
                // normalState and adds at most the footer.
                if (currentPage == 1 && jsonArray_list.length() == 0) {
                    //空数据
                    emptyState();
                } else {
                    //展示正常
                    normalState();
                    //列表数据赋值
                    //list
                    for (int j = 0; j < jsonArray_list.length(); j++) {
                        // Each order becomes one user row, then one row per item in order_goods,
                        // then one order-detail row; an order with 2 goods adds 4 rows.
                        JSONObject jsonObject1 = (JSONObject) jsonArray_list.get(j);
                        String id = jsonObject1.getString("id");
                        String ordersn = jsonObject1.getString("ordersn");
                        String openid = jsonObject1.getString("openid");
                        String createtime = jsonObject1.getString("createtime");
                        // This local hides the status field and holds the order's own status
                        // string, which goes to both BuyerBean and CommissionDetailBean.
                        String status = jsonObject1.getString("status");
                        String commission = jsonObject1.getString("commission");
                        String level = jsonObject1.getString("level");
                        //buyer
                        JSONObject jsonObject_buyer = jsonObject1.getJSONObject("buyer");
                        String avatar = jsonObject_buyer.getString("avatar");
                        String nickname = jsonObject_buyer.getString("nickname");
                        BuyerBean buyerBean = new BuyerBean(avatar, nickname, status);
                        CommissionDetailEntity CommissionDetailEntity_buyer = new CommissionDetailEntity(CommissionDetailEntity.Type_user, buyerBean);
                        list_data.add(CommissionDetailEntity_buyer);
                        adapter.notifyDataSetChanged();
                        //order_goods
                        JSONArray jsonObject_order_goods = jsonObject1.getJSONArray("order_goods");
                        for (int i = 0; i < jsonObject_order_goods.length(); i++) {
                            JSONObject jsonObject_order_goods_N = (JSONObject) jsonObject_order_goods.get(i);
                            String id1 = jsonObject_order_goods_N.getString("id");
                            String goodsid = jsonObject_order_goods_N.getString("goodsid");
                            String thumb = jsonObject_order_goods_N.getString("thumb");
                            String price = jsonObject_order_goods_N.getString("price");
                            String total = jsonObject_order_goods_N.getString("total");
                            String title = jsonObject_order_goods_N.getString("title");
                            String optionname = jsonObject_order_goods_N.getString("optionname");
                            // Per-item commission is read as an int, while the order-level
                            // commission above is read as a string.
                            int commission1 = jsonObject_order_goods_N.getInt("commission");
                            CommissionGoodsBean commissionGoodsBean = new CommissionGoodsBean(id1, goodsid, thumb, price, total, title, optionname, commission1);
                            CommissionDetailEntity commissionDetailEntity_goods = new CommissionDetailEntity(CommissionDetailEntity.Type_goods, commissionGoodsBean);
                            list_data.add(commissionDetailEntity_goods);
                            adapter.notifyDataSetChanged();
                        }
                        //订单信息
                        CommissionDetailBean commissionDetailBean = new CommissionDetailBean(id, ordersn, openid, createtime, status, commission, level);
                        CommissionDetailEntity commissionDetailEntity = new CommissionDetailEntity(CommissionDetailEntity.Type_item, commissionDetailBean);
                        list_data.add(commissionDetailEntity);
                        adapter.notifyDataSetChanged();
                    }
                    // The footer row marks the last page; with pagecount 3 it is added only when
                    // page 3 is parsed.
                    if (currentPage == pageCount) {
                        CommissionDetailEntity commissionDetailEntity_footer = new CommissionDetailEntity(CommissionDetailEntity.Type_footer, null);
                        list_data.add(commissionDetailEntity_footer);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                //显示错误信息
                ToastUtil.showToast_S(context, message);
                if (currentPage == 1) emptyState(); else currentPage--;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // The same message as that request's onFailure: 0 for page 1, 2 for a later page.
            handler.sendEmptyMessage(currentPage == 1 ? 0 : 2);
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing would leak its window, and a later reply would dismiss it detached.
        waiting_dialog.dismiss();
        super.onDestroy();
    }
}
