/*
 * Shows the logged-in user's shopping cart. It fetches the cart over HTTP, fills a RecyclerView,
 * keeps a running total of the selected rows, and lets the user select rows, move them to
 * favorites, delete them or check out. Most network calls end in an OkHttp callback that posts a
 * Message to the handler field. The Message's what code picks the UI update: 0 failure, 1 cart
 * list, 2 count change, 3 move, 4 delete, 5 select, 6 checkout. list_data is shared with
 * ShopCarAdapter, which also holds the handler. Helper methods switch between five panes, and
 * login changes arrive as EventBus RefreshEvent and LogoutEvent.
 */
package com.example.administrator.me.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.me.R;
import com.example.administrator.me.activity.ConfirmOrderActivity;
import com.example.administrator.me.activity.GoodsDetailActivity;
import com.example.administrator.me.activity.LoginActivity;
import com.example.administrator.me.adapter.ShopCarAdapter;
import com.example.administrator.me.event.DotnumEvent;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.shopcar_entity.CountBean;
import com.example.administrator.me.shopcar_entity.ShopCarEntity;
import com.example.administrator.me.shopcar_entity.ShopCarItemEntity;
import com.example.administrator.me.shopcar_entity.ShopCarListBean;
import com.example.administrator.me.usercenter_entity.BackBean;
import com.example.administrator.me.utils.AniUtil;
import com.example.administrator.me.utils.MyLinearLayoutManager;
import com.example.administrator.me.utils.SpUtils;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.DecimalFormat;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_ShopingCar extends Fragment implements View.OnClickListener {

    private TextView tv_title;
    /**
     * Host activity stored in onAttach. Prefs reads, toasts, intents and the adapter all use it,
     * and onAttach runs before onCreateView, so it is set when initView reads from it.
     */
    protected Activity context;
    private TextView tv_edit;
    private TextView tv_total_text;
    private TextView tv_total;
    private Button btn_caculate;
    private Button btn_move;
    private Button btn_delete;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CheckBox checkAll;
    private LinearLayout ll_shopCar;
    private MyLinearLayoutManager layoutManager;
    /**
     * One client for every request. Its enqueue callbacks run on OkHttp's own threads, which is
     * why results go through the handler before touching views.
     */
    private OkHttpClient client=new OkHttpClient();
    private Gson gson=new Gson();
    private LinearLayout ll_waiting;
    private LinearLayout ll_network;
    private LinearLayout ll_empty;
    private LinearLayout ll_noLogin;
    private TextView tv_network;
    private TextView tv_empty;
    private TextView tv_noLogin;
    /**
     * True while the footer shows move and delete instead of the total and checkout. Only
     * editState and complateState change it, and a tap on tv_edit flips it.
     */
    private boolean isEdit=false;
    /**
     * Rows behind the adapter. Each ShopCarItemEntity holds its selected flag as "1" or "0" and
     * its count as a string in total. Code here clears, fills and edits this list in place and
     * then notifies the adapter.
     */
    private List<ShopCarEntity> list_data=new ArrayList<>();
    private ShopCarAdapter adapter;
    /**
     * Token cached from preferences. Refresh, move, delete, checkout and detail reread it before
     * use, while the select and count requests send whatever value is cached here.
     */
    private String token="";
    private StringUtil stringUtil=new StringUtil();

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Kept as an Activity because this is the framework Fragment's onAttach(Activity)
        // overload.
        this.context=context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fg_shoping_car,container,false);
        // initView wires everything and starts the first fetch, so the returned view already shows
        // the waiting pane.
        initView(view);

        return view;
    }

    private void initView(View view) {
        // An empty string here means no stored login. The first fetch below still goes out with
        // it.
        token = (String) SpUtils.get(context,"access_token","");
        // Paired with the unregister in onDestroy. From here on, RefreshEvent and LogoutEvent
        // reach this fragment.
        EventBus.getDefault().register(this);

        tv_title=view.findViewById(R.id.tv_head);
        tv_edit=view.findViewById(R.id.tv_edit);

        refreshLayout=view.findViewById(R.id.refresh_shopCar);
        recyclerView=view.findViewById(R.id.rv_shopCar);
        ll_shopCar=view.findViewById(R.id.ll_shopCar);
        ll_waiting=view.findViewById(R.id.ll_waiting);
        ll_network=view.findViewById(R.id.ll_network);
        ll_empty=view.findViewById(R.id.ll_empty);
        ll_noLogin=view.findViewById(R.id.ll_noLogin);
        tv_network=view.findViewById(R.id.tv_network);
        tv_empty=view.findViewById(R.id.tv_empty);
        tv_noLogin=view.findViewById(R.id.tv_gotoLogin);
        checkAll=view.findViewById(R.id.checkbox_selectAll);
        tv_total_text=view.findViewById(R.id.tv_total_text);
        tv_total=view.findViewById(R.id.tv_total);
        btn_move=view.findViewById(R.id.btn_move);
        btn_delete=view.findViewById(R.id.btn_del);
        btn_caculate=view.findViewById(R.id.btn_caculate);

        // The title depends on the stored mall key. "A" is used when no key is stored.
        if(((String)SpUtils.get(context,"currentMall","A")).equals("A")){
            tv_title.setText("微光电系统购物车");
        }else {
            tv_title.setText("5G变现大系统购物车");
        }

        // Without a token the cart body and edit button are hidden. Which pane is shown later
        // depends on the server's reply.
        if(token.equals("")){
            ll_shopCar.setVisibility(View.GONE);
            tv_edit.setVisibility(View.GONE);
        }else{
            ll_shopCar.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.VISIBLE);
        }
        tv_edit.setText("编辑");

        //初始化RecyclerView
        layoutManager=new MyLinearLayoutManager(context,MyLinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same list and this handler, so it can post what 2 when a row's
        // count changes.
        adapter=new ShopCarAdapter(list_data,context,handler);
        recyclerView.setAdapter(adapter);

        // The waiting pane stays until the first reply reaches the handler.
        waitinState();//待加载适配器

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once, not when data arrives; the handler stops it
                // again when the reply comes.
                refreshLayout.setRefreshing(false);
                doRefresh();
            }
        });

        tv_empty.setOnClickListener(this);
        tv_network.setOnClickListener(this);
        tv_noLogin.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        checkAll.setOnClickListener(this);
        btn_caculate.setOnClickListener(this);
        btn_move.setOnClickListener(this);
        btn_delete.setOnClickListener(this);

        adapter.setOnItemChildClickListener(childClickListener);


        // Sent even with an empty token. A code 2 or 130 reply then leads to the not-logged-in
        // pane.
        getShopCarData(token);

    }

    /**
     * 获取数据
     * @param access_token
     */
    private void getShopCarData(String access_token){
        // The thread only builds and enqueues the request, and OkHttp runs the call on its own
        // threads. The callback hands the raw body to the handler as what 1, or a failure as what
        // 0.
        new Thread(){
            @Override
            public void run() {
                super.run();
                // The token is joined to the list URL from StringUtil with "&" as a query
                // parameter.
                final Request request=new Request.Builder()
                        .url(stringUtil.getGetShopCarList()+"&access_token="+access_token)
                        .build();
                        client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read whole here, off the UI thread, and parsed only later by
                        // the handler.
                        String string=response.body().string();
                        Message msg=handler.obtainMessage();
                        msg.what=1;
                        msg.obj=string;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * 更改数量
     * @param access_token
     * @param id
     * @param total
     */
    private void changeCount(String access_token,String id,int total){
        // Sends the row id and the new count as form fields. The handler updates the row and the
        // total without waiting for this request.
        new Thread(){
            @Override
            public void run() {
                super.run();
                RequestBody body=new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("id",id)
                        .add("total",total+"")
                        .build();
                final Request request=new Request.Builder()
                        .post(body)
                        .url(stringUtil.getChangeShopCarCount())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                    }
                });
            }
        }.start();
    }

    /**
     * 移入关注
     * @param access_token
     * @param ids
     */
    private void moveToFocus(String access_token,List<String> ids){
        new Thread(){
            @Override
            public void run() {
                super.run();
                String add="";
                // Builds one indexed query pair per id. For example, ids "12" and "15" give
                // "&ids[0]=12&ids[1]=15", and the token follows.
                for(int i=0;i<ids.size();i++){
                    add+="&ids["+i+"]="+ids.get(i);
                }
                final Request request=new Request.Builder()
                        .url(stringUtil.getMoveToFavorite()+add+"&access_token="+access_token)
                        .build();
                        client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string=response.body().string();
                        // An error page or an empty body is handled as a network failure.
                        BackBean bean;
                        try{bean=gson.fromJson(string,BackBean.class);}catch(Exception e){bean=null;}
                        if(bean==null){handler.sendEmptyMessage(0);return;}
                        Message msg=handler.obtainMessage();
                        msg.what=3;
                        msg.obj=bean;
                        handler.sendMessage(msg);
                    }
                });

            }
        }.start();
    }

    /**
     * 删除商品
     * @param access_token
     * @param ids
     */
    private void deleteGoods(String access_token, final List<String> ids){
        new Thread(){
            @Override
            public void run() {
                super.run();
                FormBody.Builder builder1=new FormBody.Builder();
                        builder1.add("access_token",access_token);
                // After the token, each selected id is added as its own form field, named by its
                // index.
                for(int i=0;i<ids.size();i++){
                    builder1.add("ids["+i+"]=",ids.get(i));
                }
                RequestBody body=builder1
                        .build();
                final Request request=new Request.Builder()
                        .post(body)
                        .url(stringUtil.getDelShopCarGoods())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string=response.body().string();
                        // An error page or an empty body is handled as a network failure.
                        BackBean bean;
                        try{bean=gson.fromJson(string,BackBean.class);}catch(Exception e){bean=null;}
                        if(bean==null){handler.sendEmptyMessage(0);return;}
                        Message msg=handler.obtainMessage();
                        msg.what=4;
                        msg.obj=bean;
                        handler.sendMessage(msg);
                    }
                });

            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Every request except changeCount reports transport failures here, including a
                // select-state toggle, and move, delete and select their unreadable replies. Any of
                // them replaces the list with the network pane.
                case 0:
                    refreshLayout.setRefreshing(false);
                    netDonotWork();
                    break;
                case 1://获取到数据刷新适配器
                    refreshLayout.setRefreshing(false);
                    // The list is cleared before parsing, and the adapter told. If the body is not
                    // valid JSON, parseData catches the JSONException and changes nothing more, so
                    // an empty list stays in the normal pane.
                    list_data.clear();
                    adapter.notifyDataSetChanged();
                    normalState();//正常适配器
                    String string= (String) msg.obj;
                    parseData(string);
                    break;
                case 2://修改数量
                    // Nothing in this class sends what 2, so only the adapter, which holds this
                    // handler, posts it.
                    CountBean bean_1=(CountBean)msg.obj;
                    // The server is told first. The local row and the shown total then change
                    // without waiting for its reply.
                    changeCount(token,bean_1.getId(),bean_1.getCount());
                    // The row takes the new count and the shown total is recomputed.
                    for (ShopCarEntity e : list_data) {
                        if (e.getData().getId().equals(bean_1.getId())) e.getData().setTotal(bean_1.getCount() + "");
                    }
                    selectItem();
                    break;
                case 3://移入关注
                    BackBean bean_2=(BackBean)msg.obj;
                    // Code 0 refetches so moved rows leave the list. Code 130 wipes prefs and
                    // posts LogoutEvent, which this fragment also receives, so the view ends on
                    // the not-logged-in pane. Any other code only shows the server's message.
                    if(bean_2.getCode()==0){
                        ToastUtil.showToast_S(context,bean_2.getMessage());
                        doRefresh();
                    }else if(bean_2.getCode()==130){
                        ToastUtil.showToast_S(context,bean_2.getMessage());
                        list_data.clear();
                        adapter.notifyDataSetChanged();
                        emptyState();//空数据适配器
                        SpUtils.clear(context);//清理缓存
                        EventBus.getDefault().post(new LogoutEvent());//退出登录事件
                    }else {
                        ToastUtil.showToast_S(context,bean_2.getMessage());
                    }
                    break;
                case 4://删除商品
                    BackBean bean_3=(BackBean)msg.obj;
                    // Handled like the move reply: success refetches, 130 logs out through
                    // LogoutEvent, and other codes only show the server's message.
                    if(bean_3.getCode()==0){
                        ToastUtil.showToast_S(context,bean_3.getMessage());
                        doRefresh();
                    }else if(bean_3.getCode()==130){
                        ToastUtil.showToast_S(context,bean_3.getMessage());
                        list_data.clear();
                        adapter.notifyDataSetChanged();
                        emptyState();//空数据适配器
                        SpUtils.clear(context);//清理缓存
                        EventBus.getDefault().post(new LogoutEvent());//退出登录事件
                    }else {
                        ToastUtil.showToast_S(context,bean_3.getMessage());
                    }
                    break;
                case 5://修改选中状态
                    BackBean bean_4=(BackBean)msg.obj;
                    // Success needs no work, because the local flag and total were updated when
                    // the request was sent. On 130 this case opens LoginActivity directly instead
                    // of posting LogoutEvent, so the empty pane stays shown here.
                    if(bean_4.getCode()==0){
                    }else if(bean_4.getCode()==130){
                        ToastUtil.showToast_S(context,bean_4.getMessage());
                        list_data.clear();
                        adapter.notifyDataSetChanged();
                        emptyState();//空数据适配器
                        SpUtils.clear(context);//清理缓存
                        Intent intent_login=new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent_login);
                    }else {
                        ToastUtil.showToast_S(context,bean_4.getMessage());
                    }
                    break;
                case 6://获取选中数据
                    // Reply to the checkout button. parseIsChecked opens the order screen only
                    // when the code is 0.
                    String string_2=(String)msg.obj;
                    parseIsChecked(string_2);
                    break;
            }
        }
    };

    /**
     * Rereads the token so a login since the last read is picked up, posts a DotnumEvent to other
     * subscribers, then refetches. The reply lands in handler case 1.
     */
    private void doRefresh(){
        token = (String) SpUtils.get(context,"access_token","");
        EventBus.getDefault().post(new DotnumEvent());
        getShopCarData(token);
    }

    /**
     * 监听登陆事件
     * @param event
     */
    @Subscribe
    public void onEventMain(RefreshEvent event){
        // Runs on RefreshEvent. It shows the cart body and edit button again, reapplies the mall
        // title, and refetches with the newly stored token.
        ll_shopCar.setVisibility(View.VISIBLE);
        tv_edit.setVisibility(View.VISIBLE);

        if(((String)SpUtils.get(context,"currentMall","A")).equals("A")){
            tv_title.setText("微光电系统购物车");
        }else {
            tv_title.setText("5G变现大系统购物车");
        }
        doRefresh();
    }

    /**
     * 监听退出登陆
     * @param event
     */
    @Subscribe
    public void onLogOut(LogoutEvent event){
        // Clears the rows and hides the cart body and edit button, leaving only the not-logged-in
        // pane. This fragment's own code 130 handling also reaches it through the posted
        // LogoutEvent.
        list_data.clear();
        ll_shopCar.setVisibility(View.GONE);
        tv_edit.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        noLogin();//未登陆适配器
    }

    /**
     * 修改选中状态
     * @param access_token
     * @param id
     * @param select
     */
    private void setSelectState(String access_token,String id,String select){
        // Sends one row's select flag, "1" or "0". The select-all checkbox passes id "0" for the
        // whole cart. The reply arrives as what 5, or as what 0 on failure.
        new Thread(){
            @Override
            public void run() {
                super.run();
                RequestBody body=new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("id",id)
                        .add("select",select)
                        .build();
                final Request request=new Request.Builder()
                        .post(body)
                        .url(stringUtil.getChangSelectState())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string=response.body().string();
                        // An error page or an empty body is handled as a network failure.
                        BackBean bean;
                        try{bean=gson.fromJson(string,BackBean.class);}catch(Exception e){bean=null;}
                        if(bean==null){handler.sendEmptyMessage(0);return;}
                        Message msg=handler.obtainMessage();
                        msg.what=5;
                        msg.obj=bean;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * Handles taps on views inside a row, dispatched by view id. position indexes list_data
     * directly.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener=new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()){
                case R.id.checkbox_item_ShopGoods://选中
                    // A CheckBox toggles before its click listeners run, so isChecked is already
                    // the state the user chose. The server flag and the local flag are both set
                    // from it.
                    CheckBox checkBox= (CheckBox) adapter.getViewByPosition(recyclerView,position,R.id.checkbox_item_ShopGoods);
                    String tid=list_data.get(position).getData().getId();
                    if(checkBox.isChecked()){
                        setSelectState(token,tid,"1");
                        list_data.get(position).getData().setSelected("1");
                    }else {
                        setSelectState(token,tid,"0");
                        list_data.get(position).getData().setSelected("0");
                    }
                    // selectItem reads list_data.get(0), so it relies on this row existing.
                    selectItem();//选中商品改变总价格
                    break;
                case R.id.item_ShopCar://进入详情
                    // Both the row body and the type area open the same detail screen, keyed by
                    // goods id rather than by cart row id.
                    String gid=list_data.get(position).getData().getGoodsid();
                    showGoodsDetail(gid);
                    break;
                case R.id.rl_whichtype://进入详情
                    String gid_1=list_data.get(position).getData().getGoodsid();
                    showGoodsDetail(gid_1);
                    break;
            }
        }
    };

    /**
     * Each of the five pane methods shows exactly one of the list, empty, network, waiting and
     * not-logged-in views and hides the other four.
     */
    private void netDonotWork() {//无网络连接
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
        ll_noLogin.setVisibility(View.GONE);
    }

    private void  waitinState(){//待加载
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
        ll_noLogin.setVisibility(View.GONE);
    }

    private void emptyState(){//空数据
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
        ll_noLogin.setVisibility(View.GONE);
    }

    private void normalState(){//有数据
        refreshLayout.setVisibility(View.VISIBLE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
        ll_noLogin.setVisibility(View.GONE);
    }

    private void  noLogin(){//未登陆
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
        ll_noLogin.setVisibility(View.VISIBLE);
    }

    /**
     * Edit mode replaces the total and checkout button with move and delete and relabels tv_edit.
     * complateState reverses each of these changes.
     */
    private void  editState(){//编辑状态
        tv_total_text.setVisibility(View.GONE);
        tv_total.setVisibility(View.GONE);
        btn_caculate.setVisibility(View.GONE);
        btn_delete.setVisibility(View.VISIBLE);
        btn_move.setVisibility(View.VISIBLE);
        tv_edit.setText("完成");
        isEdit=true;
    }

    private void complateState(){//完成状态
        tv_total_text.setVisibility(View.VISIBLE);
        tv_total.setVisibility(View.VISIBLE);
        btn_caculate.setVisibility(View.VISIBLE);
        btn_delete.setVisibility(View.GONE);
        btn_move.setVisibility(View.GONE);
        tv_edit.setText("编辑");
        isEdit=false;
    }

    /**
     * 全选
     */
    private void selectAll(String type){
        // Only the local flags change here; the caller sends the server update. The shown total is
        // then recomputed from them.
        for (int i=0;i<list_data.size();i++){
            list_data.get(i).getData().setSelected(type);
        }
        adapter.notifyDataSetChanged();
        // The guard keeps selectItem, which reads the first row, from running on an empty cart.
        if(list_data.size()>0)selectItem();
    }

    /**
     * 选中item
     */
    private void selectItem(){
        // Sums market price times count over rows flagged "1". A null price or a null count counts
        // as 0.
        double total=0;
        for (int i=0;i<list_data.size();i++){
            if(list_data.get(i).getData().getSelected().equals("1")){
                String price=list_data.get(i).getData().getMarketprice();
                double prc=0;
                if(price!=null){
                    prc=Double.parseDouble(price);
                }
                int count=list_data.get(i).getData().getTotal()!=null?Integer.parseInt(list_data.get(i).getData().getTotal()):0;
                total+=prc*count;
            }
        }
        // Shown with two decimals, as the server's totalprice: price "9.9" and count 3 give "￥29.70".
        tv_total.setText("￥"+new DecimalFormat("0.00").format(total));

        //判断全选状态
        String temp=list_data.get(0).getData().getSelected();
        // Compares every row's flag with the first row's flag. Flags 1,1,0 have a mismatch and
        // clear the check-all box, all "1" checks it, and all "0" clears it.
        for (int i=0;i<list_data.size();i++){
            String tem=list_data.get(i).getData().getSelected();
            if(!tem.equals(temp)){
                checkAll.setChecked(false);
                checkAll.setText("全选");
                return;
            }
        }
        if(temp.equals("1")){
            checkAll.setChecked(true);
            checkAll.setText("取消全选");
        }else {
            checkAll.setChecked(false);
            checkAll.setText("全选");
        }

    }

    @Override
    public void onClick(View v) {
        // One listener serves the edit toggle, the retry and login links in the panes, the
        // check-all box and the footer buttons, dispatched by view id.
        switch (v.getId()){
            case R.id.tv_edit://编辑
                // isEdit decides the direction, so each tap flips between the edit footer and the
                // normal footer.
                if(isEdit){
                    complateState();
                }else {
                    editState();
                }

                break;
            case R.id.tv_gotoLogin:
                AniUtil.forView(tv_noLogin,100.00,2);
                // Opens login. A later RefreshEvent makes this fragment refetch with the new
                // token.
                Intent intent=new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_empty:
                AniUtil.forView(tv_empty,100.00,2);
                // The empty and network panes both retry through doRefresh, which reads the token
                // again.
                doRefresh();
                break;
            case R.id.tv_network:
                AniUtil.forView(tv_network,100.00,2);
                doRefresh();
                break;
            case R.id.checkbox_selectAll://全选
                // The box has already toggled, so isChecked is the new state. The whole cart is
                // updated on the server through id "0" and locally through selectAll.
                if(checkAll.isChecked()){
                    setSelectState(token,"0","1");
                    selectAll("1");
                    checkAll.setText("取消全选");
                }else {
                    setSelectState(token,"0","0");
                    selectAll("0");
                    checkAll.setText("全选");
                }
                break;
            case R.id.btn_move:
                btnClick_MoveToFocus();
                break;
            case R.id.btn_del:
                btnClick_Delete();
                break;
            case R.id.btn_caculate:
                token = (String) SpUtils.get(context,"access_token","");
                // Only the token is filled in; every other field goes out empty. The reply is
                // handled as what 6.
                getListData(token,"","","","","");
                break;
        }
    }

    /**
     * 解析数据
     */
    private void parseData(String string){

        // Branches on the reply's code. Code 0 fills the rows, 2 asks for login, 130 logs out, and
        // any other code only shows the server's message.
        try {
            JSONObject object=new JSONObject(string);
            int code=object.getInt("code");
            String message=object.getString("message");
            if(code==0){
                String data=object.getString("data");
                ShopCarListBean bean=gson.fromJson(data,ShopCarListBean.class);
                // Here the check-all state and the total come from the server's reply, not from
                // selectItem.
                if(bean.isIscheckall()){//是否全选
                    checkAll.setChecked(true);
                    checkAll.setText("取消全选");
                }else{
                    checkAll.setChecked(false);
                    checkAll.setText("全选");
                }
                // Move and delete are hidden after every successful load.
                btn_delete.setVisibility(View.GONE);
                btn_move.setVisibility(View.GONE);
                tv_total.setText("￥"+bean.getTotalprice());
                // An empty cart shows the empty pane, replacing the normal pane that case 1 set
                // before parsing.
                if(bean.isEmpty()){//是否有数据
                    emptyState();//空数据适配器
                }else {
                    // Each server item is copied field by field into a new ShopCarItemEntity,
                    // wrapped in a ShopCarEntity with 0, and appended in server order.
                    for(int i=0;i<bean.getList().size();i++){
                        String id=bean.getList().get(i).getId();
                        String total=bean.getList().get(i).getTotal();
                        String goodsid=bean.getList().get(i).getGoodsid();
                        String stock=bean.getList().get(i).getStock();
                        String optionstock=bean.getList().get(i).getOptionstock();
                        String title=bean.getList().get(i).getTitle();
                        String thumb=bean.getList().get(i).getThumb();
                        String marketprice=bean.getList().get(i).getMarketprice();
                        String productprice=bean.getList().get(i).getProductprice();
                        String optiontitle=bean.getList().get(i).getOptiontitle();
                        String optionid=bean.getList().get(i).getOptionid();
                        String specs=bean.getList().get(i).getSpecs();
                        String minbuy=bean.getList().get(i).getMinbuy();
                        String unit=bean.getList().get(i).getUnit();
                        String merchid=bean.getList().get(i).getMerchid();
                        String merchsale=bean.getList().get(i).getMerchsale();
                        String selected=bean.getList().get(i).getSelected();
                        String totalmaxbuy=bean.getList().get(i).getTotalmaxbuy();

                        ShopCarItemEntity entity=new ShopCarItemEntity(id,total,goodsid,stock,optionstock,title,thumb,marketprice,productprice,optiontitle,optionid,specs,minbuy,unit,merchid,merchsale,selected,totalmaxbuy);
                        ShopCarEntity shopCarEntity=new ShopCarEntity(0,entity);
                        list_data.add(shopCarEntity);
                        adapter.notifyDataSetChanged();
                    }

                }
            }else if(code==2){
                // Code 2 shows the not-logged-in pane and opens LoginActivity, leaving stored
                // prefs untouched.
                noLogin();//未登陆适配器
                ToastUtil.showToast_S(context,message);
                Intent intent_login=new Intent(getActivity(), LoginActivity.class);
                startActivity(intent_login);
            }else if(code==130){
                // On code 130, prefs are wiped and LogoutEvent is posted. EventBus then calls this
                // fragment's onLogOut, so the not-logged-in pane replaces the empty pane set just
                // before.
                noLogin();//未登陆适配器
                ToastUtil.showToast_S(context,message);
                list_data.clear();
                adapter.notifyDataSetChanged();
                emptyState();//空数据适配器
                SpUtils.clear(context);//清理缓存
                EventBus.getDefault().post(new LogoutEvent());//退出登录事件
            }else {
                ToastUtil.showToast_S(context,message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void btnClick_MoveToFocus(){
        // Collects cart row ids, not goods ids, from rows flagged "1". With nothing selected it
        // only shows a toast and sends nothing.
        List<String> list=new ArrayList<>();
        for(int i=0;i<list_data.size();i++){
            if(list_data.get(i).getData().getSelected().equals("1")){
                list.add(list_data.get(i).getData().getId());
            }
        }
        if(list.size()==0){
            ToastUtil.showToast_S(context,"请先选中商品");
        }else {
            token = (String) SpUtils.get(context,"access_token","");
            moveToFocus(token,list);
        }
    }

    private void btnClick_Delete(){
        // Same selection as the move button, passed to deleteGoods instead.
        List<String> list=new ArrayList<>();
        for(int i=0;i<list_data.size();i++){
            if(list_data.get(i).getData().getSelected().equals("1")){
                list.add(list_data.get(i).getData().getId());
            }
        }
        if(list.size()==0){
            ToastUtil.showToast_S(context,"请先选中商品");
        }else {
            token = (String) SpUtils.get(context,"access_token","");
            deleteGoods(token,list);
        }
    }

    private void showGoodsDetail(String id){
        // Passes the goods id and a freshly read token to the detail screen.
        token = (String) SpUtils.get(context,"access_token","");
        Intent intent=new Intent(getActivity(), GoodsDetailActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("access_token",token);
        startActivity(intent);
    }

    /**
     * 获取确认订单列表
     * @param access_token
     * @param goodsid
     * @param optionid
     * @param total
     * @param gdid
     * @param liveid
     */
    private void getListData(String access_token,String goodsid,String optionid,String total,String gdid,String liveid){
        // Posts the order-preview request. The raw body comes back as what 6, and a failure comes
        // back as what 0, which shows the network pane.
        new Thread(){
            @Override
            public void run() {
                super.run();
                RequestBody body=new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("id",goodsid)
                        .add("optionid",optionid)
                        .add("total",total)
                        .add("gdid",gdid)
                        .add("liveid",liveid)
                        .build();
                final Request request=new Request.Builder()
                        .post(body)
                        .url(stringUtil.getGetConfirmOrderList())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string=response.body().string();
                        Message msg=handler.obtainMessage();
                        msg.what=6;
                        msg.obj=string;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * Only the token is set for the order screen; every other extra is an empty string, as in the
     * fields getListData sends.
     */
    private void doConfirmOrder(String access_token){//跳转至确认订单页面
        Intent intent=new Intent(getActivity(), ConfirmOrderActivity.class);
        intent.putExtra("access_token",access_token);
        intent.putExtra("id","");
        intent.putExtra("optionid","");
        intent.putExtra("total","");
        intent.putExtra("gdid","");
        intent.putExtra("liveid","");
        startActivity(intent);
    }

    /**
     * 解析是否有选中数据
     * @param string
     */
    private void parseIsChecked(String string){
        // Code 0 opens the order screen with the cached token. Any other code shows the server's
        // message, and bad JSON is only logged.
        try {
            JSONObject object=new JSONObject(string);
            int code=object.getInt("code");
            String message=object.getString("message");
            if(code==0){
                doConfirmOrder(token);
            }else {
                ToastUtil.showToast_S(context,message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the register in initView so that EventBus stops delivering events to this
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
