/*
 * Shows the member-center screen as a RecyclerView of typed rows built from a server JSON
 * response. Each OkHttp callback turns its result into a Message for the handler field. The
 * handler dismisses the loading dialog, switches which of four state panels is visible and passes
 * the body to a parser. The parser appends UserCenterEntity rows to list_data. Row clicks send
 * each row's link URL through clickResult, which opens an activity, starts a partner lookup, posts
 * a cart event or shows a logout dialog. EventBus events switch between mall A and mall B and
 * reload the page, or clear the rows after logout.
 */
package com.example.administrator.me.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.me.R;
import com.example.administrator.me.activity.AboutActivity;
import com.example.administrator.me.activity.AddressManageActivity;
import com.example.administrator.me.activity.ApplyPartnerActivity;
import com.example.administrator.me.activity.BindMobileActivity;
import com.example.administrator.me.activity.CheckingActivity;
import com.example.administrator.me.activity.ComplateDataActivity;
import com.example.administrator.me.activity.CouponListActivity;
import com.example.administrator.me.activity.ExchangedActivity;
import com.example.administrator.me.activity.LoginActivity;
import com.example.administrator.me.activity.MessageAnnouncementActivity;
import com.example.administrator.me.activity.ModifyPsdActivity;
import com.example.administrator.me.activity.MyCollectActivity;
import com.example.administrator.me.activity.MyFooterActivity;
import com.example.administrator.me.activity.OrderListActivity;
import com.example.administrator.me.activity.PartnerCenterActivity;
import com.example.administrator.me.activity.PastCodeActivity;
import com.example.administrator.me.activity.UserMessageActivity;
import com.example.administrator.me.adapter.UserCenterAdapter;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.event.ToShopCarEvent;
import com.example.administrator.me.usercenter_entity.BackBean;
import com.example.administrator.me.usercenter_entity.UserCenterEntity;
import com.example.administrator.me.usercenter_entity.UserCenterType1Bean;
import com.example.administrator.me.usercenter_entity.UserCenterType2Bean;
import com.example.administrator.me.usercenter_entity.UserCenterType3Bean;
import com.example.administrator.me.usercenter_entity.UserCenterType5Bean;
import com.example.administrator.me.usercenter_entity.UserCenterType6Bean;
import com.example.administrator.me.usercenter_entity.UserCenterType7Bean;
import com.example.administrator.me.utils.AniUtil;
import com.example.administrator.me.utils.AppUtils;
import com.example.administrator.me.utils.MyLinearLayoutManager;
import com.example.administrator.me.utils.SpUtils;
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
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心
 */

public class Fragment_UserCenter extends Fragment implements View.OnClickListener {
    /**
     * Host activity stored in onAttach. It is the Context for preferences, toasts, dialogs and the
     * adapter, so it must be set before onCreateView calls initView.
     */
    protected Activity context;
    private ImageView img_back;
    private TextView tv_title;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout ll_waiting;
    private LinearLayout ll_network;
    private LinearLayout ll_noLogin;
    private MyLinearLayoutManager layoutManager;
    private TextView tv_network;
    private TextView tv_noLogin;
    /**
     * Loading dialog built by initDialog. It is shown in initView and onEventMain and dismissed in
     * every case of the handler.
     */
    private ZLoadingDialog waiting_dialog;
    /**
     * One client is shared by the user-center, partner and logout requests, so all three calls use
     * the same OkHttp connection pool and dispatcher.
     */
    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();
    /**
     * Rows handed to the adapter in its constructor. The parsers only append to this list, so
     * every caller that reloads clears it first to avoid duplicated rows.
     */
    private List<UserCenterEntity> list_data = new ArrayList<>();
    private UserCenterAdapter adapter ;
    /**
     * Access token from preferences; an empty string is treated as not logged in. It is re-read
     * before each refresh and each row click, so a login finished on another screen is picked up
     * without recreating the fragment.
     */
    private String token = "";
    /**
     * Last successful user-center response, read once in initView and used by handler case 0 as an
     * offline fallback. parseData stores newer responses in preferences but does not write them
     * back into this field, so the fallback uses the value loaded when the view was created.
     */
    private String spUserCenterData = "";
    private StringUtil stringUtil = new StringUtil();
    /**
     * Passed to the adapter at creation and pushed again through setMallTxt when a RefreshEvent
     * switches malls.
     */
    private String mallTxt = "A";               //A-微光电系统会员中心，B-5G变现大系统会员中心
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here so that initView, which runs later from onCreateView, can read preferences
        // through it.
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_user_center,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Token and cached response are read before any request, so the first load and the offline
        // fallback both have them.
        token = (String) SpUtils.get(context,"access_token","");
        spUserCenterData = (String) SpUtils.get(context,"userCenterData","");
        // EventBus throws if the same subscriber registers twice, so this relies on the view being
        // created only once between registration and the unregister in onDestroy.
        EventBus.getDefault().register(this);
        img_back = view.findViewById(R.id.img_back);
        // The back arrow is hidden on this screen, although its click listener is still attached
        // below.
        img_back.setVisibility(View.GONE);
        tv_title = view.findViewById(R.id.tv_head);
        refreshLayout = view.findViewById(R.id.refresh_UserCenter);
        recyclerView = view.findViewById(R.id.rv_UserCenter);
        ll_waiting = view.findViewById(R.id.ll_waiting);
        ll_network = view.findViewById(R.id.ll_network);
        ll_noLogin = view.findViewById(R.id.ll_noLogin);
        tv_network = view.findViewById(R.id.tv_network);
        tv_noLogin = view.findViewById(R.id.tv_gotoLogin);
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Defaults to A when nothing is stored; any stored value other than A selects mall B.
        String currentMall = (String) SpUtils.get(context,"currentMall","A");
        if (currentMall.equals("A")){
            tv_title.setText("微光电系统会员中心");
            mallTxt = "A";
        }else {
            tv_title.setText("5G变现大系统会员中心");
            mallTxt = "B";
        }
        // The adapter starts with the empty list that parseData fills once the first response
        // arrives.
        adapter = new UserCenterAdapter(list_data,context,mallTxt);
        recyclerView.setAdapter(adapter);
        initDialog();
        // Shown before the first request and dismissed in every case of the handler.
        waiting_dialog.show();
        img_back.setOnClickListener(this);
        tv_network.setOnClickListener(this);
        tv_noLogin.setOnClickListener(this);
        adapter.setOnItemChildClickListener(childClickListener);
        // The waiting panel stays visible until the first response moves the screen to the normal,
        // network-error or not-logged-in panel.
        waitinState();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays on until handler case 0 or 1 turns it off.
                refreshLayout.setRefreshing(true);
                doRefresh();
            }
        });
        // First load with the token read above; the result comes back as handler message 0 on
        // failure or 1 on any response.
        getUserData(token);
    }

    private void initDialog() {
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

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment, normally the main thread. OkHttp callbacks run on OkHttp's own
     * threads, and posting through this handler is what lets their results update views. Message
     * codes: 0 user-center failure, 1 user-center body, 2 partner or logout failure, 3 partner
     * body, 4 parsed logout reply.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Both user-center paths stop the pull-to-refresh spinner and the loading
                    // dialog before choosing a panel.
                    refreshLayout.setRefreshing(false);
                    waiting_dialog.dismiss();
                    // With a cached response, the screen is rebuilt from the cache and a toast
                    // reports the network problem. With no cache, the network panel and its retry
                    // text are shown instead.
                    if (spUserCenterData != null && !spUserCenterData.equals("")){
                        ToastUtil.showToast_S(context,"检查网络连接");
                        normalState();
                        // Cleared first because parseData only appends; without this a failed
                        // refresh would list the cached rows twice.
                        list_data.clear();
                        parseData(spUserCenterData);
                    }else {
                        netDonotWork();
                    }

                    break;
                case 1:
                    refreshLayout.setRefreshing(false);
                    waiting_dialog.dismiss();
                    // Rows are cleared before parsing. If the body is not valid JSON, parseData
                    // only logs the error and the list stays empty under the normal panel.
                    list_data.clear();
                    adapter.notifyDataSetChanged();
                    normalState();
                    String res = (String) msg.obj;
                    parseData(res);
                    break;
                case 2:
                    // A failed partner or logout request only shows a toast; the current rows and
                    // panel are left as they are.
                    ToastUtil.showToast_S(context,"检查网络连接");
                    waiting_dialog.dismiss();
                    break;
                case 3:
                    waiting_dialog.dismiss();
                    String body = (String) msg.obj;
                    // parseIsPartner opens the screen that matches the returned partner status.
                    parseIsPartner(body);
                    break;
                case 4:
                    waiting_dialog.dismiss();
                    BackBean backBean = (BackBean) msg.obj;
                    // Codes 0 and 130 both end the session: SpUtils.clear is called and
                    // LogoutEvent is posted. With the default posting mode of @Subscribe, onLogOut
                    // runs synchronously inside post(), opening LoginActivity and showing the
                    // not-logged-in panel before the following lines clear the list again.
                    if (backBean.getCode() == 0){
                        ToastUtil.showToast_S(context,backBean.getMessage());
                        SpUtils.clear(context);
                        EventBus.getDefault().post(new LogoutEvent());
                        list_data.clear();
                        adapter.notifyDataSetChanged();
                    }else if (backBean.getCode() == 130){
                        ToastUtil.showToast_S(context,backBean.getMessage());
                        SpUtils.clear(context);
                        EventBus.getDefault().post(new LogoutEvent());
                        list_data.clear();
                        adapter.notifyDataSetChanged();
                    }else {
                        // Any other code keeps the session and only shows the server's message.
                        ToastUtil.showToast_S(context,backBean.getMessage());
                    }
                    break;
            }
        }
    };
    /**刷新*/
    private void doRefresh(){
        // Re-reads the token so that the pull-to-refresh gesture, the retry text and RefreshEvent
        // all request with the latest login.
        token = (String) SpUtils.get(context,"access_token","");
        getUserData(token);
    }

    /**接收A-B更换刷新页面*/
    @Subscribe
    public void onEventMain(RefreshEvent event){
        // Handles RefreshEvent. With the default posting mode it runs on the thread that posted
        // the event, so it updates views on the assumption that the event is posted from the main
        // thread. The null check builds the dialog if it does not exist yet.
        if (waiting_dialog == null){
            initDialog();
        }
        waiting_dialog.show();
        // Same A/B choice as in initView. The new value is also passed to the adapter through
        // setMallTxt before the reload refills the rows.
        String currentMall = (String) SpUtils.get(context,"currentMall","A");
        if (currentMall.equals("A")){
            tv_title.setText("微光电系统会员中心");
            mallTxt = "A";
            adapter.setMallTxt(mallTxt);
        }else {
            tv_title.setText("5G变现大系统会员中心");
            mallTxt = "B";
            adapter.setMallTxt(mallTxt);
        }
        doRefresh();
    }

    /**接收到退出*/
    @Subscribe
    public void onLogOut(LogoutEvent event){
        // Runs for LogoutEvent from any poster, including this fragment's own handler case 4 and
        // parseData's code 130. It empties the rows, opens LoginActivity and leaves the
        // not-logged-in panel visible.
        list_data.clear();
        adapter.notifyDataSetChanged();
        Intent toLogin = new Intent(getActivity(), LoginActivity.class);
        startActivity(toLogin);
        noLogin();
    }

    /**获取用户中心*/
    private void getUserData(final String access_token){
        // The call is enqueued from a new thread, and OkHttp then runs the request and its
        // callback on its own dispatcher threads. Results therefore have to go through the
        // handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The token is appended with a leading ampersand to the URL from getGetUserCenter,
                // so that URL must already contain a query string.
                Request request = new Request.Builder()
                        .url(stringUtil.getGetUserCenter()+"&access_token="+access_token)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Any I/O failure, a timeout included, becomes message 0, which falls back
                        // to the cached response.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read whatever the HTTP status is, so an error page arrives
                        // as text and fails later in JSON parsing.
                        String res = response.body().string();
                        // obtainMessage takes a pooled Message that already targets the handler.
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = res;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }
    /**获取合伙人信息*/
    private void getPartnerData(final String access_token){
        // Posts the token as a form field. The reply goes to parseIsPartner through message 3;
        // failures go to message 2.
        new Thread(){
            @Override
            public void run() {
                super.run();
                RequestBody body = new FormBody.Builder()
                        .add("access_token",access_token)
                        .build();
                // Form-encoded POST, so the token travels in the body rather than in the URL.
                Request request = new Request.Builder()
                        .post(body)
                        .url(stringUtil.getGetUserMsg())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String res = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = res;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }
    /**退出登录*/
    private void doLogout(final String token){
        // Sends the logout request on the same pattern as the partner lookup, but parses the reply
        // into BackBean on the callback thread before handing it to the handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                RequestBody body = new FormBody.Builder()
                        .add("access_token",token)
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(stringUtil.getLogout())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String res = response.body().string();
                        BackBean backBean = null;
                        // Gson returns null for an empty body and throws for malformed JSON. Both
                        // leave backBean null, and the check below treats either as a failed
                        // request.
                        try {
                            backBean = gson.fromJson(res,BackBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //返回的不是数据（错误页或空），同请求失败处理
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

    /**dialog*/
    private void showMyDialog(){
        // Confirmation step before logout. Only the positive button calls doLogout, using the
        // token held at that moment.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("确定要退出？");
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
                doLogout(token);
            }
        });
        builder.create().show();

    }

    /**网络不好*/
    private void netDonotWork(){
        // Each of the four panel methods makes exactly one of refreshLayout, ll_network,
        // ll_waiting and ll_noLogin visible, so calling one fully replaces the previous state.
        refreshLayout.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
        ll_noLogin.setVisibility(View.GONE);
    }
    /**等待加载*/
    private void waitinState(){
        refreshLayout.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
        ll_noLogin.setVisibility(View.GONE);
    }
    /**正常页面*/
    private void normalState(){
        refreshLayout.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
        ll_noLogin.setVisibility(View.GONE);
    }
    /**未登录状态*/
    private void noLogin(){
        refreshLayout.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
        ll_noLogin.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Handles the back arrow, the retry text on the network panel and the login text on the
        // not-logged-in panel, all wired in initView.
        switch (v.getId()){
            case R.id.img_back:
                Intent toLogin = new Intent(getActivity(), LoginActivity.class);
                startActivity(toLogin);
                break;
            case R.id.tv_network:
                // Retry reloads with a freshly read token; handler case 0 or 1 then replaces the
                // network panel.
                AniUtil.forView(tv_network,100,2);
                doRefresh();
                break;
            case R.id.tv_gotoLogin:
                AniUtil.forView(tv_noLogin,100,2);
                Intent login = new Intent(getActivity(), LoginActivity.class);
                startActivity(login);
                break;

        }
    }

    /**
     * position indexes list_data directly, so each cast must match the row type behind that view
     * id. Type 3 rows hold a List of icon beans; types 2, 5, 6 and 7 hold a single bean.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Re-read on every click so the token passed to the next screen is current.
            token = (String) SpUtils.get(context,"access_token","");
            switch (view.getId()){
                case R.id.img_avatar:
                    Intent toUserMsg = new Intent(getActivity(), UserMessageActivity.class);
                    toUserMsg.putExtra("access_token",token);
                    startActivity(toUserMsg);
                    break;
                case R.id.tv_leftnav:
                    // A null or empty token sends the user to log in instead of opening
                    // PastCodeActivity.
                    if (token == null || token.equals("")){
                        Intent toLogin = new Intent(getActivity(), LoginActivity.class);
                        startActivity(toLogin);
                    }else {
                        Intent toPastCode = new Intent(context, PastCodeActivity.class);
                        toPastCode.putExtra("access_token",token);
                        startActivity(toPastCode);
                    }

                    break;
                case R.id.ll_UserCenter_type3_1:
                    // The four icon cells map to indexes 0 to 3 of the group's list. Clicking a
                    // cell therefore requires the group to hold at least that index plus one
                    // icons.
                    UserCenterType3Bean bean1 = (UserCenterType3Bean) ((List) list_data.get(position).getData()).get(0);
                    clickResult(bean1.getLinkurl());
                    break;
                case R.id.ll_UserCenter_type3_2:
                    UserCenterType3Bean bean2 = (UserCenterType3Bean) ((List) list_data.get(position).getData()).get(1);
                    clickResult(bean2.getLinkurl());
                    break;
                case R.id.ll_UserCenter_type3_3:
                    UserCenterType3Bean bean3 = (UserCenterType3Bean) ((List) list_data.get(position).getData()).get(2);
                    clickResult(bean3.getLinkurl());
                    break;
                case R.id.ll_UserCenter_type3_4:
                    UserCenterType3Bean bean4 = (UserCenterType3Bean) ((List) list_data.get(position).getData()).get(3);
                    clickResult(bean4.getLinkurl());
                    break;
                case R.id.item_UserCenter_type2:
                    UserCenterType2Bean bean5 = (UserCenterType2Bean) list_data.get(position).getData();
                    clickResult(bean5.getLinkurl());
                    break;
                case R.id.btn_changepwd:
                    // The password and logout buttons share one type-5 row and differ only in
                    // which of its two URLs is routed.
                    UserCenterType5Bean bean6 = (UserCenterType5Bean) list_data.get(position).getData();
                    clickResult(bean6.getBindurl());
                    break;
                case R.id.btn_logout:
                    UserCenterType5Bean bean7 = (UserCenterType5Bean) list_data.get(position).getData();
                    clickResult(bean7.getLogouturl());
                    break;
                case R.id.item_UserCenter_type6:
                    //功能
                    UserCenterType6Bean bean8 = (UserCenterType6Bean) list_data.get(position).getData();
                    clickResult(bean8.getLink());
                    break;
                case R.id.item_UserCenter_type7:
                    //绑定手机
                    UserCenterType7Bean bean9 = (UserCenterType7Bean) list_data.get(position).getData();
                    clickResult(bean9.getLinkurl());
                    break;
                case R.id.tv_version:
                    // The version row that parseData appends last opens the about screen, without
                    // a token.
                    Intent toAbout = new Intent(context, AboutActivity.class);
                    startActivity(toAbout);
                    break;
            }
        }
    };

    /**返回点击结果*/
    private void clickResult(String linkUrl){
        // Branches are tested in order by substring, so the status-specific order links must stay
        // before the bare &r=order test. For example, a link ending in &r=order&status=2 opens the
        // list with status 2, while &r=order&status=3 falls through to the all-orders list with
        // status 11. linkUrl must be non-null, and a link matching no branch does nothing.
        if (linkUrl.contains("&r=member.info")){
            //个人资料
            Intent toComplate = new Intent(getActivity(), ComplateDataActivity.class);
            // Every screen opened here gets the token as the access_token extra.
            toComplate.putExtra("access_token",token);
            startActivity(toComplate);
        }else if (linkUrl.contains("&r=member.bind")){
            //绑定手机
            Intent toBindMobile = new Intent(getActivity(), BindMobileActivity.class);
            toBindMobile.putExtra("access_token",token);
            startActivity(toBindMobile);
        }else if (linkUrl.contains("&r=member.recharge")){
            //充值
            ToastUtil.showToast_S(context,"充值");
        }else if (linkUrl.contains("&r=creditshop")){
            //兑换
            ToastUtil.showToast_S(context,"兑换");
        }else if (linkUrl.contains("&r=order&status=0")){
            //待付款
            Intent toOrder = new Intent(getActivity(), OrderListActivity.class);
            toOrder.putExtra("access_token",token);
            // Status is passed as an int extra that OrderListActivity reads to choose its tab.
            toOrder.putExtra("status",0);
            startActivity(toOrder);
        }else if (linkUrl.contains("&r=order&status=1")){
            //待发货
            Intent toOrder = new Intent(getActivity(), OrderListActivity.class);
            toOrder.putExtra("access_token",token);
            toOrder.putExtra("status",1);
            startActivity(toOrder);
        }else if (linkUrl.contains("&r=order&status=2")){
            //待收货
            Intent toOrder = new Intent(getActivity(), OrderListActivity.class);
            toOrder.putExtra("access_token",token);
            toOrder.putExtra("status",2);
            startActivity(toOrder);
        }else if (linkUrl.contains("&r=order&status=4")){
            //退换货
            Intent toOrder = new Intent(getActivity(), ExchangedActivity.class);
            toOrder.putExtra("access_token",token);
            // Status 4 goes to ExchangedActivity instead of OrderListActivity.
            toOrder.putExtra("status",4);
            startActivity(toOrder);
        }else if (linkUrl.contains("&r=order")){
            //全部订单
            Intent toOrder = new Intent(getActivity(), OrderListActivity.class);
            toOrder.putExtra("access_token",token);
            // 11 is the status sent for a link containing &r=order with none of the checked status
            // values.
            toOrder.putExtra("status",11);
            startActivity(toOrder);
        }else if (linkUrl.contains("&r=sale.coupon.my")){
            //我的优惠券
            Intent toOrder = new Intent(getActivity(), CouponListActivity.class);
            // Unlike the branches around it, the partner link that follows starts a network lookup
            // whose reply chooses the screen in parseIsPartner. The cart link posts
            // ToShopCarEvent(2) and opens nothing directly.
            toOrder.putExtra("access_token",token);
            startActivity(toOrder);
        }else if (linkUrl.contains("&r=commission")){
            //合伙人
            getPartnerData(token);
        }else if (linkUrl.contains("&r=member.cart")){
            //购物车
            EventBus.getDefault().post(new ToShopCarEvent(2));

        }else if (linkUrl.contains("&r=member.favorite")){
            //收藏
            Intent toOrder = new Intent(getActivity(), MyCollectActivity.class);
            toOrder.putExtra("access_token",token);
            startActivity(toOrder);
        }else if (linkUrl.contains("&r=member.history")){
            //足迹
            Intent toOrder = new Intent(getActivity(), MyFooterActivity.class);
            toOrder.putExtra("access_token",token);
            startActivity(toOrder);
        }else if (linkUrl.contains("&r=shop.notice")){
            //消息通告
            Intent toOrder = new Intent(getActivity(), MessageAnnouncementActivity.class);
            toOrder.putExtra("access_token",token);
            startActivity(toOrder);
        }else if (linkUrl.contains("&r=member.address")){
            //地址管理
            Intent toOrder = new Intent(getActivity(), AddressManageActivity.class);
            toOrder.putExtra("access_token",token);
            startActivity(toOrder);
        }else if (linkUrl.contains("&r=member.changepwd")){
            //修改登录密码
            Intent toModifyPsd = new Intent(getActivity(), ModifyPsdActivity.class);
            toModifyPsd.putExtra("access_token",token);
            startActivity(toModifyPsd);
        }else if (linkUrl.contains("&r=account.logout")){
            //退出登录
           showMyDialog();
        }
    }
    /**解析合伙人信息*/
    private void parseIsPartner(String res){
        // If code or message is missing, JSONException is thrown and only logged, so no screen
        // opens.
        try {
            JSONObject obj = new JSONObject(res);
            int code = obj.getInt("code");
            String message = obj.getString("message");
            if (code == 0){
                JSONObject data = obj.getJSONObject("data");
                String status = data.getString("status");   //审核状态1审核通过 0审核中
                String isagent = data.getString("isagent");  //是否是代理商1是 0不是
                // Approved agents (status 1, isagent 1) open the partner center, pending ones
                // (status 0, isagent 1) the checking screen, and non-agents (0, 0) the application
                // form. Any other pair, such as status 1 with isagent 0, opens nothing.
                if (status.equals("1")&&isagent.equals("1")){
                    //合伙人中心
                    Intent toPatner = new Intent(getActivity(), PartnerCenterActivity.class);
                    toPatner.putExtra("access_token",token);
                    startActivity(toPatner);
                }else if (status.equals("0")&&isagent.equals("1")){
                    //审核中
                    Intent toApply = new Intent(getActivity(), CheckingActivity.class);
                    toApply.putExtra("access_token",token);
                    startActivity(toApply);

                }else if (status.equals("0")&&isagent.equals("0")){
                    Intent toApply = new Intent(getActivity(), ApplyPartnerActivity.class);
                    toApply.putExtra("access_token",token);
                    startActivity(toApply);
                }
            }else {
                ToastUtil.showToast_S(context,message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**解析用户中心*/
    private void parseData(String res){
        // An empty response body returns without touching the list.
        if (res == null || res.equals("")){
            return;
        }
        try {
            JSONObject obj = new JSONObject(res);
            int code = obj.getInt("code");
            String message =obj.getString("message");
            if (code == 0){

                // Only code-0 responses are cached, so the offline fallback in handler case 0
                // replays the last successful page once initView reads it again.
                SpUtils.put(context,"userCenterData",res);
                JSONObject data = obj.getJSONObject("data");
                JSONArray items = data.getJSONArray("items");
                // Items become rows in server order, and unknown ids are ignored. Each sub-parser
                // catches its own JSONException, so one malformed item is skipped while the rest
                // still load. A missing id, however, jumps to the outer catch and drops the
                // remaining items and the version row.
                for (int i = 0;i<items.length();i++){
                    JSONObject obj2 = (JSONObject) items.get(i);
                    String id = obj2.getString("id");
                    switch (id){
                        case "member":
                            parseMember(obj2);
                            break;
                        case "listmenu":
                            parseListmenu(obj2);
                            break;
                        case "icongroup":
                            parseIcongroup(obj2);
                            break;
                        case "blank":
                            parseBlank();
                            break;
                        case "title":
                            parseTitle(obj2);
                            break;
                        case "logout":
                            parseLogout(obj2);
                            break;
                        case "bindmobile":
                            parseBindmobile(obj2);
                            break;
                        default:
                            break;
                    }
                }
                String versionName = AppUtils.getVersionName(context);
                // Type 9 carries the app version name and is appended last whenever every item's
                // id was read.
                UserCenterEntity versionRow = new UserCenterEntity(9,versionName);
                list_data.add(versionRow);
                adapter.notifyDataSetChanged();
            }else if (code == 2){
                // Code 2 shows the not-logged-in panel and opens login but leaves preferences
                // untouched.
                noLogin();
                ToastUtil.showToast_S(context,message);
                Intent login = new Intent(getActivity(), LoginActivity.class);
                startActivity(login);
            }else if (code == 130){
                // Code 130 also clears preferences and posts LogoutEvent, so onLogOut opens
                // LoginActivity as well.
                noLogin();
                ToastUtil.showToast_S(context,message);
                SpUtils.clear(context);
                EventBus.getDefault().post(new LogoutEvent());
                list_data.clear();
                adapter.notifyDataSetChanged();
            }else {
                // Other codes only show the message. Callers clear the list before parsing, so the
                // rows stay empty.
                ToastUtil.showToast_S(context,message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**解析会员信息*/
    private void parseMember(JSONObject obj){
        try {
            // The five params fields and eight info fields are all required. If any is missing,
            // the exception is logged and no header row is added.
            JSONObject params = obj.getJSONObject("params");
            String setlink = params.getString("setlink");
            String leftnav = params.getString("leftnav");
            String leftnavlink = params.getString("leftnavlink");
            String rightnav = params.getString("rightnav");
            String rightnavlink = params.getString("rightnavlink");
            JSONObject info = obj.getJSONObject("info");
            String id = info.getString("id");
            String avatar = info.getString("avatar");
            String nickname = info.getString("nickname");
            String levelname = info.getString("levelname");
            String textmoney = info.getString("textmoney");
            String textcredit = info.getString("textcredit");
            String money = info.getString("money");
            String credit = info.getString("credit");
            UserCenterType1Bean bean = new UserCenterType1Bean(id,
                    setlink,leftnav,leftnavlink,rightnav,rightnavlink,
                    avatar,nickname,levelname,textmoney,textcredit,
                    money,credit);
            // Type 1 marks the member header row for the adapter.
            UserCenterEntity entity = new UserCenterEntity(1,bean);
            list_data.add(entity);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**解析列表菜单*/
    private void parseListmenu(JSONObject obj){
        try {
            JSONArray data = obj.getJSONArray("data");
            for ( int i = 0 ; i < data.length(); i++){
                JSONObject obj2 = (JSONObject) data.get(i);
                String text = obj2.getString("text");
                String linkurl = obj2.getString("linkurl");
                String iconclass = obj2.getString("iconclass");
                String remark = obj2.getString("remark");
                // dotnum is kept as a string here, while parseIcongroup reads the same key with
                // getInt.
                String dotnum = obj2.getString("dotnum");
                UserCenterType2Bean bean = new UserCenterType2Bean(
                        text,linkurl,iconclass,remark,dotnum
                );
                // Links containing &r=creditshop are dropped, so list menus never reach the
                // exchange branch of clickResult. Each kept entry adds two rows, the menu row
                // (type 2) and a divider (type 8). For example, four entries with one creditshop
                // link add six rows.
                if (!linkurl.contains("&r=creditshop")){
                    UserCenterEntity entity = new UserCenterEntity(2,bean);
                    UserCenterEntity divider = new UserCenterEntity(8,null);
                    list_data.add(entity);
                    list_data.add(divider);
                    adapter.notifyDataSetChanged();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**解析图标组*/
    private void parseIcongroup(JSONObject obj){
        try {
            // All icons go into a single type-3 row. Because the catch is outside the loop, one
            // bad entry drops the whole group.
            List<UserCenterType3Bean> list_icon = new ArrayList<>();
            JSONArray items = obj.getJSONArray("data");
            for (int i = 0; i< items.length(); i++){
                JSONObject obj3 = (JSONObject) items.get(i);
                String iconclass = obj3.getString("iconclass");
                String text = obj3.getString("text");
                String linkurl = obj3.getString("linkurl");
                // getInt also accepts a numeric string but throws for non-numeric text.
                int dotnum = obj3.getInt("dotnum");
                UserCenterType3Bean bean = new UserCenterType3Bean(
                        iconclass,text,linkurl,dotnum
                );
                list_icon.add(bean);
            }
            UserCenterEntity entity = new UserCenterEntity(3,list_icon);
            list_data.add(entity);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**添加空白item*/
    private void parseBlank(){
        // Type 4 is a spacer row with no data.
        UserCenterEntity entity = new UserCenterEntity(4,null);
        list_data.add(entity);
        adapter.notifyDataSetChanged();
    }

    /**解析title*/
    private void parseTitle(JSONObject item){
        try {
            JSONObject params = item.getJSONObject("params");
            String title = params.getString("title");
            String icon = params.getString("icon");
            String link = params.getString("link");
            UserCenterType6Bean bean = new UserCenterType6Bean(
                    title,icon,link
            );
            // Type 6 rows send their link to clickResult when tapped.
            UserCenterEntity entity = new UserCenterEntity(6,bean);
            list_data.add(entity);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**解析logout*/
    private void parseLogout(JSONObject item){
        try {
            JSONObject params = item.getJSONObject("params");
            String bindurl = params.getString("bindurl");
            String logouturl = params.getString("logouturl");
            UserCenterType5Bean bean = new UserCenterType5Bean(
                    bindurl,logouturl
            );
            // Type 5 holds two URLs, one for each button in the row.
            UserCenterEntity entity = new UserCenterEntity(5,bean);
            list_data.add(entity);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**解析进行绑定*/
    private void parseBindmobile(JSONObject item){
        try {
            JSONObject params = item.getJSONObject("params");
            String linkurl = params.getString("linkurl");
            String title = params.getString("title");
            String text = params.getString("text");
            String iconclass = params.getString("iconclass");
            UserCenterType7Bean bean = new UserCenterType7Bean(
                    linkurl,title,text,iconclass
            );
            // Type 7 is the bind-mobile row; its linkurl is routed through clickResult when
            // tapped.
            UserCenterEntity entity = new UserCenterEntity(7,bean);
            list_data.add(entity);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Balances the register call in initView and runs before super.onDestroy, so events stop
        // reaching this fragment once it is destroyed.
        EventBus.getDefault().unregister(this);//解除注册
        super.onDestroy();
    }
}
