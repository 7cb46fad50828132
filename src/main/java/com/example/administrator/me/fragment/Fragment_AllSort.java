/*
 * Shows a paged product list with keyword search, three sort tabs (composite, sales, price), a
 * filter popup of server categories and six flag tags, and a toggle between a two-column grid and
 * a single-column list. Every change of query writes the shared filter fields and then calls
 * getGoodsList, usually through doRefresh. OkHttp callbacks pass the raw response body to the
 * handler, which parses it on the handler's looper into list_goods and then wraps each item into
 * list_data, the list the adapter renders. Scrolling to the end requests further pages while
 * currentPage is below pageCount. Each first-page reply is also saved through SpUtils, and a
 * cached copy is shown when a first-page request fails.
 */
package com.example.administrator.me.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.me.R;
import com.example.administrator.me.activity.GoodsDetailActivity;
import com.example.administrator.me.adapter.AllSortAdapter;
import com.example.administrator.me.adapter.FilterAdapter;
import com.example.administrator.me.adapter.TagAdapter;
import com.example.administrator.me.allsort_entity.FilterEntity;
import com.example.administrator.me.allsort_entity.GoodsEntity_AllSort;
import com.example.administrator.me.allsort_entity.GoodsItemEntity;
import com.example.administrator.me.allsort_entity.TagBean;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.listener.EndlessRecyclerOnScrollListener;
import com.example.administrator.me.utils.AniUtil;
import com.example.administrator.me.utils.MyGridLayoutManager;
import com.example.administrator.me.utils.MyLinearLayoutManager;
import com.example.administrator.me.utils.SpUtils;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.hhl.library.FlowTagLayout;
import com.hhl.library.OnTagSelectListener;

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

public class Fragment_AllSort extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach, which runs before onCreateView, so it is available for preferences, toasts
     * and inflation from initView on.
     */
    protected Activity context;
    /**
     * Four of these are state panels. netDonotWork, waitinState, emptyState and normalState each
     * make exactly one of refreshLayout, ll_empty, ll_network and ll_waiting visible and hide the
     * other three.
     */
    private LinearLayout ll_Synthesis, ll_Sales, ll_Price, ll_Filter, ll_waiting,
            ll_network, ll_empty;

    private TextView tv_network, tv_empty, tv_cancleFilter, tv_sureFilter;
    private ImageView img_clean, img_showtype;
    private RecyclerView recyclerView, rv_Filter;
    private SwipeRefreshLayout refreshLayout;
    private EditText et_search;
    private TextView tv_Synthesis, tv_Sales, tv_Price, tv_Price_up, tv_Price_down, tv_Filter;
    private AllSortAdapter adapter;
    private FilterAdapter adapter_Filter;
    private MyLinearLayoutManager layoutManager_Filter;
    /**
     * Grid with two columns, used while modelType is 0. layoutManager_L is the vertical list used
     * while it is 1. Both are built once in initView and swapped on recyclerView.
     */
    private MyGridLayoutManager layoutManager;
    private MyLinearLayoutManager layoutManager_L;
    private FlowTagLayout flowTagLayout;
    private TagAdapter<TagBean> tagAdapter;
    /**
     * A new popup is built each time the filter tab is tapped. The cancel and confirm buttons that
     * dismiss it exist only inside that popup.
     */
    private PopupWindow popupWindow;


    /**
     * One client is shared by the category request, first-page requests and load-more requests.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * list_data is the list the adapter was built with, so it changes only by being mutated and
     * followed by notifyDataSetChanged. list_goods holds only the page being parsed and is cleared
     * at the start of each parse.
     */
    private List<GoodsEntity_AllSort> list_data = new ArrayList<>();
    private List<GoodsItemEntity> list_goods = new ArrayList<>();

    //点击后变红色，原生颜色变灰
    private String checkedColor = "#fd5454";
    private String unCheckedColor = "#666666";
    private List<TagBean> list_tag = new ArrayList<>();//可以选择的筛选标签
    /**
     * Kept after the popup closes, so the same tags appear checked when it reopens. Only doSearch
     * and an empty selection in the popup clear it.
     */
    private List<TagBean> list_checked_tag = new ArrayList<>();//选中的筛选标签
    /**
     * Filled by parseSortData and shared with FilterAdapter. The entry marked checked is the
     * category whose id was last copied into cate.
     */
    private List<FilterEntity> list_Filter = new ArrayList<>();

    /**
     * Holds 1 or 2 and flips on every price tap. At 1, the next tap sorts by minprice descending.
     * At 2, the next tap sorts ascending.
     */
    private int price_Order = 1;
    private int modelType = 0;//商品模式，缩略图模式为0，大图模式为1
    /**
     * Read from preferences in initView and again on RefreshEvent or LogoutEvent. It is sent with
     * every list request and passed on to the detail screen.
     */
    private String token = "";
    /**
     * Pages are 1-based. Example: with pageCount 3, scrolling loads page 2, then page 3, and then
     * stops because 3 > 3 is false.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    private int pageCount = 1;

    //筛选条件
    private String keywords = "";
    /**
     * Each of these strings is sent unchanged as a form field, empty strings included. The flag
     * fields hold either "" or "1", order holds "", "sales" or "minprice", and by holds "desc" or
     * "asc".
     */
    private String cate = "";
    private String isrecommand = "";
    private String isnew = "";
    private String ishot = "";
    private String isdiscount = "";
    private String issendfree = "";
    private String istime = "";
    private String order = "";
    private String by = "desc";
    /**
     * Read once in initView. Later caching in handler case 1 writes only to preferences, so the
     * case 0 fallback parses whatever this field held at startup.
     */
    private String spAllSortData = "";
    private StringUtil stringUtil = new StringUtil();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_all_sort, container, false);
        // Views are looked up, listeners attached and the first requests started before the view
        // is returned.
        initView(view);
        return view;
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        token = (String) SpUtils.get(context, "access_token", "");
        // Needed so the two @Subscribe methods receive events. It is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        refreshLayout = view.findViewById(R.id.refresh_AllSort);
        recyclerView = view.findViewById(R.id.rv_AllSort);

        ll_waiting = view.findViewById(R.id.ll_waiting);
        ll_network = view.findViewById(R.id.ll_network);
        tv_network = view.findViewById(R.id.tv_network);
        ll_empty = view.findViewById(R.id.ll_empty);
        tv_empty = view.findViewById(R.id.tv_empty);

        et_search = view.findViewById(R.id.et_search);
        // Only the search action of the keyboard triggers a query, through searchListener.
        et_search.setOnEditorActionListener(searchListener);
        img_clean = view.findViewById(R.id.img_close);
        img_showtype = view.findViewById(R.id.img_type);

        ll_Synthesis = view.findViewById(R.id.ll_Synthesis);
        tv_Synthesis = view.findViewById(R.id.tv_Synthesis);
        ll_Sales = view.findViewById(R.id.ll_Sales);
        tv_Sales = view.findViewById(R.id.tv_Sales);
        ll_Price = view.findViewById(R.id.ll_Price);
        tv_Price = view.findViewById(R.id.tv_Price);
        tv_Price_up = view.findViewById(R.id.tv_Price_up);
        tv_Price_down = view.findViewById(R.id.tv_Price_down);
        ll_Filter = view.findViewById(R.id.ll_Filter);
        tv_Filter = view.findViewById(R.id.tv_Filter);

        // Fills the six tag labels and starts the category request, which runs alongside the first
        // list request below.
        initTagData();
        // The composite tab starts highlighted because order starts empty, which is the composite
        // sort.
        tv_Synthesis.setTextColor(Color.parseColor(checkedColor));

        // The loading panel stays until the handler switches state on the first reply.
        waitinState();
        spAllSortData = (String) SpUtils.get(context, "allSortData", "");

        layoutManager_L = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        layoutManager = new MyGridLayoutManager(context, 2);
        // Starts with the grid because modelType starts at 0.
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AllSortAdapter(list_data, context);
        recyclerView.setAdapter(adapter);
        // The same listener is also attached to the filter adapter in showPopupWindow. The view id
        // tells the two apart.
        adapter.setOnItemChildClickListener(childClickListener);
        tv_network.setOnClickListener(this);
        tv_empty.setOnClickListener(this);

        img_showtype.setOnClickListener(this);
        ll_Synthesis.setOnClickListener(this);
        ll_Sales.setOnClickListener(this);
        ll_Price.setOnClickListener(this);
        ll_Filter.setOnClickListener(this);
        img_clean.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                doRefresh();
            }
        });
        // Attaches the endless-scroll listener once. It reads currentPage and pageCount at each
        // trigger.
        doLoadMore();
        // First request: page 1, pagesize 10, no keywords or filters, and by "desc".
        getGoodsList(token, currentPage, pageSize, keywords, cate, isrecommand, isnew, ishot, isdiscount, issendfree, istime, order, by);
    }

    /**
     * 初始化筛选数据
     */
    private void initTagData() {
        // These labels are also the keys. getCheckedData and showPopupWindow match tags by these
        // exact strings, so a renamed label here must be renamed there too.
        list_tag.add(new TagBean("推荐商品", false));
        list_tag.add(new TagBean("新品上市", false));
        list_tag.add(new TagBean("热卖商品", false));
        list_tag.add(new TagBean("促销商品", false));
        list_tag.add(new TagBean("卖家包邮", false));
        list_tag.add(new TagBean("限时抢购", false));
        getSortData();
    }

    private void getSortData() {
        // The OkHttp callbacks run on OkHttp's own threads, so results go through the handler
        // instead of touching views here.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Request request = new Request.Builder()
                        .url(stringUtil.getGetGoodsSort())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Failure posts what 2 with arg1 0, so currentPage is left alone and only
                        // a toast appears.
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the callback thread, and only the resulting string
                        // crosses to the handler.
                        String data = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 4;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * 下拉刷新
     */
    private void doRefresh() {
        // Resets only the page. All search, sort and filter fields are kept, and handler case 1
        // clears list_data when the reply arrives.
        currentPage = 1;
        getGoodsList(token, currentPage, pageSize, keywords, cate, isrecommand, isnew, ishot, isdiscount, issendfree, istime, order, by);
    }

    /**
     * 收到刷新事件，重新读取token并刷新
     */
    @Subscribe
    public void onEventMain(RefreshEvent event) {
        // With no thread mode given, EventBus calls this on the thread that posted the event. The
        // token is reread so requests after a login use the new value.
        token = (String) SpUtils.get(context, "access_token", "");
        doRefresh();
    }

    /**
     * 退出登录后重新读取token并刷新
     */
    @Subscribe
    public void onEventMain(LogoutEvent event) {
        // Same as the RefreshEvent handler: reread the possibly cleared token, then reload page 1.
        token = (String) SpUtils.get(context, "access_token", "");
        doRefresh();
    }

    /**
     * 上拉加载
     */
    private void doLoadMore() {
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Another page is requested only while pages remain. pageCount comes from the last
                // parsed response, and currentPage is advanced before the request is sent (and
                // lowered again when that request fails or is refused).
                if (pageCount > currentPage) {
                    currentPage++;
                    getGoodsList_loadMore(token, currentPage, pageSize, keywords, cate, isrecommand, isnew, ishot, isdiscount, issendfree, istime, order, by);
                }
            }
        });
    }

    /**
     * 获取商品列表，首次获取
     */
    private void getGoodsList(final String access_token, final int currentPage, final int pageSize,
                              final String keywords, final String cate, final String isrecommand,
                              final String isnew, final String ishot, final String isdiscount,
                              final String issendfree, final String istime, final String order, final String by) {
        // Every value arrives as a final parameter with the same name as a field. The thread uses
        // the values from the moment of the call, even if the fields change before the request is
        // built.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // All thirteen values are posted as form fields. Numbers are turned into strings
                // by concatenating with "".
                FormBody params = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("page", currentPage + "")
                        .add("pagesize", pageSize + "")
                        .add("keywords", keywords)
                        .add("cate", cate)
                        .add("isrecommand", isrecommand)
                        .add("isnew", isnew)
                        .add("ishot", ishot)
                        .add("isdiscount", isdiscount)
                        .add("issendfree", issendfree)
                        .add("istime", istime)
                        .add("order", order)
                        .add("by", by)
                        .build();
                Request request = new Request.Builder()
                        .post(params)
                        .url(stringUtil.getGetAllSort())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Handler case 0 falls back to the cached first page, or shows the network
                        // panel if there is no cache.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        Message msg = handler.obtainMessage();
                        // Handler case 1 replaces the whole list with this reply.
                        msg.what = 1;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * 获取商品列表——上拉加载,只返回数据，不进行数据置空
     */
    private void getGoodsList_loadMore(final String access_token, final int currentPage, final int pageSize,
                                       final String keywords, final String cate, final String isrecommand,
                                       final String isnew, final String ishot, final String isdiscount,
                                       final String issendfree, final String istime, final String order, final String by) {
        // Identical to getGoodsList except for the message codes. A reply goes to case 3, which
        // appends without clearing, and a failure goes to case 2 with arg1 1, which undoes the
        // page increment.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody params = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("page", currentPage + "")
                        .add("pagesize", pageSize + "")
                        .add("keywords", keywords)
                        .add("cate", cate)
                        .add("isrecommand", isrecommand)
                        .add("isnew", isnew)
                        .add("ishot", ishot)
                        .add("isdiscount", isdiscount)
                        .add("issendfree", issendfree)
                        .add("istime", istime)
                        .add("order", order)
                        .add("by", by)
                        .build();
                Request request = new Request.Builder()
                        .post(params)
                        .url(stringUtil.getGetAllSort())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendMessage(handler.obtainMessage(2, 1, 0));//arg1 为 1：上拉加载失败
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * Message codes: 0 means the first page failed, 1 means the first page loaded, 2 means a
     * load-more (arg1 1) or category request failed, 3 means a load-more page loaded, and 4 means category
     * data arrived. OkHttp callbacks run off the main thread, so only the response string is
     * posted here and every list and view change happens on this handler's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Stops the pull-to-refresh spinner whether or not a cached page is available.
                    refreshLayout.setRefreshing(false);
                    if (spAllSortData == null || spAllSortData.equals("")) {
                        netDonotWork();
                    } else {
                        ToastUtil.showToast_S(context, "检查网络连接");
                        normalState();
                        // Clearing first makes the cached page replace the visible rows instead of
                        // being appended. The cache is parsed with currentPage as it stands, which
                        // is 1 after doRefresh.
                        list_data.clear();
                        parsePageData(spAllSortData);
                    }
                    break;
                case 1:
                    normalState();
                    refreshLayout.setRefreshing(false);
                    String result = (String) msg.obj;
                    // Both lists are cleared and the adapter notified before parsing, so the
                    // previous query's rows never mix with the new page.
                    list_goods.clear();
                    list_data.clear();
                    adapter.notifyDataSetChanged();
                    // The raw body is cached before parsing, whatever its code field holds.
                    SpUtils.put(context, "allSortData", result);
                    parsePageData(result);
                    break;
                case 2:
                    if (msg.arg1 == 1) currentPage--;//上拉加载失败，下次重新请求这一页
                    ToastUtil.showToast_S(context, "检测网络连接");
                    break;
                case 3:
                    String result_page = (String) msg.obj;
                    // Parsing appends to list_data, because nothing is cleared on this path.
                    parsePageData(result_page);
                    break;
                case 4:
                    String sort_data = (String) msg.obj;
                    parseSortData(sort_data);
                    break;
            }
        }
    };

    /**
     * 清除顶部按钮选中状态颜色
     */
    private void cleanState() {
        // Resets all six tab labels. onClick calls this first and then recolors only the chosen
        // tab, so at most one tab looks selected.
        tv_Synthesis.setTextColor(Color.parseColor(unCheckedColor));
        tv_Sales.setTextColor(Color.parseColor(unCheckedColor));
        tv_Price.setTextColor(Color.parseColor(unCheckedColor));
        tv_Price_down.setTextColor(Color.parseColor(unCheckedColor));
        tv_Price_up.setTextColor(Color.parseColor(unCheckedColor));
        tv_Filter.setTextColor(Color.parseColor(unCheckedColor));
    }

    /**
     * 改变flag
     */
    private void changeType(int type) {
        // Receives modelType as it was before the toggle. Passing 0 (grid to list) sets each row
        // to type 1, and passing 1 sets each row to type 0. Rows whose item type is 2 are left
        // unchanged.
        if (type == 0) {
            for (int i = 0; i < list_data.size(); i++) {
                if (list_data.get(i).getItemType() != 2) {
                    list_data.get(i).setType(1);
                }
            }
        } else if (type == 1) {
            for (int i = 0; i < list_data.size(); i++) {
                if (list_data.get(i).getItemType() != 2) {
                    list_data.get(i).setType(0);
                }
            }
        }
    }

    /**
     * Positions index list_data for the two goods ids and list_Filter for the filter id, because
     * this listener serves both adapters.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.item_AllSort_goods:
                    showGoodsDetail(list_data.get(position).getData().getId(), token);
                    break;
                case R.id.item_Filter:
                    // Single choice: every category is unchecked and then only the tapped one is
                    // marked. cate changes at once, but no request is sent until the popup is
                    // confirmed or dismissed.
                    cleanFilterList();
                    list_Filter.get(position).setChecked(true);
                    cate = list_Filter.get(position).getId();
                    adapter_Filter.notifyDataSetChanged();
                    break;
                case R.id.rl_AllSort_goods:
                    showGoodsDetail(list_data.get(position).getData().getId(), token);
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        cleanState();//点击任意按钮时清除选中颜色
        switch (view.getId()) {
            case R.id.img_close:
                et_search.setText("");
                break;
            case R.id.img_type:
                tv_Synthesis.setTextColor(Color.parseColor(checkedColor));
                // Must run before modelType flips, because changeType decides the new row type
                // from the old mode.
                changeType(modelType);
                if (modelType == 0) {
                    modelType = 1;
                    // Swapping the layout manager and then notifying redraws the rows with the
                    // types just set by changeType.
                    recyclerView.setLayoutManager(layoutManager_L);
                    adapter.notifyDataSetChanged();
                } else if (modelType == 1) {
                    modelType = 0;
                    recyclerView.setLayoutManager(layoutManager);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_empty:
                // Retries page 1 with the current fields after a short animation on the tapped
                // text. tv_empty does the same.
                AniUtil.forView(tv_empty, 100, 2);
                doRefresh();
                break;
            case R.id.tv_network:
                AniUtil.forView(tv_network, 100, 2);
                doRefresh();
                break;
            case R.id.ll_Synthesis:
                tv_Synthesis.setTextColor(Color.parseColor(checkedColor));
                et_search.setText("");
                // Composite sort is an empty order with by "desc". Keywords are dropped so the
                // list reflects the sort only.
                order = "";
                by = "desc";
                keywords = "";
                doRefresh();
                break;
            case R.id.ll_Sales:
                tv_Sales.setTextColor(Color.parseColor(checkedColor));
                et_search.setText("");
                order = "sales";
                by = "desc";
                keywords = "";
                doRefresh();
                break;
            case R.id.ll_Price:
                tv_Price.setTextColor(Color.parseColor(checkedColor));
                et_search.setText("");

                // Example: the first tap sees 1, sorts by minprice desc and stores 2. The second
                // tap sees 2, sorts asc and stores 1. The highlighted arrow follows the direction.
                if (price_Order == 1) {
                    tv_Price_down.setTextColor(Color.parseColor(checkedColor));
                    price_Order = 2;
                    keywords = "";
                    order = "minprice";
                    by = "desc";
                    doRefresh();
                } else if (price_Order == 2) {
                    tv_Price_up.setTextColor(Color.parseColor(checkedColor));
                    price_Order = 1;
                    keywords = "";
                    order = "minprice";
                    by = "asc";
                    doRefresh();
                }
                break;
            // Opening the filter clears the previous filter fields but keeps order and by. Confirm
            // requests with the new fields; closing it otherwise (cancel or a tap outside) reloads
            // with the cleared ones, so the list and later pages match the fields.
            case R.id.ll_Filter:
                tv_Filter.setTextColor(Color.parseColor(checkedColor));
                et_search.setText("");
                keywords = "";
                cate = "";
                cleanFilterList();//分类已清空，弹框里也不再显示选中
                isrecommand = "";
                isnew = "";
                ishot = "";
                isdiscount = "";
                issendfree = "";
                istime = "";
                // Opening the popup sends no request. The request comes from confirm or from the
                // dismiss listener.
                showPopupWindow();
                break;
            case R.id.tv_cancleFilter:
                doCancleFilter();
                break;
            case R.id.tv_sureFilter:
                doFilter();
                break;
        }
    }

    /**
     * 遍历筛选项
     */
    private void getCheckedData(List<TagBean> list) {
        // Only ever sets flags to "1" and never clears them. They are cleared when the filter tab
        // is tapped. Example: checked tags "热卖商品" and "卖家包邮" set ishot and issendfree to "1", and
        // the other four stay "".
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMsg().equals("推荐商品")) {
                isrecommand = "1";
            } else if (list.get(i).getMsg().equals("新品上市")) {
                isnew = "1";
            } else if (list.get(i).getMsg().equals("热卖商品")) {
                ishot = "1";
            } else if (list.get(i).getMsg().equals("促销商品")) {
                isdiscount = "1";
            } else if (list.get(i).getMsg().equals("卖家包邮")) {
                issendfree = "1";
            } else if (list.get(i).getMsg().equals("限时抢购")) {
                istime = "1";
            }
        }
    }

    /**
     * 取消筛选
     */
    private void doCancleFilter() {
        // Dismissing runs the popup's dismiss listener, which calls doRefresh with these cleared
        // fields. list_checked_tag is not cleared, so those tags show as checked the next time the
        // popup opens.
        keywords = "";
        cate = "";
        isrecommand = "";
        isnew = "";
        ishot = "";
        isdiscount = "";
        issendfree = "";
        istime = "";
        popupWindow.dismiss();
        tv_Filter.setTextColor(Color.parseColor(checkedColor));
    }

    /**
     * 筛选确定按钮
     */
    private void doFilter() {
        // Flags come from the checked tags, while cate was already set by a category tap.
        getCheckedData(list_checked_tag);
        // The list is emptied at once so the old results do not show while the filtered page
        // loads.
        list_data.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;
        getGoodsList(token, currentPage, pageSize, keywords, cate, isrecommand, isnew, ishot, isdiscount, issendfree, istime, order, by);
        popupWindow.setOnDismissListener(null);//已按新条件请求，关闭时不再刷新
        popupWindow.dismiss();
        tv_Filter.setTextColor(Color.parseColor(checkedColor));
    }

    /**
     * 筛选弹框
     */
    private void showPopupWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.all_sort_popupwindow, null);
        // The last argument makes the popup focusable. Together with the background drawable and
        // outside-touchable, a tap outside dismisses it and runs the listener below.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reloads page 1 with the fields as they are at dismiss time. doFilter removes
                // this listener before dismissing, so confirm sends only its own request.
                doRefresh();
            }
        });

        rv_Filter = view.findViewById(R.id.rv_Filter);
        layoutManager_Filter = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rv_Filter.setLayoutManager(layoutManager_Filter);
        // Bound to list_Filter. If the category reply has not arrived yet, the list is empty when
        // the popup opens.
        adapter_Filter = new FilterAdapter(R.layout.filter_item, list_Filter);
        rv_Filter.setAdapter(adapter_Filter);
        adapter_Filter.setOnItemChildClickListener(childClickListener);

        tv_cancleFilter = view.findViewById(R.id.tv_cancleFilter);
        tv_sureFilter = view.findViewById(R.id.tv_sureFilter);
        tv_cancleFilter.setOnClickListener(this);
        tv_sureFilter.setOnClickListener(this);

        flowTagLayout = view.findViewById(R.id.fl_tag);
        tagAdapter = new TagAdapter<TagBean>(context);
        flowTagLayout.setTagCheckedMode(2);//多选模式
        flowTagLayout.setAdapter(tagAdapter);
        flowTagLayout.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // The selection list from the layout replaces list_checked_tag on every change. An
                // empty or null selection leaves it empty.
                if (selectedList != null && selectedList.size() > 0) {
                    list_checked_tag.clear();//记录选中list，每次进来清空。
                    for (int index : selectedList) {
                        list_checked_tag.add((TagBean) parent.getAdapter().getItem(index));
                    }
                } else {
                    list_checked_tag.clear();
                }
            }
        });

        // All tags are reset first, so only labels still in list_checked_tag come back checked.
        for (int i = 0; i < list_tag.size(); i++) {
            list_tag.get(i).setChecked(false);
        }
        for (int i = 0; i < list_checked_tag.size(); i++) {//出现弹框时选中之前选过的标签
            for (int j = 0; j < list_tag.size(); j++) {
                if (list_checked_tag.get(i).getMsg().equals(list_tag.get(j).getMsg())) {
                    list_tag.get(j).setChecked(true);
                }
            }
        }
        tagAdapter.onlyAddAll(list_tag);
        // Anchored below the filter tab.
        popupWindow.showAsDropDown(ll_Filter);
    }

    // 没网显示
    private void netDonotWork() {
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
    }

    // 等待请求结果
    private void waitinState() {
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
    }

    // 数据为空显示
    private void emptyState() {
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    // 有网显示
    private void normalState() {
        refreshLayout.setVisibility(View.VISIBLE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    private void parseSortData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing code, message, data or category key throws. The exception is caught, and
            // categories already added stay in list_Filter. A nonzero code adds nothing.
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            if (code == 0) {
                JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                if (jsonObject_data != null) {
                    JSONArray jsonArray = jsonObject_data.getJSONArray("category");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject_item = (JSONObject) jsonArray.get(i);
                            String id = jsonObject_item.getString("id");
                            String name = jsonObject_item.getString("name");
                            FilterEntity entity = new FilterEntity(id, name, false);
                            // Entries are appended, never replaced, and each starts unchecked.
                            list_Filter.add(entity);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parsePageData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            if (code == 0) {
                // The data value is checked as a string first, so an empty data value shows the
                // message instead of failing in getJSONObject.
                String data = jsonObject.getString("data");
                if (data != null && !data.equals("")) {
                    JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                    String total = jsonObject_data.getString("total");
                    int pageSize = jsonObject_data.getInt("pagesize");
                    // Updated on every successful parse, cached replies included. onLoadMore
                    // compares against this value.
                    pageCount = jsonObject_data.getInt("pagecount");
                    JSONArray jsonArray = jsonObject_data.getJSONArray("list");
                    // Holds only this page, so setGoodsList appends just the new items.
                    list_goods.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Every field is read with getString. A missing key throws, the page is
                        // dropped and the empty panel is shown.
                        JSONObject object_item = (JSONObject) jsonArray.get(i);
                        String id = object_item.getString("id");
                        String title = object_item.getString("title");
                        String subtitle = object_item.getString("subtitle");
                        String thumb = object_item.getString("thumb");
                        String thumb_url = object_item.getString("thumb_url");
                        String minprice = object_item.getString("minprice");
                        String isdiscount = object_item.getString("isdiscount");
                        String isdiscount_time = object_item.getString("isdiscount_time");
                        String sales = object_item.getString("sales");
                        String salesreal = object_item.getString("salesreal");
                        String total_goods = object_item.getString("total");
                        String bargain = object_item.getString("bargain");
                        String type = object_item.getString("type");
                        String ispresell = object_item.getString("ispresell");
                        String virtual = object_item.getString("virtual");
                        String hasoption = object_item.getString("hasoption");

                        GoodsItemEntity entity = new GoodsItemEntity(id, title, subtitle, thumb, thumb_url,
                                minprice, isdiscount, isdiscount_time, sales, salesreal, total_goods, bargain, type, ispresell,
                                virtual, hasoption);
                        list_goods.add(entity);
                    }
                    setGoodsList(list_goods);

                } else {
                    ToastUtil.showToast_S(context, message);
                }
            } else {
                // Only a load-more reply is parsed with currentPage above 1: ask for that page again next time.
                if (currentPage > 1) currentPage--;
                ToastUtil.showToast_S(context, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The empty panel is shown even when a load-more page fails to parse, which hides rows
            // already loaded.
            emptyState();
        }
    }

    /**
     * 更新数据
     */
    private void setGoodsList(List<GoodsItemEntity> list) {
        // An empty page counts as empty only for page 1. An empty later page adds nothing and
        // leaves the view unchanged.
        if (currentPage == 1 && list.size() == 0) {
            emptyState();//返回数据为空
        } else {
            for (int i = 0; i < list.size(); i++) {
                // Each item is wrapped with the current modelType as its row type, so appended
                // pages match the layout on screen.
                if (modelType == 0) {
                    GoodsEntity_AllSort entity = new GoodsEntity_AllSort(0, list.get(i));
                    list_data.add(entity);
                } else if (modelType == 1) {
                    GoodsEntity_AllSort entity = new GoodsEntity_AllSort(1, list.get(i));
                    list_data.add(entity);
                }
            }
            // Example: with pageCount 2, after page 2 is appended in list mode, one type 2 row
            // with no data is added at the end. In grid mode no such row is added.
            if (currentPage == pageCount) {//最后一页
                if (modelType == 1) {
                    GoodsEntity_AllSort entity = new GoodsEntity_AllSort(2, null);
                    list_data.add(entity);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void cleanFilterList() {
        // Unchecks every category. Used before a new category is marked, and whenever cate is
        // cleared, so the popup never shows a stale choice.
        for (int i = 0; i < list_Filter.size(); i++) {
            list_Filter.get(i).setChecked(false);
        }
    }

    /**
     * 跳转商品详情
     */
    private void showGoodsDetail(String id, String access_token) {
        // The detail screen receives the goods id and the current token as extras named "id" and
        // "access_token".
        Intent intent_goodsDetail = new Intent(getActivity(), GoodsDetailActivity.class);
        intent_goodsDetail.putExtra("id", id);
        intent_goodsDetail.putExtra("access_token", access_token);
        startActivity(intent_goodsDetail);
    }

    private TextView.OnEditorActionListener searchListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                // Any other editor action is ignored. Returning false lets the editor's default
                // handling continue.
                case EditorInfo.IME_ACTION_SEARCH:
                    hideInput(context);
                    doSearch(et_search);
                    break;
            }
            return false;
        }
    };
    /**
     * Static, so the service is looked up once and shared by every instance of the fragment.
     */
    private static InputMethodManager manager;

    /**
     * 收起软键盘
     */
    private void hideInput(Context context) {
        if (manager == null) {
            manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        manager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void doSearch(EditText et_search) {
        // Blank or whitespace-only input only shows a toast. No fields change and no request is
        // sent.
        if (et_search.getText().toString().trim() == null || et_search.getText().toString().trim().equals("")) {
            ToastUtil.showToast_S(context, "请输入关键字");
            return;
        }

        // A search resets category, flags, sort and checked tags, so the results depend only on
        // the keywords.
        list_data.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;
        keywords = et_search.getText().toString().trim();
        cate = "";
        isrecommand = "";
        isnew = "";
        ishot = "";
        isdiscount = "";
        issendfree = "";
        istime = "";
        order = "";
        by = "desc";
        // Clears all tab colors, so no sort tab is highlighted while search results are shown.
        cleanState();
        list_checked_tag.clear();
        cleanFilterList();
        getGoodsList(token, currentPage, pageSize, keywords, cate, isrecommand, isnew, ishot, isdiscount, issendfree, istime, order, by);
    }

    @Override
    public void onDestroy() {
        // Matches the register call in initView, so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
