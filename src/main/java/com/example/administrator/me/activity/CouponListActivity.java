/*
 * Shows a paged list of coupons for one of three tabs, loading each page from a server with a POST
 * and appending it to the RecyclerView. onCreate reads the token, builds the views and then loads
 * page 1 of the first tab. Tab clicks, swipe-to-refresh and scrolling to the end all lead to
 * getListData, which runs OkHttp off the main thread and posts the reply to handler. The handler
 * drops replies whose listNo is stale, and parseListData then fills resultlist and rebinds the
 * adapter. currentPage, pageCount, status and listNo are shared by these paths and are changed
 * only on the main thread.
 */
package com.example.administrator.me.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.administrator.me.R;
import com.example.administrator.me.adapter.CouponListAdapter;
import com.example.administrator.me.event.ChangePageEvent;
import com.example.administrator.me.listener.EndlessRecyclerOnScrollListener;
import com.example.administrator.me.usercenter_entity.CouponListBean;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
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
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListActivity extends Activity {

    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();
    private ZLoadingDialog waiting_dialog;
    /**
     * Replaced in onCreate by the intent's access_token extra and sent with every page request.
     */
    private String token = "";
    /**
     * 1-based page last requested. Load-more raises it before sending, and a failed or rejected
     * reply lowers it again so the same page is asked for on the next scroll.
     */
    private int currentPage = 1;
    private int pageSize = 10;

    /**
     * Total pages from the last successful reply. Load-more asks for another page only while this
     * exceeds currentPage, so pageCount 3 allows pages 2 and 3 but never 4.
     */
    private int pageCount = 1;
    /**
     * Tab filter sent as the "cate" form field: "" for the first tab, "used" or "past" for the
     * others. Item clicks open the mall only while it is "".
     */
    private String status = "";
    /**
     * Raised each time the list is emptied (refresh, tab switch). A reply to a request sent before
     * that carries an older number and is dropped, so it cannot land in the new list.
     */
    private int listNo = 0;


    @BindView(R.id.tv_head)
    TextView tvHead;
    @BindView(R.id.tv_not_use)
    TextView tvNotUse;
    @BindView(R.id.ll_not_use)
    LinearLayout llNotUse;
    @BindView(R.id.tv_already_use)
    TextView tvAlreadyUse;
    @BindView(R.id.ll_already_use)
    LinearLayout llAlreadyUse;
    @BindView(R.id.tv_already_pass)
    TextView tvAlreadyPass;
    @BindView(R.id.ll_already_pass)
    LinearLayout llAlreadyPass;
    @BindView(R.id.coupon_recyclerview)
    RecyclerView couponRecyclerview;
    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.refresh_coupon)
    SwipeRefreshLayout refreshCoupon;


    private CouponListAdapter couponListAdapter;
    private String checkedColor = "#fd5454";
    private String uncheckedColor = "#aaaaaa";


    /**
     * Holds only the page parsed last. parseListData replaces it with each reply's items and uses
     * its size for the range update.
     */
    private List<CouponListBean.DataBean.ListBean> list = new ArrayList<>();
    /**
     * Every item loaded so far for the current tab. Each adapter is built on this same list
     * object, so it is cleared in place rather than replaced.
     */
    private List<CouponListBean.DataBean.ListBean> resultlist = new ArrayList<>();
    private StringUtil stringUtil = new StringUtil();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
        ButterKnife.bind(this);
        // The token must be read before initData, which sends the first request with it.
        token = getIntent().getStringExtra("access_token");
        // initView must run first: it creates couponListAdapter, which selectIttem notifies when
        // it clears the list.
        initView();
        initData();
    }

    public void initView() {
        tvHead.setText("我的优惠券");
        initDialog();
        // Swipe refresh reloads page 1 of the current tab without the waiting dialog. The handler
        // stops the spinner when a current reply or failure arrives.
        refreshCoupon.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //  获取系统数据
                doRefresh();
            }
        });
        //加载更多
        doLoadMore();
        // This first adapter gets the status as it stands now, which is "". parseListData builds a
        // new adapter with the current status on each successful page.
        couponListAdapter = new CouponListAdapter(CouponListActivity.this, resultlist,status);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CouponListActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        couponRecyclerview.setLayoutManager(linearLayoutManager);
        couponRecyclerview.setAdapter(couponListAdapter);
    }


    public void initData() {
        // The handler dismisses this dialog once a reply or failure for the current listNo
        // arrives.
        waiting_dialog.show();
        selectIttem(1);
    }

    /**
     * 改变加载动画颜色
     */
    private void initDialog() {
        waiting_dialog = new ZLoadingDialog(CouponListActivity.this);
        waiting_dialog.setLoadingBuilder(Z_TYPE.LEAF_ROTATE)//设置类型
                .setLoadingColor(Color.RED)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                .setDurationTime(0.5) // 设置动画时间百分比 - 0.5倍
                .setDialogBackgroundColor(Color.parseColor("#CC111111")); // 设置背景色
    }

    /**
     * 刷新数据
     */
    private void doRefresh() {
        currentPage = 1;
        list.clear();
        resultlist.clear();
        couponListAdapter.notifyDataSetChanged();
        // Raised after clearing and before sending, so the new request carries the new number and
        // any reply still in flight for the old list is dropped.
        listNo++;
        getListData(token, status, currentPage, pageSize);
    }

    private void doLoadMore() {
        couponRecyclerview.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Example: with pageCount 2 and currentPage 2, nothing is sent.
                if (pageCount > currentPage) {
                    currentPage++;
                    getListData(token, status, currentPage, pageSize);
                }
            }
        });
    }


    /**
     * Created on the main thread, so it applies OkHttp callback results to the views there. what 0
     * means the request failed; what 1 carries the body string in obj; arg1 is the request's listNo.
     * Both cases hide the dialog and stop the refresh spinner. A failed load-more lowers
     * currentPage again.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // A reply for a list that has since been cleared is ignored entirely, leaving
                    // the dialog and spinner to the newer request.
                    if (msg.arg1 != listNo) break;
                    waiting_dialog.dismiss();
                    refreshCoupon.setRefreshing(false);
                    if (currentPage > 1) currentPage--;
                    ToastUtil.showToast_S(CouponListActivity.this,"网络连接失败，请稍后重试");
                    break;
                case 1:
                    if (msg.arg1 != listNo) break;
                    waiting_dialog.dismiss();
                    refreshCoupon.setRefreshing(false);
                    String objdata = (String) msg.obj;
                    parseListData(objdata);
                    break;
            }
        }
    };


    /**
     * 切换时候全部恢复
     */
    private void cleanAllStatus() {
        // Resets all three tabs to the grey unchecked colour before selectIttem marks one of them
        // red.
        tvNotUse.setTextColor(Color.parseColor(uncheckedColor));
        llNotUse.setBackgroundColor(Color.parseColor(uncheckedColor));
        tvAlreadyUse.setTextColor(Color.parseColor(uncheckedColor));
        llAlreadyUse.setBackgroundColor(Color.parseColor(uncheckedColor));
        tvAlreadyPass.setTextColor(Color.parseColor(uncheckedColor));
        llAlreadyPass.setBackgroundColor(Color.parseColor(uncheckedColor));

    }

    /**
     * pos 1 to 3 picks a tab. Any other value leaves every tab grey and status unchanged, but
     * still clears the list and reloads page 1.
     */
    public void selectIttem(int pos) {
        cleanAllStatus();
        switch (pos) {
            case 1:
                tvNotUse.setTextColor(Color.parseColor(checkedColor));
                llNotUse.setBackgroundColor(Color.parseColor(checkedColor));
                status = "";
                break;
            case 2:
                tvAlreadyUse.setTextColor(Color.parseColor(checkedColor));
                llAlreadyUse.setBackgroundColor(Color.parseColor(checkedColor));
                status = "used";
                break;
            case 3:
                tvAlreadyPass.setTextColor(Color.parseColor(checkedColor));
                llAlreadyPass.setBackgroundColor(Color.parseColor(checkedColor));
                status = "past";
                break;
        }
        // This is the same reset as doRefresh: back to page 1 with an empty list. listNo is raised
        // before sending so that replies for the previous tab are dropped.
        currentPage = 1;
        list.clear();
        resultlist.clear();
        couponListAdapter.notifyDataSetChanged();
        listNo++;
        getListData(token, status, currentPage, pageSize);

    }

    @OnClick({R.id.img_back, R.id.ll_1, R.id.ll_2, R.id.ll_3})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.ll_1:
                selectIttem(1);
                break;
            case R.id.ll_2:
                selectIttem(2);
                break;
            case R.id.ll_3:
                selectIttem(3);
                break;
            default:
                break;
        }
    }


    /**
     * 获取优惠券列表数据
     */
    private void getListData(final String access_token, final String status, final int currentPage, final int pageSize) {
        // Captured here on the calling thread, so the number belongs to the list as it was when
        // the request was made, not when the reply arrives.
        final int no = listNo;
        // The parameters shadow the fields, so the request uses the values passed in at call time.
        // OkHttp runs the callbacks on its own threads, so results reach the views only through
        // handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                RequestBody requestBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("cate", status)
                        .add("page", "" + currentPage)
                        .add("pagesize", "" + pageSize)
                        .build();
                Request request = new Request.Builder().post(requestBody).url(stringUtil.getCouponList()).build();
                Log.i("url", stringUtil.getCouponList());
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // obtainMessage(what, arg1, arg2) builds a message with what 0 and the
                        // request's listNo in arg1.
                        handler.sendMessage(handler.obtainMessage(0, no, 0));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // OkHttp calls onResponse for any HTTP status, so an error page also
                        // reaches parseListData. There, a body that is not JSON ends in the catch.
                        String data = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.arg1 = no;
                        message.obj = data;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }


    /**
     * Expects JSON with "code", "message", "data.pagecount" and "data.list". Only code 0 updates
     * the list; any other code shows "message" as a toast. JSON errors are only printed. Both lower
     * currentPage again after a load-more.
     */
    private void parseListData(final String data) {
        Log.i("data", data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // getInt and getString throw JSONException when a key is missing, which sends the
            // reply to the catch.
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            if (code == 0) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                pageCount = dataObject.getInt("pagecount");
                // Throws when data.list is missing or not an array, so such a reply reaches the
                // catch before any view changes.
                dataObject.getJSONArray("list");
                //说明没有内容
                if (pageCount <= 0) {
                    couponRecyclerview.setVisibility(View.GONE);
                    tvMore.setVisibility(View.VISIBLE);
                } else {
                    //有内容
                    couponRecyclerview.setVisibility(View.VISIBLE);
                    tvMore.setVisibility(View.GONE);
                    // Gson parses the whole reply a second time, into the bean, to get this page's
                    // items.
                    list = gson.fromJson(data, CouponListBean.class).getData().getList();
                    // Position where the new page starts. Example: with 10 items shown and a page
                    // of 10 arriving, items 10 to 19 are added.
                    int lastPosition = resultlist.size();
                    resultlist.addAll(list);
                    // A new adapter and layout manager are set for every page. Both read the same
                    // resultlist, with the status current when the reply is handled.
                    couponListAdapter = new CouponListAdapter(CouponListActivity.this, resultlist,status);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CouponListActivity.this);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    couponRecyclerview.setLayoutManager(linearLayoutManager);
                    couponRecyclerview.setAdapter(couponListAdapter);
                    if(currentPage==1){
                        couponListAdapter.notifyDataSetChanged();
                    }else{
                        // For a later page, the view jumps to the first new item, e.g. position 10
                        // after a second page of 10.
                        couponListAdapter.notifyItemRangeChanged(lastPosition,list.size());
                        couponRecyclerview.scrollToPosition(lastPosition);//自动定位到指定的某一条position处，不带滚动效果
                    }

                  couponListAdapter.setOnItemClickListener(new CouponListAdapter.OnItemClickListener() {
                      @Override
                      public void onItemClick(int pos, View view) {
                          //  点击事件，去商城
                          if(status.equals("")){
                              go2Mall();
                          }
                      }
                  });
                }
            } else {
                if (currentPage > 1) currentPage--;
                ToastUtil.showToast_S(CouponListActivity.this, message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (currentPage > 1) currentPage--;
        }

    }

    /**
     * 去商城
     */

    private void go2Mall(){
        // Posts a ChangePageEvent built with 1 on the default EventBus and then closes this
        // activity. Any reaction to the event is left to its subscribers.
        EventBus.getDefault().post(new ChangePageEvent(1));
        finish();
    }

}
