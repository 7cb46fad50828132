/*
 * Shows a paged list of the user's browsing footprints and lets the user select and delete them.
 * Every request is a form POST carrying the access token from the launching intent; OkHttp
 * callbacks pass their results to the main-thread handler as message codes 0 to 4. The handler
 * then updates list_data and the adapter, and shows one of four containers: waiting, network
 * error, empty, or the list. Pull-to-refresh and the retry views reload from page 1, and scrolling
 * to the end appends the next page. An edit mode reveals the delete bar, and selection flags
 * stored on each item entity become the comma-joined id list sent for removal.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.me.R;
import com.example.administrator.me.adapter.MyFooterAdapter;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.listener.EndlessRecyclerOnScrollListener;
import com.example.administrator.me.usercenter_entity.BackBean;
import com.example.administrator.me.usercenter_entity.MyFooterBean;
import com.example.administrator.me.usercenter_entity.MyFooterEntity;
import com.example.administrator.me.usercenter_entity.MyFooterItemEntity;
import com.example.administrator.me.utils.AniUtil;
import com.example.administrator.me.utils.MyLinearLayoutManager;
import com.example.administrator.me.utils.SpUtils;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;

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
 * 描述：我的足迹
 */

public class MyFooterActivity extends Activity implements View.OnClickListener {
    /**
     * Captured when the activity is constructed, and used for toasts, the adapter, the layout
     * manager and intents.
     */
    private Context context = MyFooterActivity.this;
    /**
     * One client is shared by the list, load-more and delete requests.
     */
    private OkHttpClient client = new OkHttpClient();
    private ImageView img_back;
    private TextView tv_title;
    private TextView tv_edit;
    private LinearLayout ll_del;
    private CheckBox checkBox_selectAll;
    private TextView tv_delFooter;
    private RecyclerView recyclerView;
    private LinearLayout ll_waiting;
    private LinearLayout ll_network;
    private LinearLayout ll_empty;
    private TextView tv_network;
    private TextView tv_empty;
    private Gson gson = new Gson();
    /**
     * This list is passed to the adapter at construction and changed in place afterwards; each
     * change is followed by notifyDataSetChanged so the RecyclerView shows it.
     */
    private List<MyFooterEntity> list_data = new ArrayList<>();
    private MyFooterAdapter adapter;
    /**
     * Replaced in onCreate by the intent extra, which getStringExtra returns as null when the
     * extra is absent.
     */
    private String token = "";
    private MyLinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    /**
     * currentPage is the last page requested. Refresh resets it to 1, load-more raises it before
     * the request, and a failed or rejected load-more lowers it again.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * Total page count as reported by the most recent successful response; setListData writes it.
     */
    private int pageCount = 1;
    /**
     * Supplies the list and removal endpoint URLs.
     */
    private StringUtil stringUtil = new StringUtil();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_myfooter);
        //设置状态栏颜色为白色
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        // Read before initView because initView already sends the first request with this token.
        token = getIntent().getStringExtra("access_token");
        //得到控件
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        tv_edit = findViewById(R.id.tv_edit);
        ll_del = findViewById(R.id.ll_deleteFooter);
        checkBox_selectAll = findViewById(R.id.checkbox_selectAllFooter);
        tv_delFooter = findViewById(R.id.tv_deleteFooter);
        recyclerView = findViewById(R.id.rv_MyFooter);
        refreshLayout = findViewById(R.id.refresh_MyFooter);
        ll_waiting = findViewById(R.id.ll_waiting);
        ll_network = findViewById(R.id.ll_network);
        ll_empty = findViewById(R.id.ll_empty);
        tv_network = findViewById(R.id.tv_network);
        tv_empty = findViewById(R.id.tv_empty);
        //初始化标题
        tv_title.setText("我的足迹");
        //初始化底部删除功能
        ll_del.setVisibility(View.GONE);
        //初始化布局管理器 、设置布局管理器
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyFooterAdapter(list_data, context, false);
        recyclerView.setAdapter(adapter);
        // childClickListener is a field initializer, so it is already assigned when onCreate runs.
        adapter.setOnItemChildClickListener(childClickListener);
        //初始化页面状态，等待状态
        waitinState();
        //控件的点击监听
        img_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        checkBox_selectAll.setOnClickListener(this);
        tv_delFooter.setOnClickListener(this);
        tv_empty.setOnClickListener(this);
        tv_network.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only handler cases 0 and 1 clear this spinner, so a delete or load-more message
                // never stops it.
                refreshLayout.setRefreshing(true);
                doRefresh();
            }
        });
        //开启上拉加载
        doLoadMore();
        //请求数据
        getListData(token, currentPage, pageSize);
    }

    /**
     * 下拉刷新
     */
    private void doRefresh() {
        // The old rows stay on screen until handler case 1 clears them when the new response
        // arrives. With page reset to 1, an empty result shows the empty view rather than leaving
        // the list.
        currentPage = 1;
        getListData(token, currentPage, pageSize);
    }

    /*上拉加载更多*/
    private void doLoadMore() {
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // pageCount starts at 1 and is only raised by setListData, so no further page is
                // requested until a response reports the total. With a total of 3, pages 2 and 3
                // are fetched and then this stops. A failed load-more lowers it again in the handler.
                if (pageCount > currentPage) {
                    currentPage++;
                    getListData_LoadMore(token, currentPage, pageSize);
                }
            }
        });
    }

    /**
     * 获取数据
     */
    private void getListData(final String access_token, final int currentPage, final int pageSize) {
        // The thread only builds and enqueues the call. enqueue is already asynchronous, so the
        // thread ends at once.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Page numbers are sent as decimal strings, for example page 2 with pagesize 10
                // gives "2" and "10".
                FormBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("page", "" + currentPage)
                        .add("pagesize", "" + pageSize)
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(stringUtil.getGetMyFooterList())
                        .build();
                // Callbacks run on OkHttp's worker threads, so they post to the handler instead of
                // touching views.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Code 0 swaps the whole screen to the network view, including during a
                        // pull-to-refresh.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The raw text is passed on and parsed later on the main thread in
                        // parseFooterData. Non-2xx responses also arrive here, not in onFailure.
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
     * 获取数据 加载更多
     */
    private void getListData_LoadMore(final String access_token, final int currentPage, final int pageSize) {
        // Same request as getListData; only the result handling differs.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("page", "" + currentPage)
                        .add("pagesize", "" + pageSize)
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(stringUtil.getGetMyFooterList())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // arg1 1 marks a load-more failure, so the handler lowers currentPage.
                        handler.sendMessage(handler.obtainMessage(2, 1, 0));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        // Load-more results are parsed with Gson here on the callback thread, so
                        // the handler receives a ready MyFooterBean. A body that is not the bean
                        // is handled as onFailure is.
                        MyFooterBean myFooterBean;
                        try {
                            myFooterBean = gson.fromJson(result, MyFooterBean.class);
                        } catch (Exception e) {
                            myFooterBean = null;
                        }
                        if (myFooterBean == null) {
                            // Reuses the failure path with a null exception, so an unparsable body
                            // also lowers currentPage.
                            onFailure(call, null);
                            return;
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 4;
                        msg.obj = myFooterBean;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //退出当前页面
            case R.id.img_back:
                finish();
                break;
            //完成或编辑
            case R.id.tv_edit:
                doEditOrComplate();
                break;
            //全选
            case R.id.checkbox_selectAllFooter:
                doSelectAll(checkBox_selectAll.isChecked());
                break;
            //删除所选
            case R.id.tv_deleteFooter:
                doDeleteFooter(token);
                break;
            case R.id.tv_empty:
                // Retry from the empty or network view; those views stay visible until the handler
                // changes visibility on the response.
                AniUtil.forView(tv_empty, 100.0, 2.0);
                doRefresh();
                break;
            case R.id.tv_network:
                AniUtil.forView(tv_network, 100.0, 2.0);
                doRefresh();
                break;
        }
    }

    /**
     * Built in a field initializer on the main thread, so the no-argument Handler is bound to the
     * main looper. Every view update from a network result goes through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //网络错误
                case 0:
                    refreshLayout.setRefreshing(false);
                    netDonotWork();
                    break;
                //请求获取列表成功
                case 1:
                    refreshLayout.setRefreshing(false);
                    // Clears before parsing so page 1 replaces the old rows. When the code is not
                    // 0, or the body is not valid JSON, the list stays empty behind the network
                    // view.
                    list_data.clear();
                    adapter.notifyDataSetChanged();
                    String result = (String) msg.obj;
                    parseFooterData(result);
                    break;
                //加载更多或删除时网络请求失败
                case 2:
                    // Only load-more failures set arg1 to 1. The delete failure sends an empty
                    // message whose arg1 is 0, so it leaves the page unchanged.
                    if (msg.arg1 == 1) currentPage--;
                    ToastUtil.showToast_S(context, "检查网络连接");
                    break;
                //删除所选,请求成功
                case 3:
                    BackBean backBean = (BackBean) msg.obj;
                    // On success, doRefresh reloads from page 1, so deleted rows disappear once
                    // the new page arrives.
                    if (backBean.getCode() == 0) {
                        ToastUtil.showToast_S(context, backBean.getMessage());
                        //重新请求数据
                        doRefresh();
                    } else {//删除所选失败
                        ToastUtil.showToast_S(context, backBean.getMessage());
                    }
                    break;
                //加载更多
                case 4:
                    MyFooterBean myFooterBean = (MyFooterBean) msg.obj;
                    // A nonzero code undoes the page increment, so the next scroll to the end asks
                    // for the same page again.
                    if (myFooterBean.getCode() == 0) {
                        setListData(myFooterBean);
                    } else {
                        currentPage--;
                        ToastUtil.showToast_S(context, myFooterBean.getMessage());
                    }
                    break;
            }
        }
    };

    /**
     * 网络不给力
     */
    private void netDonotWork() {
        // Each of the four state methods makes exactly one container visible and hides the other
        // three.
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
    }

    /**
     * 等待页面
     */
    private void waitinState() {
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
    }

    //空状态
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


    /**
     * 编辑或完成操作
     */
    private void doEditOrComplate() {
        // The label text itself holds the mode, and only this method sets it. A label matching
        // neither string changes nothing.
        if (tv_edit.getText().toString().equals("完成")) {
            ll_del.setVisibility(View.GONE);
            tv_edit.setText("编辑");
            adapter.setEditState(false);
            adapter.notifyDataSetChanged();
            checkBox_selectAll.setChecked(false);
        } else if (tv_edit.getText().toString().equals("编辑")) {
            ll_del.setVisibility(View.VISIBLE);
            tv_edit.setText("完成");
            // Entering edit mode clears every item's flag. Footer rows are skipped because
            // setListData creates them with null data.
            for (int i = 0; i < list_data.size(); i++) {
                if (list_data.get(i).getItemType() == MyFooterEntity.Type_item) {
                    list_data.get(i).getData().setSelect(false);
                }
            }
            adapter.setEditState(true);
            adapter.notifyDataSetChanged();
            checkBox_selectAll.setChecked(false);
        }

    }

    //点击全选或者全不选的方法
    private void doSelectAll(boolean flag) {
        // flag is the checkbox state after the click, so one tap selects or clears every item row.
        for (int i = 0; i < list_data.size(); i++) {
            if (list_data.get(i).getItemType() == MyFooterEntity.Type_item) {
                list_data.get(i).getData().setSelect(flag);
            }
        }
        adapter.notifyDataSetChanged();
    }

    //查询是否全选
    private boolean isSelectAll() {
        // Returns true when every item row has the same flag as row 0, whether all selected or all
        // unselected; the caller then checks row 0. Example: selected, selected, unselected
        // returns false. It reads row 0's data, so row 0 must be an item.
        boolean flag = list_data.get(0).getData().isSelect();
        for (int i = 0; i < list_data.size(); i++) {
            if (list_data.get(i).getItemType() == MyFooterEntity.Type_item) {
                if (flag != list_data.get(i).getData().isSelect()) {
                    return false;
                }
            }
        }
        return true;
    }

    //选中足迹的id，以逗号拼接
    private String getIDs() {
        // Example: selected ids "5" and "9" give "5,9". With nothing selected the result is "",
        // which doDeleteFooter treats as no selection.
        String ids = "";
        List<String> list = new ArrayList<>();
        for (int i = 0; i < list_data.size(); i++) {
            if (list_data.get(i).getItemType() == MyFooterEntity.Type_item && list_data.get(i).getData().isSelect()) {
                list.add(list_data.get(i).getData().getId());
            }
        }
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                ids += list.get(i);
            } else {
                ids += list.get(i) + ",";
            }
        }
        return ids;
    }

    //删除所选的足迹
    private void doDeleteFooter(final String access_token) {
        // The ids are collected on the main thread before the worker starts, so the background
        // thread never reads list_data.
        final String ids = getIDs();
        if (ids.equals("")) {
            ToastUtil.showToast_S(MyFooterActivity.this, "请选择要删除的足迹");
        } else {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    FormBody body = new FormBody.Builder()
                            .add("access_token", access_token)
                            .add("ids", ids)
                            .build();
                    Request request = new Request.Builder()
                            .post(body)
                            .url(stringUtil.getRemoveFooter())
                            .build();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Plain code 2 shows the network toast and, with arg1 0, leaves
                            // currentPage alone.
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String result = response.body().string();
                            BackBean backBean;
                            try {
                                backBean = gson.fromJson(result, BackBean.class);
                            } catch (Exception e) {
                                backBean = null;
                            }
                            if (backBean == null) {
                                onFailure(call, null);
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
    }

    private BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.checkbox_Item_MyFooter:
                    //选择/反选
                    if (((CheckBox) adapter.getViewByPosition(recyclerView, position, R.id.checkbox_Item_MyFooter)).isChecked()) {
                        list_data.get(position).getData().setSelect(true);
                    } else {
                        list_data.get(position).getData().setSelect(false);
                    }
                    // The select-all box is checked only when every item row is selected. A mix of
                    // states, or all rows unselected, leaves it unchecked.
                    if (isSelectAll()) {
                        if (list_data.get(0).getData().isSelect()) {
                            checkBox_selectAll.setChecked(true);
                        } else {
                            checkBox_selectAll.setChecked(false);
                        }
                    } else {
                        checkBox_selectAll.setChecked(false);
                    }
                    break;
                // Tapping a row opens the goods detail screen, passing the row's goods id and the
                // same token.
                case R.id.rl_Item_MyFooter:
                    //点击事件
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("id", list_data.get(position).getData().getGoodsid());
                    intent.putExtra("access_token", token);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * 解析请求回来的json串
     */
    private void parseFooterData(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // code and message are read with JSONObject first so 130 and other codes are handled
            // without mapping to MyFooterBean. A body missing either key throws JSONException and
            // shows the network view, as a failed request does.
            int code = object.getInt("code");
            String message = object.getString("message");
            if (code == 0) {//请求成功
                // The full bean is mapped only for code 0; other codes need just the message.
                MyFooterBean myFooterBean = gson.fromJson(result, MyFooterBean.class);
                setListData(myFooterBean);
            } else if (code == 130) {//退出重新登录
                ToastUtil.showToast_S(context, message);
                // Code 130 clears the values stored by SpUtils, posts LogoutEvent for any
                // subscribers, and closes this screen.
                SpUtils.clear(context);
                EventBus.getDefault().post(new LogoutEvent());
                finish();
            } else {
                //其他情况弹出message
                ToastUtil.showToast_S(context, message);
                // Any other code shows the server's message and the network view, offering a
                // retry.
                netDonotWork();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            netDonotWork();
        }
    }

    /**
     * 设置界面数据
     */
    private void setListData(MyFooterBean myFooterBean) {
        //获得总共的页数
        pageCount = myFooterBean.getData().getPagecount();
        // An empty page 1 shows the empty view. An empty later page matches neither branch, so the
        // list and the state stay unchanged.
        if (currentPage == 1 && myFooterBean.getData().getList().size() == 0) {
            emptyState();
        } else if (myFooterBean.getData().getList().size() > 0) {
            normalState();
            // Each server row is copied into a new item entity with its selection false, so
            // appended rows start unselected even in edit mode.
            for (int i = 0; i < myFooterBean.getData().getList().size(); i++) {
                String id = myFooterBean.getData().getList().get(i).getId();
                String goodsid = myFooterBean.getData().getList().get(i).getGoodsid();
                String title = myFooterBean.getData().getList().get(i).getTitle();
                String thumb = myFooterBean.getData().getList().get(i).getThumb();
                String marketprice = myFooterBean.getData().getList().get(i).getMarketprice();
                String productprice = myFooterBean.getData().getList().get(i).getProductprice();
                String createtime = myFooterBean.getData().getList().get(i).getCreatetime();
                String merchid = myFooterBean.getData().getList().get(i).getMerchid();
                String merchname = myFooterBean.getData().getList().get(i).getMerchname();
                MyFooterItemEntity itemEntity = new MyFooterItemEntity(id, goodsid, title, thumb, marketprice, productprice, createtime, merchid, merchname, false);
                MyFooterEntity footerEntity = new MyFooterEntity(MyFooterEntity.Type_item, itemEntity);
                list_data.add(footerEntity);
                adapter.notifyDataSetChanged();
            }
            //显示尾布局
            if (currentPage == pageCount) {
                MyFooterEntity footerEntity = new MyFooterEntity(MyFooterEntity.Type_footer, null);
                list_data.add(footerEntity);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
