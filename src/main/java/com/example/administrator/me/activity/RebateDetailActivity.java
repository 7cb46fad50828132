/*
 * Shows a paged list of rebate details for one id, posting the access token and id from the
 * launching intent to a fixed endpoint. initView wires the views, shows a loading dialog and the
 * waiting layout, registers swipe-to-refresh and an endless-scroll listener, then requests page 1.
 * Each request runs on a new thread and enqueues an OkHttp call, whose callbacks post the outcome
 * to the handler as message codes: 0 and 1 for page-1 failure and success, 2 and 3 for load-more
 * failure and success. parseData turns each JSON order into several adapter rows and picks the
 * empty, network-error or normal layout. currentPage and pageCount are shared by refresh,
 * load-more and parsing.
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.example.administrator.me.adapter.RebateDetailAdapter;
import com.example.administrator.me.listener.EndlessRecyclerOnScrollListener;
import com.example.administrator.me.usercenter_entity.RebateDetailEntity;
import com.example.administrator.me.usercenter_entity.RebateDetail_commissionBean;
import com.example.administrator.me.usercenter_entity.RebateDetail_goodsBean;
import com.example.administrator.me.usercenter_entity.RebateDetail_ordersnBean;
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
 * Handles its own clicks: the back arrow and the two retry texts shown on the empty and
 * network-error layouts.
 */
public class RebateDetailActivity extends Activity implements View.OnClickListener{

    private ImageView img_back;
    private TextView tv_title;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private LinearLayout ll_waiting;
    private LinearLayout ll_network;
    private LinearLayout ll_empty;
    private TextView tv_network;
    private TextView tv_empty;


    /**
     * The activity itself, used as the context for the layout manager, adapter, dialog and toasts.
     */
    private Context context=this;
    private OkHttpClient client=new OkHttpClient();
    /**
     * Given to RebateDetailAdapter in initView. The handler clears it on a page-1 result,
     * parseData appends rows, and each change is followed by notifyDataSetChanged.
     */
    private List<RebateDetailEntity> list_data=new ArrayList<>();
    private RebateDetailAdapter adapter;
    private MyLinearLayoutManager layoutManager;
    private ZLoadingDialog waiting_dialog;

    /**
     * Both values come from intent extras and are sent unchanged with every request.
     */
    private String token="";
    private String id="";
    /**
     * Shared by refresh and load-more. doRefresh resets it to 1, load-more increments it before
     * requesting and the handler lowers it again when that page fails, so it names the last page
     * asked for that has not failed.
     */
    private int currentPage=1;
    /**
     * Sent as "pagesize" on every request and never changed.
     */
    private int pageSize=10;
    /**
     * Replaced from data.pagecount on each successful parse. Starting at 1, it keeps load-more
     * from firing until a first page has said there are more pages.
     */
    private int pageCount=1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_rebate_detail);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);

        token=getIntent().getStringExtra("access_token");
        id=getIntent().getStringExtra("id");

        initView();
    }

    private void initView() {
        img_back= findViewById(R.id.img_back);
        tv_title= findViewById(R.id.tv_head);
        recyclerView= findViewById(R.id.rv_RebateDetail);
        refreshLayout= findViewById(R.id.refresh_RebateDetail);

        ll_waiting= findViewById(R.id.ll_waiting);
        ll_network= findViewById(R.id.ll_network);
        ll_empty= findViewById(R.id.ll_empty);
        tv_network= findViewById(R.id.tv_network);
        tv_empty= findViewById(R.id.tv_empty);

        tv_title.setText("详情");
        layoutManager=new MyLinearLayoutManager(context,MyLinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new RebateDetailAdapter(list_data,context);
        recyclerView.setAdapter(adapter);

        waiting_dialog=new ZLoadingDialog(context);
        waiting_dialog.setLoadingBuilder(Z_TYPE.LEAF_ROTATE)
                .setLoadingColor(Color.RED)
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16)
                .setHintTextColor(Color.GRAY)
                .setDurationTime(0.5)
                .setDialogBackgroundColor(Color.parseColor("#CC111111"));
        // The dialog stays up until the handler gets the first outcome; every message code except
        // 0 and 1's later refreshes still calls dismiss, which is harmless once it is closed.
        waiting_dialog.show();

        // Hides the list until a first result decides between the empty, error and normal layouts.
        waitinState();

        img_back.setOnClickListener(this);
        tv_empty.setOnClickListener(this);
        tv_network.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                doRefresh();
            }
        });

        // Registers the scroll listener once. It only asks for more pages after pageCount has been
        // set by a parse.
        doLoadMore();
        // currentPage is 1 here, so the reply arrives as message code 1 and replaces the list.
        getListData(token,id,currentPage,pageSize);
    }

    /**
     * Resetting to 1 before the request makes any later load-more reply with a higher page get
     * dropped in handler case 3.
     */
    private void doRefresh(){
        currentPage=1;
        getListData(token,id,currentPage,pageSize);
    }

    private void doLoadMore(){
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // For example, with pageCount 3 and currentPage 1, a scroll to the end asks for
                // page 2. At currentPage 3 nothing more is requested.
                if (pageCount>currentPage){
                    currentPage++;
                    getListData_LoadMore(token,id,currentPage,pageSize);
                }
            }
        });
    }

    /**
     * The parameters shadow the fields, so the page number is the value at call time. A reply goes
     * to the handler as code 1 with the body text, and a transport failure as code 0.
     */
    private void getListData(final String access_token, final String id, final int currentPage, final int pageSize) {
        // The thread only builds and enqueues the call. OkHttp runs the callbacks on its own
        // threads, which is why every UI change goes through the handler.
        new Thread(){
            @Override
            public void run() {
                super.run();
                FormBody body=new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("id",id)
                        .add("page",currentPage+"")
                        .add("pagesize",pageSize+"")
                        .build();
                Request request=new Request.Builder()
                        .post(body)
                        .url(stringUtil.getRebateDetail())
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP status is read as text here; parseData decides success from the
                        // JSON "code" field.
                        String result=response.body().string();
                        Message message=handler.obtainMessage();
                        message.what=1;
                        message.obj=result;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Same request as getListData, but both outcomes carry the requested page in arg1 so the
     * handler can match it against currentPage.
     */
    private void getListData_LoadMore(final String access_token, final String id, final int currentPage, final int pageSize) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                FormBody body=new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("id",id)
                        .add("page",currentPage+"")
                        .add("pagesize",pageSize+"")
                        .build();
                Request request=new Request.Builder()
                        .post(body)
                        .url(stringUtil.getRebateDetail())
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // obtainMessage(what, arg1, arg2) puts the requested page in arg1 for case
                        // 2.
                        handler.sendMessage(handler.obtainMessage(2,currentPage,0));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result=response.body().string();
                        Message message=handler.obtainMessage();
                        message.what=3;
                        message.arg1=currentPage;
                        message.obj=result;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_network:
                // Both retry texts animate and then reload from page 1, which replaces the whole
                // list.
                AniUtil.forView(tv_network,100,2);
                doRefresh();
                break;
            case R.id.tv_empty:
                AniUtil.forView(tv_empty,100,2);
                doRefresh();
                break;
            default:
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // A page-1 failure closes the spinners and shows the network-error layout in
                    // place of the list.
                    waiting_dialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    netDonotWork();
                    break;
                case 1:
                    waiting_dialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    // Clearing before parsing makes a refresh replace the rows rather than append
                    // to them.
                    list_data.clear();
                    adapter.notifyDataSetChanged();
                    String result1= (String) msg.obj;
                    parseData(result1);
                    break;
                case 2:
                    waiting_dialog.dismiss();
                    // A load-more failure shows a toast. The visible layout and rows are
                    // kept, and the page (arg1 is the one asked for) is lowered again so the next
                    // scroll-end asks for it once more.
                    ToastUtil.showToast_S(context,"检测网络连接");
                    // For example, page 2 fails while currentPage is still 2, so it goes back to 1
                    // and the next scroll-end asks for page 2 again. If a refresh has already set
                    // it to 1, arg1 2 no longer matches and nothing changes.
                    if (msg.arg1==currentPage) currentPage--;
                    break;
                case 3:
                    // A page asked before a refresh reset the list is dropped.
                    if (msg.arg1>currentPage) break;
                    // For example, a page-2 reply that arrives after a refresh set currentPage to
                    // 1 has arg1 2 > 1 and is skipped, so its rows never mix into the fresh list.
                    waiting_dialog.dismiss();
                    String result2= (String) msg.obj;
                    parseData(result2);
                    break;
            }
        }
    };

    /**
     * Instance initializers run at construction, so this is set before initView starts any request
     * thread that reads it.
     */
    private StringUtil stringUtil=new StringUtil();

    /**
     * Each of the four state methods makes exactly one of the list, empty, network and waiting
     * containers visible.
     */
    private void netDonotWork() {
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
    }

    private void waitinState() {
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
    }

    /**
     * Shown only when page 1 comes back with an empty list.
     */
    private void emptyState() {
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    /**
     * The list container becomes visible for any successful page that is not an empty page 1.
     */
    private void normalState() {
        refreshLayout.setVisibility(View.VISIBLE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    /**
     * Builds rows per order in this order: header (type 3, no bean), commission (0), one goods row
     * (1) per item, then the order-number row (2). For example, an order with 2 goods adds 5 rows.
     * A non-zero code shows the server message; it and a JSONException show the network layout
     * for page 1 and lower the page again for a later page. On a JSONException, rows added before
     * the failure stay in list_data.
     */
    private void parseData(String result1) {
        try {
            JSONObject jsonObject=new JSONObject(result1);
            int code=jsonObject.getInt("code");
            String msg=jsonObject.getString("message");
            if (code==0){
                JSONObject object=jsonObject.getJSONObject("data");
                // Updated before the list is read, so the footer check below and the next
                // load-more both use the server's latest count.
                pageCount=object.getInt("pagecount");
                JSONArray list=object.getJSONArray("list");
                // An empty later page keeps the normal layout and adds no order rows.
                if (currentPage==1&&list.length()==0){
                    emptyState();
                }else {
                    normalState();

                    for (int i = 0; i <list.length(); i++) {
                        JSONObject data_object= (JSONObject) list.get(i);
                        String id=data_object.getString("id");
                        int ordercommission=data_object.getInt("ordercommission");
                        int orderpay=data_object.getInt("orderpay");

                        // The header row has no bean; the adapter distinguishes it by its type
                        // alone.
                        RebateDetailEntity order_head=new RebateDetailEntity(null,RebateDetailEntity.Type_item_10dp);
                        list_data.add(order_head);
                        adapter.notifyDataSetChanged();

                        // The commission row carries the order id with the order's commission and
                        // payment amounts.
                        RebateDetail_commissionBean commissionBean=new RebateDetail_commissionBean(id,ordercommission,orderpay);
                        RebateDetailEntity RebateDetailEntity_1=new RebateDetailEntity(commissionBean,RebateDetailEntity.Type_item_ordercommission);
                        list_data.add(RebateDetailEntity_1);
                        adapter.notifyDataSetChanged();

                        JSONArray goods=data_object.getJSONArray("goods");
                        for (int j = 0; j <goods.length(); j++) {
                            JSONObject good_object= (JSONObject) goods.get(j);
                            String id_2=good_object.getString("id");
                            String goodsid=good_object.getString("goodsid");
                            String thumb=good_object.getString("thumb");
                            String title=good_object.getString("title");
                            int commission=good_object.getInt("commission");
                            String level=good_object.getString("level");

                            // Each goods row is keyed by the order id read above.
                            RebateDetail_goodsBean goodsBean=new RebateDetail_goodsBean(id,goodsid,thumb,title,commission,level);
                            RebateDetailEntity goodsEntity=new RebateDetailEntity(goodsBean,RebateDetailEntity.Type_item_goods);
                            list_data.add(goodsEntity);
                            adapter.notifyDataSetChanged();
                        }

                        // The order-number row closes the order's group of rows, after all its
                        // goods.
                        String ordersn=data_object.getString("ordersn");
                        int goodsprice=data_object.getInt("goodsprice");
                        RebateDetail_ordersnBean RebateDetail_ordersnBean=new RebateDetail_ordersnBean(id,ordersn,goodsprice);
                        RebateDetailEntity RebateDetailEntity_2=new RebateDetailEntity(RebateDetail_ordersnBean,RebateDetailEntity.Type_item_ordersn);
                        list_data.add(RebateDetailEntity_2);
                        adapter.notifyDataSetChanged();
                    }
                    // Adds the footer once the last page has been parsed. For example, with
                    // pageCount 1 and rows on page 1, it is added right away. With pageCount 3, it
                    // appears only after page 3 parses.
                    if (currentPage==pageCount){
                        RebateDetailEntity RebateDetailEntity_2=new RebateDetailEntity(null,RebateDetailEntity.Type_footer);
                        list_data.add(RebateDetailEntity_2);
                        adapter.notifyDataSetChanged();
                    }
                }
            }else {
                ToastUtil.showToast_S(context,msg);
                // A server-side error on page 1 shows the network-error layout. On a later page it
                // only lowers currentPage so that page can be asked for again.
                if (currentPage>1) currentPage--; else netDonotWork();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON is handled the same way as a non-zero code, but without a toast.
            if (currentPage>1) currentPage--; else netDonotWork();
        }
    }
}
