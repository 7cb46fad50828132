/*
 * Shows a paged list of announcements fetched by POST with the access token from the intent, and
 * opens the detail screen when a row is tapped. Each request starts a new thread that enqueues an
 * OkHttp call, and the callbacks post codes 0 to 3 to the main-thread handler. The handler parses
 * the reply and switches among four panels: waiting, network error, empty and the list. Refresh
 * and the retry taps set currentPage to 1 and replace the rows when the reply comes back. The
 * scroll listener raises currentPage and appends rows, while setListData updates pageCount, which
 * the listener reads on its next check.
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
import com.example.administrator.me.adapter.MessageAnnouncementAdapter;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.listener.EndlessRecyclerOnScrollListener;
import com.example.administrator.me.usercenter_entity.MessageAnnouncementBean;
import com.example.administrator.me.usercenter_entity.MessageAnnouncementEntity;
import com.example.administrator.me.usercenter_entity.MessageAnnouncementItemEntity;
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

//消息公告界面
public class MessageAnnouncementActivity extends Activity implements View.OnClickListener {
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the activity itself and is passed to the layout manager, the adapter, the toasts and
     * the detail intent.
     */
    private Context context = this;
    private RecyclerView recyclerView;
    private OkHttpClient client = new OkHttpClient();
    private LinearLayout ll_waiting;
    private LinearLayout ll_network;
    private LinearLayout ll_empty;
    private Gson gson = new Gson();
    /**
     * The adapter is built on this same list, so rows are changed here and then announced with
     * notifyDataSetChanged. It holds item entries, followed by a footer entry once the last page
     * has been appended.
     */
    private List<MessageAnnouncementEntity> list_data = new ArrayList<>();
    private ImageView img_back;
    private TextView tv_title;
    private MessageAnnouncementAdapter adapter;
    private TextView tv_empty;
    private TextView tv_network;
    private MyLinearLayoutManager layoutManager;
    /**
     * Read from the access_token extra in onCreate, sent with every list request and forwarded to
     * the detail screen.
     */
    private String token = "";
    //分页参数：当前页，每页数量，总页数
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * Starts at 1, so the load-more check (pageCount > currentPage) fails until a reply has set
     * the real page count.
     */
    private int pageCount = 1;
    /**
     * Supplies the list endpoint URL used by both request methods.
     */
    private StringUtil stringUtil = new StringUtil();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView, because initView sends the first request with this token.
        token = getIntent().getStringExtra("access_token");
        setContentView(R.layout.layout_message_announcement);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        tv_title.setText("消息公告");
        recyclerView = findViewById(R.id.rv_MessageAnnouncement);
        refreshLayout = findViewById(R.id.refresh_MessageAnnouncement);
        ll_waiting = findViewById(R.id.ll_waiting);
        ll_network = findViewById(R.id.ll_network);
        ll_empty = findViewById(R.id.ll_empty);
        tv_network = findViewById(R.id.tv_network);
        tv_empty = findViewById(R.id.tv_empty);

        // The waiting panel stays up until the first reply makes the handler pick another panel.
        waitinState();
        img_back.setOnClickListener(this);
        tv_empty.setOnClickListener(this);
        tv_network.setOnClickListener(this);
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MessageAnnouncementAdapter(list_data, context);
        recyclerView.setAdapter(adapter);
        // Row taps arrive as item child clicks and are routed to childClickListener by view id.
        adapter.setOnItemChildClickListener(childClickListener);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // The spinner is turned off again in handler cases 0 and 1, when the first-page
                // reply or failure arrives.
                doRefresh();
            }
        });
        //加载更多
        doLoadMore();

        //获取数据
        getMessageList(token, currentPage, pageSize);
    }

    //加载更多
    private void doLoadMore() {
        // A page is requested only while more pages remain. currentPage is raised before the
        // request, so the request carries the new number; with pageCount 3 and currentPage 1, page
        // 2 is fetched. A failed load-more lowers it again in the handler, so the page is retried.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (pageCount > currentPage) {
                    currentPage = currentPage + 1;
                    getMessageList_LoadMore(token, currentPage, pageSize);
                }
            }
        });
    }

    //刷新
    private void doRefresh() {
        // Resetting to 1 makes setListData treat the reply as the first page. An empty result then
        // shows the empty panel, and a one-page result gets its footer at once.
        currentPage = 1;
        getMessageList(token, currentPage, pageSize);
    }

    //获取消息列表
    private void getMessageList(final String access_token, final int currentPage, final int pageSize) {
        // The parameters shadow the fields, so the request carries the page number passed in.
        // enqueue runs the call on OkHttp's own threads, so both callbacks run off the main thread
        // and only hand results to handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("page", "" + currentPage)
                        .add("pagesize", "" + pageSize)
                        .build();
                final Request request = new Request.Builder()
                        .post(body)
                        .url(stringUtil.getGetMessageAnnouncenmentList())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Code 0 marks a failed first-page request, and the handler shows the
                        // network panel for it.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here, off the main thread, and passed as msg.obj under
                        // code 1, whatever the HTTP status was.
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

    //加载更多
    private void getMessageList_LoadMore(final String access_token, final int currentPage, final int pageSize) {
        // This is the same request as getMessageList but uses codes 2 and 3, so the handler
        // appends instead of clearing and a failure shows only a toast and lowers currentPage.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("page", "" + currentPage)
                        .add("pagesize", "" + pageSize)
                        .build();
                final Request request = new Request.Builder()
                        .post(body)
                        .url(stringUtil.getGetMessageAnnouncenmentList())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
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

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views and list_data. Codes 0 and 1 come from first-page requests, and codes 2
     * and 3 from load-more.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://网络未连接,或者其他原因
                    refreshLayout.setRefreshing(false);
                    netDonotWork();
                    break;
                case 1:
                    refreshLayout.setRefreshing(false);
                    // The old rows are dropped before parsing, so the new first page replaces
                    // whatever was shown.
                    list_data.clear();
                    adapter.notifyDataSetChanged();
                    String result = (String) msg.obj;
                    //解析数据
                    parseData(result);
                    break;
                case 2://加载更多时，网络未连接
                    // Undoes the increment made in onLoadMore. For example, if page 3 fails,
                    // currentPage goes back to 2 and the next scroll to the end asks for page 3
                    // again.
                    currentPage--;
                    ToastUtil.showToast_S(context, "检测网络连接");
                    break;
                case 3://加载更多
                    // Parsed straight into the bean. Only code 0 appends rows; any other code,
                    // including 130, only shows the server message. A body that is not the bean
                    // is handled as a network failure (case 2).
                    MessageAnnouncementBean bean;
                    try {
                        bean = gson.fromJson((String) msg.obj, MessageAnnouncementBean.class);
                    } catch (Exception e) {
                        bean = null;
                    }
                    if (bean == null) {
                        // Re-posting code 2 reuses its handling: currentPage is lowered and the
                        // network toast appears.
                        handler.sendEmptyMessage(2);
                    } else if (bean.getCode() == 0) {
                        //加载更多
                        setListData(bean);
                    } else {
                        currentPage--;
                        ToastUtil.showToast_S(context, bean.getMessage());
                    }
                    break;
            }
        }
    };


    //网络无连接或者其他问题状态
    private void netDonotWork() {
        // Each of the four state methods shows exactly one of the list, empty, network and waiting
        // panels and hides the other three.
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
    }

    //等待中状态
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

    @Override
    public void onClick(View v) {
        // Both retry taps run the same refresh as a swipe. The empty or network panel stays on
        // screen until the reply switches panels.
        int id = v.getId();
        if (id == R.id.tv_empty) {//重新加载
            AniUtil.forView(tv_empty, 100, 2.0);
            doRefresh();//刷新
        } else if (id == R.id.tv_network) {//重新加载
            AniUtil.forView(tv_network, 100, 2.0);
            doRefresh();//刷新
        } else if (id == R.id.img_back) {//返回
            finish();
        }
    }

    /**
     * Only taps on the row container open details. position indexes list_data directly, which
     * matches the adapter because the adapter was built on this list.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            if (view.getId() == R.id.rl_item_MessageAnnouncement) {
                // The announcement's id and the token go to the detail screen as intent extras,
                // and it sends them back to the server.
                String notice_id = list_data.get(position).getData().getId();
                Intent intent = new Intent(context, MessageAnnouncementDetailActivity.class);
                intent.putExtra("access_token", token);
                intent.putExtra("notice_id", notice_id);
                startActivity(intent);
            }
        }
    };

    //解析数据
    private void parseData(String result) {
        try {
            // getInt and getString throw JSONException when "code" or "message" is missing. That
            // lands in the catch, which shows the network view as a failed request does.
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            // Code 0 fills the list, code 130 logs out, and any other code shows the server
            // message with the network panel.
            if (code == 0) {
                MessageAnnouncementBean bean = gson.fromJson(result, MessageAnnouncementBean.class);
                setListData(bean);
            } else if (code == 130) {
                ToastUtil.showToast_S(context, message);
                // Saved preferences are cleared and a LogoutEvent is posted on the default
                // EventBus for its subscribers, then this screen closes.
                SpUtils.clear(context);
                //推送退出登录事件
                EventBus.getDefault().post(new LogoutEvent());
                finish();
            } else {
                ToastUtil.showToast_S(context, message);
                netDonotWork();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            netDonotWork();
        }
    }

    //设置数据
    private void setListData(MessageAnnouncementBean bean) {
        // pageCount comes from every successful reply, before anything else, so it decides the
        // next onLoadMore check.
        pageCount = bean.getData().getPagecount();
        // An empty first page shows the empty panel. An empty later page changes nothing: no rows,
        // no footer, and currentPage keeps its raised value.
        if (currentPage == 1 && bean.getData().getList().size() == 0) {
            emptyState();
        } else if (bean.getData().getList().size() > 0) {
            normalState();
            for (int i = 0; i < bean.getData().getList().size(); i++) {
                String id = bean.getData().getList().get(i).getId();
                String uniacid = bean.getData().getList().get(i).getUniacid();
                String displayorder = bean.getData().getList().get(i).getDisplayorder();
                String title = bean.getData().getList().get(i).getTitle();
                String thumb = bean.getData().getList().get(i).getThumb();
                String link = bean.getData().getList().get(i).getLink();
                String detail = bean.getData().getList().get(i).getDetail();
                String status = bean.getData().getList().get(i).getStatus();
                String createtime = bean.getData().getList().get(i).getCreatetime();
                String shopid = bean.getData().getList().get(i).getShopid();
                String iswxapp = bean.getData().getList().get(i).getIswxapp();
                // Each server item is copied field by field into an item entity, then wrapped as a
                // Type_item entry.
                MessageAnnouncementItemEntity entity = new MessageAnnouncementItemEntity(id, uniacid, displayorder, title, thumb, link, detail, status, createtime, shopid, iswxapp);
                //类型0：普通条目
                MessageAnnouncementEntity itementity = new MessageAnnouncementEntity(MessageAnnouncementEntity.Type_item, entity);
                list_data.add(itementity);
                adapter.notifyDataSetChanged();
            }

            // The footer marks the last page. With pageCount 3 it follows the rows of page 3, and
            // with pageCount 1 it follows the first page.
            if (currentPage == pageCount) {
                //类型1：底部条目
                MessageAnnouncementEntity footerentity = new MessageAnnouncementEntity(MessageAnnouncementEntity.Type_footer, null);
                list_data.add(footerentity);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
