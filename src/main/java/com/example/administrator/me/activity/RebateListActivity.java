/*
 * Shows a user's records under five status tabs, above a paged list with pull-to-refresh, loaded
 * by form POSTs to the address that StringUtil.getRebateList() returns. Each request runs an
 * OkHttp call and posts the raw body, or the failure, to a main-thread Handler. The message code
 * tells a first-page load (0 and 1) apart from a next-page load (2 and 3). Those handlers call
 * parseData, which fills list_data, the totals and pageCount, and picks which of four areas is
 * shown. The fields currentPage, status and pageCount are shared by the tab clicks, the scroll
 * listener and the handler, and stale next-page replies are found by comparing against them.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.me.R;
import com.example.administrator.me.adapter.RebateListAdapter;
import com.example.administrator.me.listener.EndlessRecyclerOnScrollListener;
import com.example.administrator.me.usercenter_entity.RebateListBean;
import com.example.administrator.me.usercenter_entity.RebateListEntity;
import com.example.administrator.me.utils.AniUtil;
import com.example.administrator.me.utils.MyLinearLayoutManager;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RebateListActivity extends Activity implements View.OnClickListener {
    private OkHttpClient client = new OkHttpClient();
    private Context context = this;
    private Gson gson = new Gson();
    /**
     * Backing list shared with RebateListAdapter. Rows are appended by parseData and cleared only
     * by a successful first-page reply, so each change is followed by a notify call on the
     * adapter.
     */
    private List<RebateListEntity> list_data = new ArrayList<>();
    /**
     * Replaced in onCreate by the "access_token" extra, then sent with every request and passed on
     * to the detail screen.
     */
    private String token = "";

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ZLoadingDialog waiting_dialog;
    private TextView tv_title;
    private ImageView img_back;
    private RebateListAdapter adapter;
    private MyLinearLayoutManager layoutManager;

    //颜色控制
    private TextView tv_type0, tv_type1, tv_type3, tv_type2, tv_type4;
    private LinearLayout ll_type0, ll_type1, ll_type2, ll_type3, ll_type4;
    private String checkedColor = "#fd5454";
    private String uncheckedColor = "#aaaaaa";
    //佣金总额与金额显示
    private TextView tv_comtotal, tv_textyuan;
    /**
     * Page numbering starts at 1. The value is raised before a next-page request and lowered again
     * when that request or its parsing fails, so the next scroll-end asks for the same page;
     * doRefresh sets it back to 1.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * Page total from the last good reply; load-more asks only while it is above currentPage, so
     * its start value of 1 blocks load-more until a reply sets it.
     */
    private int pageCount = 1;
    /**
     * Selected tab, 0 to 4, sent as the "status" form field and stored in arg2 of next-page
     * replies.
     */
    private int status = 0;
    private StringUtil stringUtil = new StringUtil();

    /**
     * Created on the main thread as an activity field, so handleMessage runs there and may touch
     * views; the network callbacks run on OkHttp threads and hand results over only through this
     * handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The first-page request failed, so the list area is swapped for the network view,
                // whose text retries on click.
                case 0:
                    waiting_dialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    netDonotWork();
                    break;
                case 1:
                    waiting_dialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    // Clearing before parsing makes a refresh or a tab change replace the rows
                    // instead of appending to them; parseData then rebuilds list_data from page 1.
                    list_data.clear();
                    adapter.notifyDataSetChanged();
                    String res = (String) msg.obj;
                    parseData(res);
                    break;
                // A failed load-more keeps the rows already shown and shows a toast. It leaves
                // the list view as it is, and lowers the page again so the next scroll-end
                // asks for it once more (arg1 and arg2 are the page and status it asked for).
                case 2:
                    waiting_dialog.dismiss();
                    ToastUtil.showToast_S(context, "检测网络连接");
                    if (msg.arg1 == currentPage && msg.arg2 == status) currentPage--;
                    break;
                // No clear here: rows of the next page are appended after those already in
                // list_data. A page asked before a refresh or another tab reset the list is
                // dropped.
                case 3:
                    if (msg.arg1 > currentPage || msg.arg2 != status) break;
                    waiting_dialog.dismiss();
                    String response = (String) msg.obj;
                    parseData(response);
                    break;
            }
        }
    };
    /**
     * Opens the detail screen for the tapped row, handing over the token and the row's id. The
     * position indexes list_data directly because the adapter is built on that same list.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.item_RebateList:
                    String rid = list_data.get(position).getData().getId();
                    Intent intent = new Intent(context, RebateDetailActivity.class);
                    intent.putExtra("access_token", token);
                    intent.putExtra("id", rid);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_rebate_list);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        token = getIntent().getStringExtra("access_token");
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);

        refreshLayout = findViewById(R.id.refresh_RebateList);
        recyclerView = findViewById(R.id.rv_RebateList);
        tv_comtotal = findViewById(R.id.tv_commissioncount);
        tv_textyuan = findViewById(R.id.tv_textyuan);

        ll_waiting = findViewById(R.id.ll_waiting);
        ll_network = findViewById(R.id.ll_network);
        ll_empty = findViewById(R.id.ll_empty);
        tv_network = findViewById(R.id.tv_network);
        tv_empty = findViewById(R.id.tv_empty);

        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RebateListAdapter(list_data);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(childClickListener);
        // The tabs are painted before the first request, so the default status 0 shows as
        // selected.
        initStatu();
        setChecked(status);
        tv_title.setText("提现明细");
        waiting_dialog = new ZLoadingDialog(context);
        waiting_dialog.setLoadingBuilder(Z_TYPE.LEAF_ROTATE)
                .setLoadingColor(Color.RED)
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false) //点击外部不可取消
                .setHintTextSize(16)
                .setHintTextColor(Color.GRAY)
                .setDurationTime(0.5)
                .setDialogBackgroundColor(Color.parseColor("#CC111111"));
        // The loading dialog and the waiting view both stay up until the first reply: the handler
        // dismisses the dialog, and parseData or netDonotWork picks the next view.
        waiting_dialog.show();

        img_back.setOnClickListener(this);
        tv_empty.setOnClickListener(this);
        tv_network.setOnClickListener(this);

        waitinState();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                doRefresh();
            }
        });
        // The scroll listener is registered only here; it reads the current fields each time the
        // list reaches its end, so tab changes and refreshes need no new listener.
        doLoadMore();
        getListData(token, status,currentPage,pageSize);

    }

    private void initStatu() {
        tv_type0 = findViewById(R.id.tv_RebateStatus_type0);
        ll_type0 = findViewById(R.id.ll_RebateStatus_type0);
        tv_type1 = findViewById(R.id.tv_RebateStatus_type1);
        ll_type1 = findViewById(R.id.ll_RebateStatus_type1);
        tv_type2 = findViewById(R.id.tv_RebateStatus_type2);
        ll_type2 = findViewById(R.id.ll_RebateStatus_type2);
        tv_type3 = findViewById(R.id.tv_RebateStatus_type3);
        ll_type3 = findViewById(R.id.ll_RebateStatus_type3);
        tv_type4 = findViewById(R.id.tv_RebateStatus_type4);
        ll_type4 = findViewById(R.id.ll_RebateStatus_type4);
        tv_type0.setOnClickListener(this);
        tv_type1.setOnClickListener(this);
        tv_type2.setOnClickListener(this);
        tv_type3.setOnClickListener(this);
        tv_type4.setOnClickListener(this);
    }

    /**
     * Sets all five tabs to the grey colour. setChecked calls it first, so a position outside 0 to
     * 4 leaves no tab selected.
     */
    private void cleanAllStatu() {
        tv_type0.setTextColor(Color.parseColor(uncheckedColor));
        ll_type0.setBackgroundColor(Color.parseColor(uncheckedColor));
        tv_type1.setTextColor(Color.parseColor(uncheckedColor));
        ll_type1.setBackgroundColor(Color.parseColor(uncheckedColor));
        tv_type2.setTextColor(Color.parseColor(uncheckedColor));
        ll_type2.setBackgroundColor(Color.parseColor(uncheckedColor));
        tv_type3.setTextColor(Color.parseColor(uncheckedColor));
        ll_type3.setBackgroundColor(Color.parseColor(uncheckedColor));
        tv_type4.setTextColor(Color.parseColor(uncheckedColor));
        ll_type4.setBackgroundColor(Color.parseColor(uncheckedColor));
    }

    private void setChecked(int position) {
        cleanAllStatu();
        switch (position) {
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
            case 4:
                tv_type4.setTextColor(Color.parseColor(checkedColor));
                ll_type4.setBackgroundColor(Color.parseColor(checkedColor));
                break;
        }
    }

    /**
     * Restarts at page 1 for the current status; the reply arrives as message 1, which clears the
     * list. Resetting currentPage to 1 also makes the handler drop any next-page reply still in
     * flight for a higher page.
     */
    private void doRefresh() {
        currentPage = 1;
        getListData(token, status, currentPage, pageSize);
    }

    private void doLoadMore() {
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Example: with pageCount 3 and currentPage 1, reaching the end raises currentPage
                // to 2 and asks for page 2; at currentPage 3 nothing is asked.
                if (pageCount > currentPage) {
                    currentPage++;
                    getListData_LoadMOre(token, status, currentPage, pageSize);
                }
            }
        });
    }


    /**
     * The parameters shadow the fields, so the page and status sent are the ones at call time. The
     * reply comes back as message 0 on failure or message 1 carrying the body.
     */
    private void getListData(final String access_token, final int status, final int currentPage, final int pageSize) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                RequestBody requestBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("status", "" + status)
                        .add("page", "" + currentPage)
                        .add("pagesize", "" + pageSize)
                        .build();
                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(stringUtil.getRebateList())
                        .build();
                // enqueue runs the call on OkHttp's own threads, so the callbacks below never run
                // on the main thread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read whatever the HTTP status; parseData decides success
                        // from the JSON code.
                        String string = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = string;
                        handler.sendMessage(msg);
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Same request as getListData, but its replies (messages 2 and 3) carry the requested page in
     * arg1 and the status in arg2, so the handler can check them against the current fields.
     */
    private void getListData_LoadMOre(final String access_token, final int status, final int currentPage, final int pageSize) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                RequestBody requestBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("status", "" + status)
                        .add("page", "" + currentPage)
                        .add("pagesize", "" + pageSize)
                        .build();
                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(stringUtil.getRebateList())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // obtainMessage(what, arg1, arg2) sets what to 2, arg1 to the page and
                        // arg2 to the status in one call.
                        handler.sendMessage(handler.obtainMessage(2, currentPage, status));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.arg1 = currentPage;
                        msg.arg2 = status;
                        msg.obj = string;
                        handler.sendMessage(msg);
                    }
                });
            }
        };
        thread.start();
    }


    //空视图和空网络，等待视图
    private TextView tv_network, tv_empty;
    private LinearLayout ll_network, ll_empty, ll_waiting;

    /**
     * Each of these four methods leaves exactly one of the list, empty, network and waiting areas
     * visible.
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

    private void emptyState() {
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    private void normalState() {
        refreshLayout.setVisibility(View.VISIBLE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }


    /**
     * Tab clicks set status before doRefresh, so the new request carries it, and next-page replies
     * still in flight for the old status fail the status check in the handler.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.tv_RebateStatus_type0:
                waiting_dialog.show();
                status = 0;
                setChecked(status);
                doRefresh();
                break;
            case R.id.tv_RebateStatus_type1:
                waiting_dialog.show();
                status = 1;
                setChecked(status);
                doRefresh();
                break;
            case R.id.tv_RebateStatus_type2:
                status = 2;
                setChecked(status);
                doRefresh();
                break;
            case R.id.tv_RebateStatus_type3:
                waiting_dialog.show();
                status = 3;
                setChecked(status);
                doRefresh();
                break;
            case R.id.tv_RebateStatus_type4:
                waiting_dialog.show();
                status = 4;
                setChecked(status);
                doRefresh();
                break;
            // Both retry texts pulse through AniUtil and then reload page 1 of the current status.
            case R.id.tv_empty:
                AniUtil.forView(tv_empty, 100, 2);
                doRefresh();
                break;
            case R.id.tv_network:
                AniUtil.forView(tv_network, 100, 2);
                doRefresh();
                break;
        }
    }

    /**
     * The JSON shape handled here is: code, message, and on code 0 a data object with pagecount,
     * commissioncount, textyuan and list. A non-zero code or a JSONException shows the network view
     * for page 1, and lowers the page again for a later page.
     */
    private void parseData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("code");
            // getString throws when "message" is missing, so even a reply with code 0 needs that
            // key or it ends in the catch branch.
            String message = jsonObject.getString("message");
            if (code == 0) {
                JSONObject data1 = jsonObject.getJSONObject("data");
                // pageCount is taken from every good reply, so load-more follows the latest total.
                pageCount = data1.getInt("pagecount");
                String comcount = data1.getString("commissioncount");
                tv_comtotal.setText("" + comcount);
                String textyuan = data1.getString("textyuan");
                tv_textyuan.setText("" + textyuan);
                JSONArray jsonArray = data1.getJSONArray("list");
                // The empty view is used only for an empty first page; an empty later page goes
                // through the else branch and adds no rows.
                if (currentPage == 1 && jsonArray.length() == 0) {
                    emptyState();
                } else {
                    normalState();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject o = (JSONObject) jsonArray.get(i);
                        String s = o.toString();
                        RebateListBean listBean = gson.fromJson(s, RebateListBean.class);
                        RebateListEntity rebateListEntity = new RebateListEntity(RebateListEntity.Type_item, listBean);
                        list_data.add(rebateListEntity);
                        adapter.notifyDataSetChanged();
                    }
                    // Once the last page is loaded, a footer entity with null data is appended
                    // after its rows. Example: with pagecount 3 it follows page 3's rows, and with
                    // pagecount 1 it follows the first page's rows.
                    if (currentPage == pageCount) {
                        RebateListEntity l = new RebateListEntity(RebateListEntity.Type_footer, null);
                        list_data.add(l);
                        adapter.notifyDataSetChanged();
                    }
                }
            }else {
                // A non-zero code shows the server message in a toast.
                ToastUtil.showToast_S(context, message);
                if (currentPage > 1) currentPage--; else netDonotWork();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not valid JSON, or lacks a key, lands here. On a later page this
            // lowers currentPage so scrolling asks for that page again; on page 1 it shows the
            // network view.
            if (currentPage > 1) currentPage--; else netDonotWork();
        }
    }

}
