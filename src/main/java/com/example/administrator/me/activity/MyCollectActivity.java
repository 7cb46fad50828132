/*
 * Shows the signed-in user's collected goods as a paged list, with pull-to-refresh, load-more on
 * scroll, an edit mode for choosing and deleting entries, and a tap that opens a goods detail
 * screen. Each request is sent with OkHttp from a background thread, and each callback turns its
 * result into a Message for the main-thread handler. The message's what code picks the path: 0 and
 * 1 for a page-1 load, 4 for load-more, 3 for a delete reply and 2 for a failure shown as a toast.
 * Both page paths end in parseData, which fills list_data, sets pageCount and picks one of four
 * views: waiting, empty, network error or the list. currentPage and pageCount are shared by the
 * scroll listener, the handler and parseData, and together they decide when another page is
 * requested and when the footer row is added.
 */
package com.example.administrator.me.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.example.administrator.me.adapter.MyCollectAdapter;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.listener.EndlessRecyclerOnScrollListener;
import com.example.administrator.me.usercenter_entity.BackBean;
import com.example.administrator.me.usercenter_entity.MyCollectBean;
import com.example.administrator.me.usercenter_entity.MyCollectEntity;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The worker threads use only client, stringUtil, gson and handler; list_data, currentPage and
 * pageCount are changed only by code running on the main thread.
 */
public class MyCollectActivity extends Activity implements View.OnClickListener {

    private CheckBox checkBox_selectAll;
    private ImageView img_back;
    private TextView tv_title, tv_edit, tv_delCollect, tv_network, tv_empty;
    private LinearLayout ll_del, ll_waiting, ll_network, ll_empty;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private MyLinearLayoutManager layoutManager;
    private MyCollectAdapter adapter;
    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();
    private Context context = this;
    /**
     * Rows shown by the adapter are item rows holding a MyCollectBean plus a footer row with null
     * data. Code that walks the list checks getItemType before calling getData.
     */
    private List<MyCollectEntity> list_data = new ArrayList<>();
    private String token = "";
    /**
     * currentPage is the page last requested, starting at 1. doRefresh resets it, onLoadMore
     * raises it, and a failed load-more lowers it again.
     */
    private int currentPage = 1;
    /**
     * Sent as the pagesize form field on every page request.
     */
    private int pageSize = 10;
    /**
     * The page total from the last successful reply. It stays 1 until then, so onLoadMore asks for
     * nothing before the first reply arrives.
     */
    private int  pageCount =1;
    private StringUtil stringUtil = new StringUtil();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_collect);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);

        // The token from the starting Intent is sent with every list and delete request and passed
        // on to the detail screen.
        token = getIntent().getStringExtra("access_token");
        initView();

    }

    private void initView() {

        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        tv_edit = findViewById(R.id.tv_edit);
        ll_del = findViewById(R.id.ll_deleteCollect);
        checkBox_selectAll = findViewById(R.id.checkbox_selectAllCollect);
        tv_delCollect = findViewById(R.id.tv_deleteCollect);
        recyclerView = findViewById(R.id.rv_MyCollect);
        refreshLayout = findViewById(R.id.refresh_MyCollect);
        ll_waiting = findViewById(R.id.ll_waiting);
        ll_network = findViewById(R.id.ll_network);
        ll_empty = findViewById(R.id.ll_empty);
        tv_network = findViewById(R.id.tv_network);
        tv_empty = findViewById(R.id.tv_empty);
        tv_title.setText("我的收藏");
        // The delete bar stays hidden until doEditOrComplate enters edit mode.
        ll_del.setVisibility(View.GONE);
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts outside edit mode; doEditOrComplate switches it with setEditState.
        adapter = new MyCollectAdapter(list_data, context, false);
        recyclerView.setAdapter(adapter);
        // One listener serves both the row checkbox and the whole row; the view id tells them
        // apart in childClickListener.
        adapter.setOnItemChildClickListener(childClickListener);

        // The waiting view stays up until the first reply makes parseData or the handler pick the
        // empty, network or list view.
        waitinState();
        img_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        checkBox_selectAll.setOnClickListener(this);
        tv_delCollect.setOnClickListener(this);
        tv_empty.setOnClickListener(this);
        tv_network.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                doRefresh();
            }
        });

        // The listener is added before the first request, but it stays idle while pageCount is 1.
        doLoadMore();

        getListData(token, currentPage, pageSize);

    }

    /**
     * Adds an endless-scroll listener that asks for the next page only while pageCount is greater
     * than currentPage. For example, with pagecount 3, scrolling requests page 2 and then page 3,
     * and nothing after that.
     */
    private void doLoadMore() {
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (pageCount>currentPage){
                    // currentPage is advanced before the request is sent, so parseData compares
                    // the page just requested against pageCount when deciding on the footer. A
                    // failed load-more lowers it again, so the page is requested again.
                    currentPage = currentPage + 1;
                    getListData_LoadMore(token, currentPage, pageSize);
                }

            }
        });
    }

    /**
     * Reloads from page 1. The reply goes through handler case 1, which clears list_data first, so
     * the rows are replaced rather than appended. The swipe gesture, both retry taps and a
     * successful delete all use this.
     */
    private void doRefresh() {
        currentPage =1;
        getListData(token, currentPage, pageSize);
    }

    /**
     * The currentPage and pageSize parameters shadow the fields: the request sends the values
     * passed in, while parseData later reads the field. A network failure sends what 0, which
     * shows the network view. Any HTTP reply body, whatever its status, is sent as what 1 and
     * judged by its JSON code in parseData.
     */
    private void getListData(final String access_token, final int currentPage, final int pageSize) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("page", currentPage + "")
                        .add("pagesize", pageSize + "")
                        .build();
                Request request = new Request.Builder()
                        .post(formBody)
                        .url(stringUtil.getMyCollect())
                        .build();
                // enqueue returns at once and OkHttp runs the callback on its own thread, which is
                // why results go through handler instead of touching views here.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = result;

                        handler.sendMessage(message);
                    }
                });
            }
        }.start();

    }

    /**
     * Sends the same request as getListData, but replies go to handler case 4, which appends to
     * list_data without clearing it.
     */
    private void getListData_LoadMore(final String access_token, final int currentPage, final int pageSize) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("page", currentPage + "")
                        .add("pagesize", pageSize + "")
                        .build();
                Request request = new Request.Builder()
                        .post(formBody)
                        .url(stringUtil.getMyCollect())
                        .build();
                // The currentPage captured here is the value onLoadMore has just raised.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failed load-more only shows a toast and keeps the rows already loaded;
                        // arg1 1 marks it as load-more, so the handler lowers currentPage.
                        handler.sendMessage(handler.obtainMessage(2, 1, 0));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 4;
                        message.obj = result;

                        handler.sendMessage(message);
                    }
                });
            }
        }.start();

    }

    /**
     * Each of the four state methods shows exactly one of refreshLayout, ll_empty, ll_network and
     * ll_waiting and hides the other three. This one shows the network-error view, whose
     * tv_network tap retries.
     */
    private void netDonotWork() {
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
    }

    /**
     * Shown before the first request is sent; no other code in this class calls it.
     */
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

    /**
     * Called by parseData as soon as a successful reply brings at least one row.
     */
    private void normalState() {
        refreshLayout.setVisibility(View.VISIBLE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_empty:
                AniUtil.forView(tv_empty, 100, 2);
                doRefresh();
                break;

            case R.id.tv_network:
                AniUtil.forView(tv_network, 100, 2);
                doRefresh();
                break;

            case R.id.img_back:
                finish();
                break;
            case R.id.tv_edit:
                doEditOrComplate();
                break;
            case R.id.tv_deleteCollect:
                showMyDialog(token);
                break;
            case R.id.checkbox_selectAllCollect:
                doSelectAll(checkBox_selectAll.isChecked());
                break;
        }

    }

    /**
     * The label text itself holds the edit state: it is compared with the two literals this method
     * sets, so a label that matches neither makes the tap do nothing. Entering edit mode clears
     * every item's selection and the select-all box. Leaving it hides the delete bar and unchecks
     * select-all, but keeps the item selections as they are.
     */
    private void doEditOrComplate() {
        if (tv_edit.getText().toString().equals("完成")) {
            ll_del.setVisibility(View.GONE);
            tv_edit.setText("编辑");
            adapter.setEditState(false);
            adapter.notifyDataSetChanged();
            checkBox_selectAll.setChecked(false);
        } else if (tv_edit.getText().toString().equals("编辑")) {
            ll_del.setVisibility(View.VISIBLE);
            tv_edit.setText("完成");
            // 初始化所有可选的对象
            for (int i = 0; i < list_data.size(); i++) {
                if (list_data.get(i).getItemType() == MyCollectEntity.Type_item) {
                    list_data.get(i).getData().setSelect(false);
                }
            }
            adapter.setEditState(true);
            adapter.notifyDataSetChanged();
            checkBox_selectAll.setChecked(false);
        }
    }

    /**
     * Sets every item row's selection to b and skips the footer, whose data is null; one
     * notifyDataSetChanged then redraws all checkboxes.
     */
    private void doSelectAll(boolean b) {
        for (int i = 0; i < list_data.size(); i++) {
            if (list_data.get(i).getItemType() == MyCollectEntity.Type_item) {
                list_data.get(i).getData().setSelect(b);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * position indexes list_data directly, so the adapter rows must line up with list_data entries
     * one to one.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.checkbox_Item_MyCollect:
                    // The checkbox has already toggled when this runs, so its state is copied into
                    // the bean, where getIDs and isSelectAll read it.
                    CheckBox checkBox = (CheckBox) adapter.getViewByPosition(recyclerView, position, R.id.checkbox_Item_MyCollect);
                    boolean b = checkBox.isChecked();
                    if (b) {
                        list_data.get(position).getData().setSelect(true);
                    } else {
                        list_data.get(position).getData().setSelect(false);
                    }
                    // Select-all ends up checked only when all item rows agree and row 0 is
                    // selected, that is, when every item is selected. With three rows all selected
                    // it is checked; with all cleared, or a mix, it is unchecked.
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
                case R.id.item_MyCollect:
                   // Opens the detail screen with the goods id of the tapped row, not its
                   // collection id, plus the same token.
                   MyCollectBean bean = list_data.get(position).getData();
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("id", bean.getGoodsid());
                    intent.putExtra("access_token", token);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Returns true when every item row has the same selection as row 0, whether all are selected
     * or all are cleared. Row 0 is read without a type check, so it must be an item row with data.
     */
    private boolean isSelectAll() {
        boolean boo = list_data.get(0).getData().isSelect();
        for (int i = 0; i < list_data.size(); i++) {
            if (list_data.get(i).getItemType() == MyCollectEntity.Type_item) {
                if (boo != list_data.get(i).getData().isSelect()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds a comma-separated list of the collection ids of the selected item rows, in list
     * order. For example, rows with ids 3, 7 and 9 where 7 is unselected give "3,9". An empty
     * string means nothing is selected, and showMyDialog checks for that.
     */
    private String getIDs() {
        String result = "";
        List<String> id_list = new ArrayList<>();
        for (int i = 0; i < list_data.size(); i++) {
            if (list_data.get(i).getItemType() == MyCollectEntity.Type_item) {
                if (list_data.get(i).getData().isSelect()) {
                    id_list.add(list_data.get(i).getData().getId());
                }
            }
        }
        // Only the last id is written without a trailing comma.
        for (int j = 0; j < id_list.size(); j++) {
            if (j == id_list.size() - 1) {
                result = result + id_list.get(j);
            } else {
                result = result + id_list.get(j) + ",";
            }
        }
        return result;
    }

    /**
     * Posts the ids to the delete URL. A network failure sends what 2 with arg1 left at 0, so the
     * handler shows a toast and leaves currentPage alone.
     */
    private void doDeleteCollect(final String access_token, final String ids) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("ids", ids)
                        .build();
                Request request = new Request.Builder()
                        .post(formBody)
                        .url(stringUtil.getDelMyCollect())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        // The delete reply is parsed into BackBean on the callback thread, so case
                        // 3 receives an object rather than a string. A body that is not the bean
                        // is handled as onFailure is.
                        BackBean returnBean;
                        try {
                            returnBean = gson.fromJson(result, BackBean.class);
                        } catch (Exception e) {
                            returnBean = null;
                        }
                        if (returnBean == null) {
                            onFailure(call, null);
                            return;
                        }

                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = returnBean;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * ids is read once, when delete is tapped, and the confirm button sends exactly that string.
     * An empty selection shows a toast and opens no dialog.
     */
    private void showMyDialog(final String access_token) {
        final String ids = getIDs();
        if (ids.equals("")) {
            ToastUtil.showToast_S(context, "请选择要删除的收藏");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("确定要删除收藏？");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    doDeleteCollect(access_token, ids);
                }
            });
            builder.create().show();
        }
    }

    /**
     * The handler is made with the no-argument constructor while the activity is built on the main
     * thread, so it binds to the main looper and every case below runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // netDontWork
                    // Stops a spinner started by a swipe refresh; an initial load or a retry tap
                    // has none running.
                    refreshLayout.setRefreshing(false);
                    netDonotWork();

                    break;
                case 1: //successful response
                    // reset list
                    refreshLayout.setRefreshing(false);
                    // Clearing before parsing makes a page-1 reply replace the whole list. If the
                    // reply turns out to be an error, the list stays empty behind the network
                    // view.
                    list_data.clear();
                    adapter.notifyDataSetChanged();
                    String result = (String) msg.obj;
                    parseData(result);

                    break;

                case 2:
                    // arg1 1 comes only from the load-more failure. It undoes the increment made
                    // in onLoadMore, so the next scroll asks for the same page again.
                    if (msg.arg1 == 1) currentPage--;
                    ToastUtil.showToast_S(context, "检查网络连接");
                    break;
                case 3: // delete result
                    BackBean bean = (BackBean) msg.obj;

                    int code3 = bean.getCode();
                    String message3 = bean.getMessage();
                    // Code 0 means the delete worked: page 1 is reloaded to drop the removed rows,
                    // and RefreshEvent is posted for EventBus subscribers. Any other code only
                    // shows the server's message, and the rows and selections stay as they were.
                    if (code3 == 0) {
                        ToastUtil.showToast_S(context, message3);
                        doRefresh();
                        EventBus.getDefault().post(new RefreshEvent());
                    } else {
                        ToastUtil.showToast_S(context, message3);
                    }

                    break;
                case 4: // loadMore
                    String load_result = (String) msg.obj;
                    // The refresh spinner is not touched here, since load-more never starts it.
                    parseData(load_result);
                    break;
            }
        }
    };


    /**
     * Reads code and message, and on success data.pagecount and data.list, taking every list field
     * as a string. A missing field throws JSONException and ends in the catch below. The outcome
     * depends on the currentPage field, meaning the page last requested, not on which request this
     * reply belongs to.
     */
    private void parseData(String data) {
        try {
            JSONObject object = new JSONObject(data);
            int code = object.getInt("code");
            String message = object.getString("message");
            if (code == 0) {
                JSONObject object2 = object.getJSONObject("data");
                // pageCount is set on every successful reply, and the next onLoadMore check uses
                // the new value.
                pageCount = object2.getInt("pagecount");
                JSONArray array = object2.getJSONArray("list");
                // An empty first page shows the empty view, where tapping tv_empty retries through
                // doRefresh; an empty later page adds nothing.
                if (array.length() == 0) {
                    if (currentPage == 1) emptyState();
                } else {
                    normalState();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object3 = (JSONObject) array.get(i);
                        String id = object3.getString("id");
                        String goodsid = object3.getString("goodsid");
                        String title = object3.getString("title");
                        String thumb = object3.getString("thumb");
                        String marketprice = object3.getString("marketprice");
                        String productprice = object3.getString("productprice");
                        String merchid = object3.getString("merchid");
                        MyCollectBean bean = new MyCollectBean(id, goodsid, title, thumb, marketprice,
                                productprice, merchid, false);
                        // Every row starts unselected, so rows loaded while in edit mode show an
                        // empty checkbox.
                        MyCollectEntity entity = new MyCollectEntity(MyCollectEntity.Type_item, bean);

                        list_data.add(entity);
                        adapter.notifyDataSetChanged();
                    }


                    // last page reached: append the footer item
                    if (currentPage == pageCount) {
                        // For example, with pagecount 3, pages 1 and 2 add no footer and page 3
                        // does. With pagecount 1 the footer follows page 1 at once, and onLoadMore
                        // then asks for nothing more.
                        MyCollectEntity entity = new MyCollectEntity(MyCollectEntity.Type_footer, null);
                        list_data.add(entity);
                        adapter.notifyDataSetChanged();
                    }

                }

            } else if (code == 130) {
                // Code 130 ends the session: the message is shown, the stored preferences are
                // cleared, LogoutEvent is posted and this screen closes.
                ToastUtil.showToast_S(context, message);
                SpUtils.clear(context);
                EventBus.getDefault().post(new LogoutEvent());
                finish();
            } else {
                ToastUtil.showToast_S(context, message);
                // A failed page 1 shows the network view; a failed load-more lowers currentPage.
                if (currentPage == 1) netDonotWork(); else currentPage--;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not the expected JSON is handled like a non-zero code, except that no
            // message is shown.
            if (currentPage == 1) netDonotWork(); else currentPage--;
        }
    }


}
