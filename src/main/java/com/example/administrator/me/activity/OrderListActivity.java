/*
 * Shows the signed-in user's orders as a paged list filtered by status, and runs the per-order
 * actions: view details, pay, cancel with a reason, confirm receipt, view logistics, delete and
 * permanently delete. onCreate takes the token and status from the intent or from stored
 * preferences, and initView wires the views and requests page 1. Each request is built on a new
 * thread and run asynchronously by OkHttp; its callback posts a message to handler, keyed by a
 * what code. Handler runs on the main thread, parses the JSON into rows of list_data and switches
 * between the list, waiting, empty and network views. The fields currentPage, pageCount, status
 * and list_data are shared by the tab clicks, scroll loading and handler, so a tab click first
 * sets status and then calls doRefresh.
 */
package com.example.administrator.me.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.me.MainActivity;
import com.example.administrator.me.R;
import com.example.administrator.me.adapter.CancalOrderPopupWindowAdapter;
import com.example.administrator.me.adapter.OrderListAdapter;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.listener.EndlessRecyclerOnScrollListener;
import com.example.administrator.me.usercenter_entity.BackBean;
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
import com.google.gson.Gson;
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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  订单列表页面
 */
public class OrderListActivity extends Activity implements View.OnClickListener {

    /**
     * The activity itself, stored once and used for dialogs, toasts, intents and adapters.
     */
    private Context context;

    private ImageView img_back;
    private TextView tv_title,tv_dustbin;

    /**
     * Modal loading spinner shown before UI-started requests; every handler case dismisses it
     * except a load-more reply that is dropped.
     */
    private ZLoadingDialog waiting_dialog;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Four containers switched by the state methods so that exactly one of them, with
     * refreshLayout, is visible at a time.
     */
    private LinearLayout ll_waiting,ll_network,ll_empty;
    private TextView tv_network,tv_empty;

    private OkHttpClient client;
    private Gson gson;

    /**
     * Flat row list backing adapter. Each order becomes a header row (type 0), one row per goods
     * item (type 1), a summary row (type 2) and at most one action row, and a type 10 row follows
     * the last page. Click handling indexes it by adapter position, so it must stay in step with
     * what the adapter shows.
     */
    private List<OrderListEntity> list_data;
    private OrderListAdapter adapter;

    private CancalOrderPopupWindowAdapter adapter_popup;
    /**
     * Cancel reasons shown in the popup; position 0 means the user keeps the order, and the others
     * are sent as the cancel remark.
     */
    private List<String> list_popup;
    private PopupWindow popupWindow;

    private String token;

    /**
     * Tab labels and underline bars for the statuses 11, 0, 1, 2 and 3; the recycle bin (status 5)
     * uses tv_dustbin instead.
     */
    private TextView tv_type11,tv_type0,tv_type1,tv_type2,tv_type3;
    private LinearLayout ll_type11,ll_type0,ll_type1,ll_type2,ll_type3;
    /**
     * Hex colour strings, parsed by Color.parseColor at each use.
     */
    private String checkedColor,uncheckedColor;

    /**
     * 1-based number of the page most recently requested. It is reset to 1 by doRefresh, raised
     * by one for each load-more and lowered again when that load-more fails.
     */
    private int currentPage;
    /**
     * Rows asked for per request, sent as "pagesize"; fixed at 10.
     */
    private int pageSize;
    /**
     * Page total from the latest successful reply's data.pagecount. It starts at 1, so no
     * load-more fires before the first reply arrives.
     */
    private int pageCount;

    /**
     * Status filter sent with every list request and marked by setChecked: 0 to 3 for the tabs, 5
     * for the recycle bin, and 11 as the default and whenever the token came from preferences.
     */
    private int status;

    private MyLinearLayoutManager layoutManager;

    private String cancleOrderId;   //取消订单时要传递的订单id

    /**
     * Set by doCheckLogist before its request, so that parseLogistType can pass it on; a second
     * tap before the reply overwrites it.
     */
    private String showLogistId;    //查看物流时传递的订单id

    private StringUtil stringUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order_list);
        StatusBarCompat.setStatusBarColor(this,Color.WHITE);
        context = this;
        client = new OkHttpClient();
        gson = new Gson();
        list_data = new ArrayList<>();
        list_popup = new ArrayList<>();

        // Defaults set before the intent is read; the token and status are replaced right after.
        token = "";
        checkedColor = "#fd5454";
        uncheckedColor = "#aaaaaa";
        currentPage = 1;
        pageSize = 10;
        pageCount = 1;
        status = 11;
        cancleOrderId = "";
        showLogistId = "";
        stringUtil = new StringUtil();

        token =this.getIntent().getStringExtra("access_token");
        // getIntExtra falls back to 11 when no status extra was passed.
        status =this.getIntent().getIntExtra("status",11);

        // Without a token in the intent, the stored token is used and status is forced to 11,
        // whatever status extra was passed.
        if (TextUtils.isEmpty(token)){

            token = (String) SpUtils.get(OrderListActivity.this,"access_token","");
            status = 11;

        }

        initView();

    }

    /**
     * The order of steps matters: the views must be bound before initStatu and setChecked colour
     * them, and the adapter must be set before getListData's reply reaches handler.
     */
    private void initView() {

        // Paired with the unregister in onDestroy; this lets onEventMian receive each
        // RefreshEvent.
        EventBus.getDefault().register(OrderListActivity.this);

        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        tv_dustbin = findViewById(R.id.tv_edit);

        tv_title.setText("订单列表");
        tv_dustbin.setText("回收站");

        recyclerView = findViewById(R.id.rv_OrderDetail);
        refreshLayout = findViewById(R.id.refresh_OrderDetail);
        ll_waiting = findViewById(R.id.ll_waiting);
        ll_network = findViewById(R.id.ll_network);
        ll_empty = findViewById(R.id.ll_empty);
        tv_network = findViewById(R.id.tv_network);
        tv_empty = findViewById(R.id.tv_empty);

        initDialog();
        // Dismissed when the first reply or failure reaches handler case 1 or 0.
        waiting_dialog.show();

        initStatu();    //初始化订单状态
        setChecked(status); //设置订单状态选中

        // Hides the list until the first reply chooses the normal, empty or network view.
        waitinState();

        img_back.setOnClickListener(this);
        tv_empty.setOnClickListener(this);
        tv_network.setOnClickListener(this);
        tv_dustbin.setOnClickListener(this);

        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new OrderListAdapter(list_data,context);
        recyclerView.setAdapter(adapter);

        // The same listener also serves the cancel-reason popup's adapter; the clicked view's id
        // tells the two apart.
        adapter.setOnItemChildClickListener(childClickListener);

        // A pull reloads page 1; handler case 0 or 1 turns the spinner off again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                doRefresh();
            }
        });

        // Attaches the scroll listener once; calling it again would add a second listener and
        // double each load-more.
        doLoadMore();

        getListData(token,status,currentPage,pageSize);

        // Reasons are added once per activity; a second call would list each reason twice.
        initPopupData();

    }

    /**
     * 初始化 dialog
     */
    private void initDialog() {

        // Builds the dialog without showing it; onEventMian calls it again only if the field is
        // still null.
        waiting_dialog = new ZLoadingDialog(context);
        waiting_dialog.setLoadingBuilder(Z_TYPE.LEAF_ROTATE)//设置类型
                .setLoadingColor(Color.RED)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                .setDurationTime(0.5) // 设置动画时间百分比 - 0.5倍
                .setDialogBackgroundColor(Color.parseColor("#CC111111")); // 设置背景色

    }

    private void initPopupData() {

        list_popup.add("不取消了");
        list_popup.add("不想买了");
        list_popup.add("信息填写错误，重新拍");
        list_popup.add("同城见面交易");
        list_popup.add("其他原因");

    }

    /**
     * Only the text views get click listeners; the bars under them are only coloured.
     */
    private void initStatu() {

        tv_type11 = findViewById(R.id.tv_OrderStatus_type11);
        ll_type11 = findViewById(R.id.ll_OrderStatus_type11);
        tv_type0 = findViewById(R.id.tv_OrderStatus_type0);
        ll_type0 = findViewById(R.id.ll_OrderStatus_type0);
        tv_type1 = findViewById(R.id.tv_OrderStatus_type1);
        ll_type1 = findViewById(R.id.ll_OrderStatus_type1);
        tv_type2 = findViewById(R.id.tv_OrderStatus_type2);
        ll_type2 = findViewById(R.id.ll_OrderStatus_type2);
        tv_type3 = findViewById(R.id.tv_OrderStatus_type3);
        ll_type3 = findViewById(R.id.ll_OrderStatus_type3);

        tv_type11.setOnClickListener(this);
        tv_type0.setOnClickListener(this);
        tv_type1.setOnClickListener(this);
        tv_type2.setOnClickListener(this);
        tv_type3.setOnClickListener(this);

    }

    /**
     * Resets the recycle-bin text as well, so at most one place shows checkedColor after
     * setChecked.
     */
    private void cleanAllStatu() {

        tv_dustbin.setTextColor(Color.parseColor(uncheckedColor));

        tv_type11.setTextColor(Color.parseColor(uncheckedColor));
        ll_type11.setBackgroundColor(Color.parseColor(uncheckedColor));
        tv_type0.setTextColor(Color.parseColor(uncheckedColor));
        ll_type0.setBackgroundColor(Color.parseColor(uncheckedColor));
        tv_type1.setTextColor(Color.parseColor(uncheckedColor));
        ll_type1.setBackgroundColor(Color.parseColor(uncheckedColor));
        tv_type2.setTextColor(Color.parseColor(uncheckedColor));
        ll_type2.setBackgroundColor(Color.parseColor(uncheckedColor));
        tv_type3.setTextColor(Color.parseColor(uncheckedColor));
        ll_type3.setBackgroundColor(Color.parseColor(uncheckedColor));

    }

    /**
     * For example, status 5 colours only tv_dustbin and no bar, and a value outside the six cases
     * leaves everything unchecked.
     */
    private void setChecked(int index) {

        cleanAllStatu();
        switch (index){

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

            case 2:

                tv_type2.setTextColor(Color.parseColor(checkedColor));
                ll_type2.setBackgroundColor(Color.parseColor(checkedColor));

                break;

            case 3:

                tv_type3.setTextColor(Color.parseColor(checkedColor));
                ll_type3.setBackgroundColor(Color.parseColor(checkedColor));

                break;

            case 5:     //回收站

                tv_dustbin.setTextColor(Color.parseColor(checkedColor));

                break;

        }

    }

    /**
     * Builds a form POST for one page; the thread only builds and enqueues it, and OkHttp runs the
     * call and callbacks on its own threads. The arguments are copies, so a later change to the
     * fields does not change a request already made. A reply becomes message 1, which clears the
     * list before parsing; a failure becomes message 0.
     */
    private void getListData(final String access_token, final int status, final int currentPage, final int pageSize){

        new Thread(){

            @Override
            public void run() {
                super.run();

                // merchid is always sent as "0"; page is 1-based.
                RequestBody requestBody = new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("status",""+status)
                        .add("page",""+ currentPage)
                        .add("pagesize",""+pageSize)
                        .add("merchid","0")
                        .build();

                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(stringUtil.getGetOrderList())
                        .build();

                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        // Case 0 swaps the whole screen to the network view, even when rows were
                        // already shown.
                        handler.sendEmptyMessage(0);

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // onResponse is called for every HTTP reply, so an error status body also
                        // goes to parseListData, whose JSON parsing decides the outcome.
                        String jsonData = response.body().string();

                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = jsonData;
                        handler.sendMessage(message);

                    }
                });

            }

        }.start();

    }

    /**
     * Same request as getListData, but the reply is message 6, which appends without clearing. A
     * failure is message 2, which shows a toast, so rows already loaded stay visible, and lowers
     * the page again. Both carry the page and status asked for in arg1 and arg2.
     */
    private void getListData_LoadMore(final String access_token, final int status, final int currentPage, final int pageSize){

        new Thread(){

            @Override
            public void run() {
                super.run();

                RequestBody requestBody = new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("status",""+status)
                        .add("page",""+ currentPage)
                        .add("pagesize",""+pageSize)
                        .add("merchid","0")
                        .build();

                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(stringUtil.getGetOrderList())
                        .build();

                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        // Example: the load of page 3 fails while currentPage is still 3 and
                        // status is 0, so case 2 sets currentPage back to 2, and the next scroll
                        // asks for page 3 again.
                        handler.sendMessage(handler.obtainMessage(2, currentPage, status));

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        String jsonData = response.body().string();

                        Message message = handler.obtainMessage();
                        message.what = 6;
                        message.arg1 = currentPage;
                        message.arg2 = status;
                        message.obj = jsonData;
                        handler.sendMessage(message);

                    }
                });

            }

        }.start();

    }

    /**
     * Asks the logistics endpoint about one order; the reply goes to case 7 and parseLogistType,
     * and a failure shares case 2, which only shows a toast.
     */
    private void doCheckLogistType(final String access_token, final String id) {

        new Thread(){

            @Override
            public void run() {
                super.run();

                RequestBody requestBody = new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("id",id)
                        .build();

                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(stringUtil.getShowLogist())
                        .build();

                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        handler.sendEmptyMessage(2);

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        String jsonData = response.body().string();

                        Message message = handler.obtainMessage();
                        message.what = 7;
                        message.obj = jsonData;

                        handler.sendMessage(message);

                    }
                });

            }

        }.start();

    }

    /**
     * The rows are cleared only when the page-1 reply reaches case 1, so the old rows stay on
     * screen until then. Tabs, retries, RefreshEvent and each successful order action all come
     * through here.
     */
    private void doRefresh() {

        //刷新
        currentPage = 1;
        getListData(token,status,currentPage,pageSize);

    }

    /**
     * Reloads page 1 of the current status each time a RefreshEvent is posted, building the dialog
     * first if it is still null.
     */
    @Subscribe
    public void onEventMian(RefreshEvent event){

        if (waiting_dialog == null){
            initDialog();
        }
        waiting_dialog.show();
        doRefresh();

    }

    /**
     * onLoadMore is called by the scroll listener; the guard stops at the last page. Example: with
     * pageCount 3, page 2 is asked for when currentPage is 1, page 3 when it is 2, and nothing
     * when it is 3.
     */
    private void doLoadMore(){

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {

                //加载更多
                if (pageCount>currentPage){
                    // Raised before the request, so handler can compare the reply's page with it
                    // and case 2 can undo the rise on failure.
                    currentPage = currentPage+1;
                    getListData_LoadMore(token,status,currentPage,pageSize);
                }

            }
        });

    }

    /**
     * The four state methods each show one container and hide the other three.
     */
    private void netDonotWork(){

        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);

    }

    private void waitinState(){

        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);

    }

    private void emptyState(){

        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);

    }

    private void normalState(){

        refreshLayout.setVisibility(View.VISIBLE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);

    }

    /**
     * whichType picks the action run on "确定": 0 confirms receipt, 1 cancels with remark as the
     * reason, 2 deletes and 3 deletes permanently. remark is used only by type 1. The replies come
     * back as handler cases 3, 4 and 5.
     */
    private void showMyDialog(final int whichType, String contentText, final String access_token, final String id, final String remark) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage(contentText);

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (whichType){

                    case 0: //确定收货

                        waiting_dialog.show();
                        doSureCollect(access_token,id);

                        break;

                    case 1: //取消订单

                        waiting_dialog.show();
                        doCancleOrder(access_token,id,remark);

                        break;

                    case 2: //删除订单

                        waiting_dialog.show();
                        doDelOrder(access_token,id);

                        break;

                    case 3: //彻底删除订单

                        waiting_dialog.show();
                        doDeepDelOrder(access_token,id);

                        break;

                    default:

                        break;

                }

            }
        });
        builder.create().show();

    }

    /**
     * Shows the cancel-reason list as a focusable popup whose top-left corner sits at the anchor
     * view's screen position, because Gravity.NO_GRAVITY uses the x and y as given.
     */
    private void showPopupWindow(View view, List<String> items, final String access_token, final String id) {

        View contentView = LayoutInflater.from(context).inflate(R.layout.cancle_order_popupwindow, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);

        contentView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));

        int xPos[] = new int[2];  //获取view的坐标
        view.getLocationOnScreen(xPos);

        // Together with setOutsideTouchable, the background drawable lets a touch outside the
        // popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);  //设置可以点击外部,pop消失

        RecyclerView rv = contentView.findViewById(R.id.rv_CancleOrderPopupWindow);
        rv.setLayoutManager(new MyLinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        adapter_popup = new CancalOrderPopupWindowAdapter(R.layout.cancle_order_popup,items);
        rv.setAdapter(adapter_popup);
        // A reason tap comes back to childClickListener under item_cancleOrder_popup, with
        // position indexing list_popup rather than list_data.
        adapter_popup.setOnItemChildClickListener(childClickListener);

        popupWindow.showAtLocation(view,Gravity.NO_GRAVITY,xPos[0],xPos[1]);

    }

    /**
     * Confirms receipt of one order; a parsed reply becomes message 3, and a failure or an
     * unparseable reply becomes message 2.
     */
    private void doSureCollect(String access_token,final String id) {

        new Thread() {

            @Override
            public void run() {
                super.run();

                RequestBody requestBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("id", id)
                        .build();

                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(stringUtil.getSureCollect())
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        handler.sendEmptyMessage(2);

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        String jsonData = response.body().string();
                        // The reply is parsed into BackBean on the OkHttp thread, so handler only
                        // has to cast msg.obj. An error page or an empty body is answered as a
                        // failed request.
                        BackBean backBean = parseBackBean(jsonData);
                        if (backBean == null) {
                            handler.sendEmptyMessage(2);
                            return;
                        }

                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = backBean;
                        handler.sendMessage(msg);

                    }
                });

            }

        }.start();

    }

    /**
     * remark is the reason text picked in the popup; a parsed reply becomes message 4.
     */
    private void doCancleOrder(String access_token,final String id, final String remark) {

        new Thread(){

            @Override
            public void run() {
                super.run();

                RequestBody requestBody = new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("id",id)
                        .add("remark",remark)
                        .build();

                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(stringUtil.getCancleOrder())
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        handler.sendEmptyMessage(2);

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        String jsonData = response.body().string();
                        BackBean backBean = parseBackBean(jsonData);
                        if (backBean == null) {
                            handler.sendEmptyMessage(2);
                            return;
                        }

                        Message msg = handler.obtainMessage();
                        msg.what = 4;
                        msg.obj = backBean;
                        handler.sendMessage(msg);

                    }
                });

            }

        }.start();

    }

    /**
     * Opens the payment screen directly, without a request; nothing here refreshes the list on
     * return.
     */
    private void doPayOrder(String access_token,String id) {

        Intent intent = new Intent(context, PayOrderActivity.class);
        intent.putExtra("access_token",access_token);
        intent.putExtra("orderid",id);
        startActivity(intent);

    }

    /**
     * Same endpoint as doDeepDelOrder; only userdeleted differs, 1 here against 2 there, and both
     * replies become message 5.
     */
    private void doDelOrder(String access_token, final String id) {

        new Thread(){

            @Override
            public void run() {
                super.run();

                RequestBody requestBody = new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("id",id)
                        .add("userdeleted","1")
                        .build();

                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(stringUtil.getDelOrder())
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        handler.sendEmptyMessage(2);

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        String jsonData = response.body().string();
                        BackBean backBean = parseBackBean(jsonData);
                        if (backBean == null) {
                            handler.sendEmptyMessage(2);
                            return;
                        }

                        Message msg = handler.obtainMessage();
                        msg.what = 5;
                        msg.obj = backBean;
                        handler.sendMessage(msg);

                    }
                });

            }

        }.start();

    }

    /**
     * The id is stored first because the reply in case 7 carries no order id.
     */
    private void doCheckLogist(String access_token,String id) {

        showLogistId = id;
        doCheckLogistType(access_token,id);

    }

    /**
     * Permanent delete, reached from the recycle bin's delete button through dialog type 3.
     */
    private void doDeepDelOrder(String access_token, final String id) {

        new Thread(){

            @Override
            public void run() {
                super.run();

                RequestBody requestBody = new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("id",id)
                        .add("userdeleted","2")
                        .build();

                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(stringUtil.getDelOrder())
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        handler.sendEmptyMessage(2);

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        String jsonData = response.body().string();
                        BackBean backBean = parseBackBean(jsonData);
                        if (backBean == null) {
                            handler.sendEmptyMessage(2);
                            return;
                        }

                        Message msg = handler.obtainMessage();
                        msg.what = 5;
                        msg.obj = backBean;
                        handler.sendMessage(msg);

                    }
                });

            }

        }.start();

    }

    /** The action reply as a BackBean, or null for an error page or an empty body. */
    private BackBean parseBackBean(String jsonData) {
        try {
            return gson.fromJson(jsonData, BackBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Created during field initialisation on the main thread, so each message is handled there.
     * The what codes are 0 for a failed list load, 1 for a page-1 reply, 2 for a failed action or
     * load-more, 3 to 5 for action replies, 6 for a load-more reply and 7 for a logistics reply.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){

                case 0: //网络访问失败

                    waiting_dialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    netDonotWork();

                    break;

                case 1: //列表刷新，获取操作完成

                    waiting_dialog.dismiss();
                    refreshLayout.setRefreshing(false);

                    // The list is emptied before parsing, so a refresh replaces the rows; if
                    // parsing then fails, the list stays empty behind the network view.
                    list_data.clear();
                    adapter.notifyDataSetChanged();

                    parseListData((String) msg.obj);

                    break;

                case 2: //网络异常，检查网络连接

                    waiting_dialog.dismiss();
                    ToastUtil.showToast_S(context,"检查网络连接");
                    // Only a load-more failure carries its page (arg1) and status (arg2).
                    if (msg.arg1 == currentPage && msg.arg2 == status){
                        currentPage--;
                    }

                    break;

                case 3: //确定收货,成功后返回的数据

                    waiting_dialog.dismiss();
                    BackBean backBean_collect = (BackBean) msg.obj;

                    // Code 0 means success and reloads page 1 of the current status; the server
                    // message is shown either way.
                    if (backBean_collect.getCode() == 0){

                        doRefresh();    //刷新列表
                        ToastUtil.showToast_S(context,backBean_collect.getMessage());

                    }else {

                        ToastUtil.showToast_S(context,backBean_collect.getMessage());

                    }

                    break;

                case 4: //取消订单,成功后返回的数据

                    waiting_dialog.dismiss();
                    BackBean backBean_canlce = (BackBean) msg.obj;

                    if (backBean_canlce.getCode() == 0){

                        doRefresh();    //刷新列表
                        ToastUtil.showToast_S(context,backBean_canlce.getMessage());

                    }else {

                        ToastUtil.showToast_S(context,backBean_canlce.getMessage());

                    }

                    break;

                case 5: //删除、彻底删除订单,成功后返回的数据

                    waiting_dialog.dismiss();
                    BackBean backBean_del = (BackBean) msg.obj;

                    if (backBean_del.getCode() == 0){

                        doRefresh();    //刷新列表
                        ToastUtil.showToast_S(context,backBean_del.getMessage());

                    }else {

                        ToastUtil.showToast_S(context,backBean_del.getMessage());

                    }

                    break;

                // Example: the load of page 2 is sent, then a tab switch sets currentPage to 1 and
                // status to 3; the page-2 reply has arg1 2 > 1 and is dropped.
                case 6: //列表加载更多

                    // A page asked before a refresh or another tab reset the list is dropped.
                    if (msg.arg1 > currentPage || msg.arg2 != status){
                        break;
                    }
                    waiting_dialog.dismiss();
                    parseListData((String) msg.obj);

                    break;

                case 7: //查看物流

                    waiting_dialog.dismiss();
                    parseLogistType((String) msg.obj);

                    break;

            }

        }
    };

    /**
     * position indexes list_data for list rows and list_popup for popup rows. Each cast assumes
     * the row at that position holds the bean type that goes with the clicked view id. The detail
     * intent is prepared up front but started only by the three row cases.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            Intent intent_OrderDetail = new Intent(context, OrderDetailActivity.class);
            intent_OrderDetail.putExtra("access_token",token);

            switch (view.getId()){

                // Header, goods and summary rows all open the order detail; the three bean classes
                // name their id getters differently.
                case R.id.item_OrderList_Type0:

                    OrderList_Type0Bean bean_0 = (OrderList_Type0Bean) list_data.get(position).getData();
                    String orderId = bean_0.getOrderId();   //获取订单id

                    intent_OrderDetail.putExtra("id",orderId);
                    startActivity(intent_OrderDetail);

                    break;

                case R.id.item_OrderList_Type1:

                    OrderList_Type1Bean bean_1 = (OrderList_Type1Bean) list_data.get(position).getData();
                    String orderId_1 = bean_1.getOrderid();   //获取订单id

                    intent_OrderDetail.putExtra("id",orderId_1);
                    startActivity(intent_OrderDetail);

                    break;

                case R.id.item_OrderList_Type2:

                    OrderList_Type2Bean bean_2 = (OrderList_Type2Bean) list_data.get(position).getData();
                    String orderId_2 = bean_2.getOrderID();   //获取订单id

                    intent_OrderDetail.putExtra("id",orderId_2);
                    startActivity(intent_OrderDetail);

                    break;

                // Delete button on an action row of type 3 asks for an ordinary delete (dialog
                // type 2).
                case R.id.tv_OrderList_Type3_del:

                    OrderList_Type3Bean bean_3_del = (OrderList_Type3Bean) list_data.get(position).getData();
                    String id_1 = bean_3_del.getOrderID();

                    showMyDialog(2 ,"确定要删除该订单？",token,id_1,"");

                    break;

                case R.id.tv_OrderList_Type4_pay:

                    OrderList_Type3Bean bean_4 = (OrderList_Type3Bean) list_data.get(position).getData();
                    String id_2 = bean_4.getOrderID();

                    doPayOrder(token,id_2);

                    break;

                // The button is fetched from the adapter to anchor the popup, and the order id is
                // kept in cancleOrderId because the later reason tap carries only the reason's
                // position.
                case R.id.tv_OrderList_Type4_cancle:

                    TextView tv_cancle = (TextView) adapter.getViewByPosition(recyclerView,position,R.id.tv_OrderList_Type4_cancle);
                    OrderList_Type3Bean bean_4_cancle = (OrderList_Type3Bean) list_data.get(position).getData();
                    String id_3 = bean_4_cancle.getOrderID();

                    cancleOrderId = id_3;

                    showPopupWindow(tv_cancle,list_popup,token,cancleOrderId);

                    break;

                // Despite the name, this button confirms receipt (dialog type 0).
                case R.id.tv_OrderList_Type6_pay:

                    OrderList_Type3Bean bean_6 = (OrderList_Type3Bean) list_data.get(position).getData();
                    String id_6 = bean_6.getOrderID();

                    showMyDialog(0,"确认收货成功?",token,id_6,"");

                    break;

                // Despite the name, this button opens logistics.
                case R.id.tv_OrderList_Type6_cancle:

                    OrderList_Type3Bean bean_6_cancle = (OrderList_Type3Bean) list_data.get(position).getData();
                    String id_6_cancle = bean_6_cancle.getOrderID();

                    doCheckLogist(token,id_6_cancle);

                    break;

                case R.id.tv_OrderList_Type7_del:

                    OrderList_Type3Bean bean_7 = (OrderList_Type3Bean) list_data.get(position).getData();
                    String id_7 = bean_7.getOrderID();

                    showMyDialog(2,"确定要删除该订单？",token,id_7,"");

                    break;

                case R.id.tv_OrderList_Type7_wuliu:

                    OrderList_Type3Bean bean_7_wuliu = (OrderList_Type3Bean) list_data.get(position).getData();
                    String id_7_wuliu = bean_7_wuliu.getOrderID();

                    doCheckLogist(token,id_7_wuliu);

                    break;

                // In the recycle bin, delete is permanent (dialog type 3).
                case R.id.tv_OrderList_Type9_del:

                    OrderList_Type3Bean bean_9 = (OrderList_Type3Bean) list_data.get(position).getData();
                    String id_9 = bean_9.getOrderID();

                    showMyDialog(3,"确定要删除该订单？",token,id_9,"");

                    break;

                case R.id.item_cancleOrder_popup:

                    String value_popup = list_popup.get(position);

                    popupWindow.dismiss();

                    // Position 0 is "不取消了", so that choice only closes the popup.
                    if(position != 0){
                        showMyDialog(1,"确认要取消该订单吗？",token,cancleOrderId,value_popup);
                    }

                    break;

            }

        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            // Returns to MainActivity with index 3 and finishes this screen, rather than only
            // finishing.
            case R.id.img_back:

                Intent intent_main_back = new Intent(context, MainActivity.class);
                intent_main_back.putExtra("index",3);
                startActivity(intent_main_back);
                finish();

                break;

            case R.id.tv_empty:

                // A retry shows no waiting dialog; the empty or network view stays until the reply
                // picks the next state.
                AniUtil.forView(tv_empty,100,2);
                doRefresh();

                break;

            case R.id.tv_network:

                AniUtil.forView(tv_network,100,2);
                doRefresh();

                break;

            case R.id.tv_OrderStatus_type11:

                waiting_dialog.show();
                status = 11;
                setChecked(status);
                doRefresh();

                break;

            // tv_edit is the header text labelled 回收站 in initView; it selects status 5.
            case R.id.tv_edit:

                waiting_dialog.show();
                status = 5;
                setChecked(status);
                doRefresh();

                break;

            case R.id.tv_OrderStatus_type0:

                waiting_dialog.show();
                status = 0;
                setChecked(status);
                doRefresh();

                break;

            case R.id.tv_OrderStatus_type1:

                waiting_dialog.show();
                status = 1;
                setChecked(status);
                doRefresh();

                break;

            case R.id.tv_OrderStatus_type2:

                waiting_dialog.show();
                status = 2;
                setChecked(status);
                doRefresh();

                break;

            case R.id.tv_OrderStatus_type3:

                waiting_dialog.show();
                status = 3;
                setChecked(status);
                doRefresh();

                break;

            default:

                break;

        }

    }

    /**
     * On code 0, a data.bundlelist that is missing or JSON null opens OrderLogistActivity with an
     * empty sendtype, and any other value opens PackListActivity; both get the order id kept in
     * showLogistId. Any other code shows the server message. A JSON error is only logged.
     */
    private void parseLogistType(String jsonData) {

        try {

            JSONObject jsonObject = new JSONObject(jsonData);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");

            if (code == 0){

                JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                if (jsonObject1.isNull("bundlelist")){

                    Intent intent_logi = new Intent(context, OrderLogistActivity.class);
                    intent_logi.putExtra("access_token",token);
                    intent_logi.putExtra("orderid",showLogistId);
                    intent_logi.putExtra("sendtype","");
                    startActivity(intent_logi);

                }else {

                    Intent intent_packlist = new Intent(context, PackListActivity.class);
                    intent_packlist.putExtra("access_token",token);
                    intent_packlist.putExtra("orderid",showLogistId);
                    startActivity(intent_packlist);

                }

            }else {

                ToastUtil.showToast_S(context,message);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * For each order, it adds a header row, its goods rows through parseGoods, a summary row and
     * an action row. userdeleted "1" gives action type 9; otherwise status -1, 0, 2 and 3 give
     * types 3, 4, 6 and 7, and 1 and 4 give no action row. Example: a kept order with status "2"
     * becomes rows 0, 1…, 2, 6.
     */
    private void parseListData(String jsonData){

        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");

            if (code == 0){

                JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                // Overwritten by every successful reply, so the load-more guard follows the latest
                // total.
                pageCount = jsonObject_data.getInt("pagecount");
                JSONArray jsonArray = jsonObject_data.getJSONArray("list");

                // Only an empty first page shows the empty view; an empty later page keeps the
                // list and adds no order rows.
                if (currentPage == 1 && jsonArray.length() == 0){

                    emptyState();

                }else {

                    normalState();

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject_list = (JSONObject) jsonArray.get(i);

                        String id = jsonObject_list.getString("id");
                        String ordersn = jsonObject_list.getString("ordersn");
                        String price = jsonObject_list.getString("price");
                        int goods_num = jsonObject_list.getInt("goods_num");
                        String statuStr = jsonObject_list.getString("status");
                        String statusStr_statusStr = jsonObject_list.getString("statusstr");
                        String userdeleted = jsonObject_list.getString("userdeleted");

                        OrderList_Type0Bean bean_type0 = new OrderList_Type0Bean(id, ordersn, statuStr, statusStr_statusStr);
                        OrderListEntity entity_type0 = new OrderListEntity(0, bean_type0);
                        list_data.add(entity_type0);
                        adapter.notifyDataSetChanged();

                        JSONArray jsonArray_goods = jsonObject_list.getJSONArray("goods");
                        parseGoods(jsonArray_goods,id);

                        OrderList_Type2Bean bean_type2 = new OrderList_Type2Bean(id, price, goods_num);
                        OrderListEntity entity_type2 = new OrderListEntity(2, bean_type2);
                        list_data.add(entity_type2);
                        adapter.notifyDataSetChanged();

                        OrderList_Type3Bean bean_type3 = new OrderList_Type3Bean(id, statuStr);

                        if (userdeleted.equals("1")){ //已删除订单

                            OrderListEntity entity_type3 = new OrderListEntity(9, bean_type3);
                            list_data.add(entity_type3);
                            adapter.notifyDataSetChanged();

                        }else {

                            if (statuStr.equals("-1")) {

                                OrderListEntity entity_type3 = new OrderListEntity(3, bean_type3);
                                list_data.add(entity_type3);
                                adapter.notifyDataSetChanged();

                            } else if (statuStr.equals("0")) {

                                OrderListEntity entity_type3 = new OrderListEntity(4, bean_type3);
                                list_data.add(entity_type3);
                                adapter.notifyDataSetChanged();

                            } else if (statuStr.equals("1")) {

                            } else if (statuStr.equals("2")) {

                                OrderListEntity entity_type3 = new OrderListEntity(6, bean_type3);
                                list_data.add(entity_type3);
                                adapter.notifyDataSetChanged();

                            } else if (statuStr.equals("3")) {

                                OrderListEntity entity_type3 = new OrderListEntity(7, bean_type3);
                                list_data.add(entity_type3);
                                adapter.notifyDataSetChanged();

                            } else if (statuStr.equals("4")) {

                            }

                        }

                    }

                    // Example: with pagecount 2, the type 10 row with null data is added after
                    // page 2 is parsed, and doLoadMore then stops.
                    if (currentPage == pageCount){  //数据加载完毕

                        OrderListEntity entity_type10 = new OrderListEntity(10, null);
                        list_data.add(entity_type10);
                        adapter.notifyDataSetChanged();

                    }

                }

            }else if (code == 130){

                ToastUtil.showToast_S(context,message);
                SpUtils.clear(context);
                EventBus.getDefault().post(new LogoutEvent());
                finish();

            }else {

                ToastUtil.showToast_S(context,message);
                // Page 1 shows the network view, whose text retries; a later page is asked
                // again by the next load-more.
                if (currentPage > 1){
                    currentPage--;
                }else {
                    netDonotWork();
                }

            }

        } catch (JSONException e) {
            // Rows added before the failing field stay in list_data. As for a non-zero code,
            // page 1 shows the network view and a later page is asked again.
            e.printStackTrace();
            if (currentPage > 1){
                currentPage--;
            }else {
                netDonotWork();
            }
        }

    }

    /**
     * The goods array holds shop groups, and each group holds its own goods array; every goods
     * item becomes one type 1 row tagged with orderId. A JSON error stops the rest of this order's
     * goods but is caught here, so parseListData still adds the summary and action rows.
     */
    private void parseGoods(JSONArray jsonArray,String orderId){

        String shopname = "";

        try {

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                shopname = jsonObject.getString("shopname");

                JSONArray jsonArray_goods = jsonObject.getJSONArray("goods");

                for (int j = 0; j < jsonArray_goods.length(); j++) {

                    JSONObject jsonObject_goods = (JSONObject) jsonArray_goods.get(j);

                    String goodsid = jsonObject_goods.getString("goodsid");
                    String total = jsonObject_goods.getString("total");
                    String title = jsonObject_goods.getString("title");
                    String thumb = jsonObject_goods.getString("thumb");
                    String status = jsonObject_goods.getString("status");
                    String price = jsonObject_goods.getString("price");
                    String optiontitle = jsonObject_goods.getString("optiontitle");
                    String optionid = jsonObject_goods.getString("optionid");
                    String specs = jsonObject_goods.getString("specs");
                    String merchid = jsonObject_goods.getString("merchid");
                    String seckill = jsonObject_goods.getString("seckill");
                    String seckill_taskid = jsonObject_goods.getString("seckill_taskid");
                    String sendtype = jsonObject_goods.getString("sendtype");
                    String expresscom = jsonObject_goods.getString("expresscom");
                    String expresssn = jsonObject_goods.getString("expresssn");
                    String express = jsonObject_goods.getString("express");
                    String sendtime = jsonObject_goods.getString("sendtime");
                    String finishtime = jsonObject_goods.getString("finishtime");
                    String remarksend = jsonObject_goods.getString("remarksend");
                    // Read with getBoolean, so a value that is neither a boolean nor "true" or
                    // "false" throws and ends this order's goods rows.
                    boolean seckilltask = jsonObject_goods.getBoolean("seckilltask");

                    OrderList_Type1Bean bean_type1 = new OrderList_Type1Bean(
                            orderId,goodsid, total, title, thumb, status, price,optiontitle,optionid,
                            specs,merchid,seckill,seckill_taskid,sendtype,expresscom,
                            expresssn,express,sendtime,finishtime,remarksend,seckilltask
                    );
                    OrderListEntity entity_type1 = new OrderListEntity(1, bean_type1);
                    list_data.add(entity_type1);
                    adapter.notifyDataSetChanged();

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Paired with the register in initView, so no RefreshEvent reaches this activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
