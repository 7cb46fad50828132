/*
 * Shows a paged list of team members for one of three levels, fetched by form POST with the access
 * token passed in the launching intent. onCreate builds the views, shows a loading dialog and asks
 * for page 1 of level 1; tab clicks, pull-to-refresh and the retry texts all go through doRefresh,
 * which resets to page 1, while load-more moves currentPage forward. Each request is sent off the
 * UI thread by OkHttp and answers through the handler on the UI thread, which drops stale replies
 * and hands the body to parseData. parseData fills list_data, which the adapter reads directly,
 * and picks which of the list, empty or network panes is shown. The fields level, currentPage and
 * pageCount are changed only on the UI thread.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.example.administrator.me.adapter.MyPartnerAdapter;
import com.example.administrator.me.usercenter_entity.MyPartnerBean;
import com.example.administrator.me.usercenter_entity.MyPartnerEntity;
import com.example.administrator.me.utils.AniUtil;
import com.example.administrator.me.utils.MyLinearLayoutManager;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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

public class MyPartnerActivity extends Activity implements View.OnClickListener {
    /**
     * One client is reused for every request; the 90-second connect and read timeouts decide how
     * long a reply can take before the failure path runs.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(90, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .build();
    private Context context = MyPartnerActivity.this;
    private RecyclerView recyclerView;
    private LinearLayout ll_waiting, ll_network, ll_empty;
    private TextView tv_network,tv_empty;
    private ZLoadingDialog waiting_dialog;
    private ImageView img_back;
    private TextView tv_title;
    private MyLinearLayoutManager layoutManager;
    /**
     * The adapter holds this same list, so parseData clears and appends to it in place and then
     * notifies the adapter, rather than replacing it.
     */
    private List<MyPartnerEntity> list_data = new ArrayList<>();
    private String token = "";
    private TextView tv_level1,tv_level2,tv_level3;
    private LinearLayout ll_level1,ll_level2,ll_level3;
    private MyPartnerAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private String checkedColor = "#fd5454";
    private String uncheckedColor = "#aaaaaa";
    /**
     * Pages are 1-based. pageCount holds the server's last pagecount and starts at 1, so load-more
     * does nothing until a reply says there are more pages.
     */
    private int currentPage = 1;
    private int pageSize = 30;
    private int pageCount = 1;

    /**
     * Selected tab, 1 to 3; it is sent as the level form field and also marks which replies are
     * still current.
     */
    private int level = 1;
    private StringUtil stringUtil = new StringUtil();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_partner);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);//设置状态栏颜色
        // The token is read once and sent with every list request.
        token = getIntent().getStringExtra("access_token");
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        tv_title.setText("我的团队");
        recyclerView = findViewById(R.id.rv_MyPartner);
        refreshLayout = findViewById(R.id.refresh_MyPartner);
        ll_waiting = findViewById(R.id.ll_waiting);
        ll_network = findViewById(R.id.ll_network);
        ll_empty = findViewById(R.id.ll_empty);
        tv_network = findViewById(R.id.tv_network);
        tv_empty = findViewById(R.id.tv_empty);

        tv_level1 = findViewById(R.id.tv_MyPartner_level1);
        ll_level1 = findViewById(R.id.ll_MyPartner_level1);
        tv_level2 = findViewById(R.id.tv_MyPartner_level2);
        ll_level2 = findViewById(R.id.ll_MyPartner_level2);
        tv_level3 = findViewById(R.id.tv_MyPartner_level3);
        ll_level3 = findViewById(R.id.ll_MyPartner_level3);

        // Paints the tab for the starting level before any data arrives.
        setChecked(level);

        waiting_dialog = new ZLoadingDialog(context);
        waiting_dialog.setLoadingBuilder(Z_TYPE.LEAF_ROTATE)//设置类型
                .setLoadingColor(Color.RED)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                .setDurationTime(0.5) // 设置动画时间百分比 - 0.5倍
                .setDialogBackgroundColor(Color.parseColor("#CC111111")); // 设置背景色
        // Both the dialog and the waiting pane stay up until the first accepted reply or failure
        // replaces them.
        waiting_dialog.show();
        waitinState();

        img_back.setOnClickListener(this);
        tv_empty.setOnClickListener(this);
        tv_network.setOnClickListener(this);
        tv_level1.setOnClickListener(this);
        tv_level2.setOnClickListener(this);
        tv_level3.setOnClickListener(this);

        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyPartnerAdapter(list_data,context);
        // The adapter is bound to the empty list; rows appear when parseData fills it and calls
        // notifyDataSetChanged.
        recyclerView.setAdapter(adapter);

        initRefresh(refreshLayout,context);
        // First request: page 1 of the starting level.
        getLidtData(token,level,currentPage,pageSize);
    }
    /**
     * 下拉刷新加载样式
     **/
    public void initRefresh(SmartRefreshLayout smartRefreshLayout, Context context) {
        smartRefreshLayout.setDragRate(0.3f);//显示下拉高度/手指真实下拉高度=阻尼效果
        smartRefreshLayout.setHeaderHeight(60f);
        smartRefreshLayout.setFooterHeight(60f);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                doRefresh();
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // With pagecount 3 and page 3 shown, 3 <= 3 turns load-more off; with page 2 shown
                // it asks for page 3. Once off, only doRefresh turns it back on.
                if(pageCount<=currentPage){
                    refreshlayout.setEnableLoadMore(false);
                }else{
                    currentPage++;
                    getLidtData(token,level,currentPage,pageSize);
                }
            }
        });
    }
    /**
     * 刷新
     */
    private void doRefresh(){
        refreshLayout.setEnableLoadMore(true);
        // Going back to page 1 makes parseData clear the list, and makes any reply still on its
        // way for a later page stale.
        currentPage = 1;
        getLidtData(token,level,currentPage,pageSize);
    }
    /**
     * 列表数据
     */
    private void getLidtData(final String access_token, final  int level, final int currentPage, final int pageSize) {
        // The parameters shadow the fields, so the form and the reply tags keep the level and page
        // asked for even if the fields change meanwhile. enqueue hands the call to OkHttp's own
        // threads, so both callbacks run off the UI thread and only post to the handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Numbers are sent as decimal strings in the form body.
                RequestBody requestBodyPost = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("level", "" + level)
                        .add("page", "" + currentPage)
                        .add("pagesize", "" + pageSize)
                        .build();
                final Request request = new Request.Builder()
                        .post(requestBodyPost)
                        .url(stringUtil.getMyPartner())
                        .build();
                //回调
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Message 0 means the list request failed and 1 means it returned a body.
                        // Both are handled on the UI thread, and carry the level and page asked
                        // for in arg1 and arg2.
                        handler.obtainMessage(0, level, currentPage).sendToTarget();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The whole body is read to a string here, off the UI thread, so the
                        // handler only parses text.
                        String responseText = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = responseText;
                        message.arg1 = level;
                        message.arg2 = currentPage;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }
    /**
     * 加载更多
     */
    private void getLidtData_LoadMore(final String access_token, final int level, final int currentPage, final int pageSize) {
        // Sends the same form as getLidtData, but its replies come back as messages 2 and 3, which
        // carry no level or page.
        new Thread() {
            @Override
            public void run() {
                super.run();
                RequestBody requestBodyPost = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("level", "" + level)
                        .add("page", "" + currentPage)
                        .add("pagesize", "" + pageSize)
                        .build();
                final Request request = new Request.Builder()
                        .post(requestBodyPost)
                        .url(stringUtil.getMyPartner())
                        .build();
                //回调
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(final Call call, final Response response) throws IOException {
                        String responseText = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = responseText;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }
    /**
     * Built as a field while the activity is constructed on the main thread, so handleMessage runs
     * on the UI thread, where views and paging fields can be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // A reply for a level or page no longer shown (switched or refreshed since)
                    // is dropped; the request for the current one answers in its place.
                    if (msg.arg1 != level || msg.arg2 != currentPage) break;
                    // Both refresh and load-more are finished because one message answers
                    // pull-to-refresh, load-more and tab switches alike.
                    waiting_dialog.dismiss();
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    // Only a failed first page replaces the screen with the network view. A failed
                    // later page keeps the rows already shown, and the next load-more asks for it
                    // again.
                    if(currentPage == 1){
                        netDonotWork();
                    }else{
                        currentPage--;
                    }
                    break;
                case 1:
                    // Same staleness check as for failures; after a tab switch from 1 to 2, a late
                    // reply tagged level 1 is ignored.
                    if (msg.arg1 != level || msg.arg2 != currentPage) break;
                    waiting_dialog.dismiss();
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    String message = (String) msg.obj;
                    // parseData reads currentPage, which the check above has just matched to this
                    // reply's page.
                    parseData(message);
                    break;
                case 2:
                    // A failure here leaves the list and refresh layout as they are and only shows
                    // a toast.
                    waiting_dialog.dismiss();
                    ToastUtil.showToast_S(context, "检测网络连接");
                    break;
                case 3:
                    // Parsed against whatever currentPage holds now, since this message carries no
                    // page.
                    waiting_dialog.dismiss();
                    String messages = (String) msg.obj;
                    parseData(messages);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 无网络
     */
    private void netDonotWork(){
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
    }
    /**
     * 等待
     */
    private void waitinState(){
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
    }
    /**
     * 无数据
     */
    private void emptyState(){
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }
    /**
     * 普通
     */
    private void normalState(){
        refreshLayout.setVisibility(View.VISIBLE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }
    /**
     * 重置
     */
    private void cleanAllStatu() {
        // Every tab is set to grey first, so setChecked only has to paint the chosen one.
        tv_level1.setTextColor(Color.parseColor(uncheckedColor));
        ll_level1.setBackgroundColor(Color.parseColor(uncheckedColor));
        tv_level2.setTextColor(Color.parseColor(uncheckedColor));
        ll_level2.setBackgroundColor(Color.parseColor(uncheckedColor));
        tv_level3.setTextColor(Color.parseColor(uncheckedColor));
        ll_level3.setBackgroundColor(Color.parseColor(uncheckedColor));
    }

    /**
     * 选中
     */
    private void setChecked(int level) {
        cleanAllStatu();
        // A level outside 1 to 3 leaves all three tabs grey.
        switch (level) {
            case 1:
                tv_level1.setTextColor(Color.parseColor(checkedColor));
                ll_level1.setBackgroundColor(Color.parseColor(checkedColor));
                break;
            case 2:
                tv_level2.setTextColor(Color.parseColor(checkedColor));
                ll_level2.setBackgroundColor(Color.parseColor(checkedColor));
                break;
            case 3:
                tv_level3.setTextColor(Color.parseColor(checkedColor));
                ll_level3.setBackgroundColor(Color.parseColor(checkedColor));
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_MyPartner_level1:
                // The dialog is dismissed again by the next accepted reply or failure for the new
                // level.
                waiting_dialog.show();
                // level must change before doRefresh so the request and the stale check both use
                // the new value; replies still arriving for the old level are then dropped.
                level = 1;
                setChecked(level);
                doRefresh();
                break;
            case R.id.tv_MyPartner_level2:
                waiting_dialog.show();
                level = 2;
                setChecked(level);
                doRefresh();
                break;
            case R.id.tv_MyPartner_level3:
                waiting_dialog.show();
                level = 3;
                setChecked(level);
                doRefresh();
                break;
            case R.id.tv_empty:
                AniUtil.forView(tv_empty, 100, 2);
                // Retrying from the empty or network pane keeps that pane until the reply arrives
                // and parseData or the failure path picks the next one.
                doRefresh();
                break;
            case R.id.tv_network:
                AniUtil.forView(tv_network, 100, 2);
                doRefresh();
                break;
        }
    }
    /**
     * 解析数据
     */
    private void parseData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Expects code and message at the top, and for code 0 a data object holding pagecount
            // and a list of rows.
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            if(code==0){
                JSONObject data = jsonObject.getJSONObject("data");
                // Updated on every successful page, so load-more follows the latest count the
                // server gave.
                pageCount = data.getInt("pagecount");
                if(currentPage == 1){
                    // Clearing only on page 1 makes a refresh or tab switch replace the rows,
                    // while later pages append.
                    list_data.clear();
                }
                JSONArray array = data.getJSONArray("list");
                // Only an empty first page shows the empty pane; an empty later page keeps the
                // list shown and adds nothing.
                if(currentPage ==1 && array.length()==0){//第一页
                    emptyState();
                }else{//有数据
                    normalState();
                    for(int i = 0;i<array.length();i++){
                        // Each row needs all seven fields as strings; a missing one throws
                        // JSONException and goes to the catch below.
                        JSONObject object = (JSONObject) array.get(i);
                        String id = object.getString("id");
                        String createtime = object.getString("createtime");
                        String nickname = object.getString("nickname");
                        String avatar = object.getString("avatar");
                        String ordercount = object.getString("ordercount");
                        String moneycount = object.getString("moneycount");
                        String isagent = object.getString("isagent");
                        MyPartnerBean bean = new MyPartnerBean(id,createtime,nickname,avatar,ordercount,moneycount,isagent);
                        MyPartnerEntity entity = new MyPartnerEntity(bean,MyPartnerEntity.Type_item);
                        list_data.add(entity);
                    }
                    // The whole list is redrawn, since page 1 may have cleared it before
                    // appending.
                    adapter.notifyDataSetChanged();
                }
            }else{
                // A nonzero code shows the server's message, then treats the page like a failed
                // one: page 1 goes to the empty pane, a later page is rolled back.
                ToastUtil.showToast_S(context,message);
                if(currentPage ==1){//第一页
                    emptyState();
                }else{
                    currentPage--;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparseable text on page 1 shows the empty view. On later pages the list stays as it
            // was, and the next load-more asks for that page again.
            if(currentPage ==1){//第一页
                emptyState();
            }else{
                currentPage--;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing would leak its window, and a later reply would dismiss it detached.
        waiting_dialog.dismiss();
        super.onDestroy();
    }
}
