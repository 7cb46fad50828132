/*
 * Loads one order's details using the token and id from the launching Intent, builds the page from
 * the reply, and offers the actions that the order's state allows. Each request runs through
 * OkHttp, and its callback sends a message to the main-thread Handler with a `what` code. The
 * Handler then dismisses the waiting dialog and either builds the page in parseData or toasts the
 * server reply. A successful action posts a RefreshEvent that this activity also receives, so it
 * clears its views and lists and fetches again. The action buttons' visibility is recomputed from
 * status, refund and deletion flags on every parse, and each destructive action first goes through
 * a confirmation dialog whose code selects the request.
 */
package com.example.administrator.me.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.me.R;
import com.example.administrator.me.adapter.CancalOrderPopupWindowAdapter;
import com.example.administrator.me.adapter.PackageAdapter;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.usercenter_entity.BackBean;
import com.example.administrator.me.usercenter_entity.DiyformdataBean;
import com.example.administrator.me.usercenter_entity.DiyformfieldsBean;
import com.example.administrator.me.usercenter_entity.PackageBean;
import com.example.administrator.me.usercenter_entity.ReadPicBean;
import com.example.administrator.me.utils.GlideImageLoader;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.previewlibrary.GPreviewBuilder;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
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

/**
 * Besides being the screen, the activity is the click listener for the back arrow, the eight
 * action buttons, the single-shipment row and every image field view, and onClick dispatches on
 * the clicked view's id.
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener {

    //布局
    private ImageView img_back;
    private TextView tv_title;
    /**
     * These eight action buttons are looked up again on every initStatus call. Their visibility is
     * the only per-state UI apart from the parsed content.
     */
    private TextView tv_nopay_cancleOrder,tv_nosend_backMoney,tv_nosend_cancleBackMoney,tv_nosend_checkbackMoneyProgress,
            tv_nocollect_collect,tv_complate_delOrder,tv_dustbin_recover,tv_dustvin_delOrder;
    /**
     * parseData fills this container from top to bottom, appending one inflated section after
     * another.
     */
    private LinearLayout ll_context;
    /**
     * Adapter for the cancel-reason popup. It is replaced with a new one each time showPopupWindow
     * runs.
     */
    private CancalOrderPopupWindowAdapter adapter_popup;
    //变量
    private OkHttpClient client=new OkHttpClient();
    /**
     * Used only to map action replies into BackBean. The detail reply is read with org.json in
     * parseData instead.
     */
    private Gson gson=new Gson();
    /**
     * Holds the most recently shown cancel-reason popup, so childClickListener can dismiss it
     * after a reason is picked.
     */
    private PopupWindow popupWindow;
    /**
     * Captured during construction. The handler, dialogs, popup and every inflation in parseData
     * use it.
     */
    private Context context=this;
    /**
     * Shown before every request and dismissed in every handler case. Each request path must
     * therefore end in a message to handler, or the dialog stays up.
     */
    private ZLoadingDialog waiting_dialog;
    private GlideImageLoader imageLoader=new GlideImageLoader();
    /**
     * Cancel reasons in display order. Index 0 only closes the popup, and every other index is
     * sent as the cancellation remark.
     */
    private List<String> list_popup=new ArrayList<>();
    /**
     * token is read from the launching Intent in onCreate and sent unchanged with every request
     * and to every activity started from here.
     */
    private String token="";
    private String id="";
    /**
     * Set from order.status on each successful parse and forwarded to the refund screens. It stays
     * empty until the first parse gets that far.
     */
    private String currentOrderStatus ="";
    /**
     * Shipment packages for the multi-package case. parseData fills it, and childClickListener
     * reads it by adapter position, so it must stay the same list the PackageAdapter holds.
     */
    private List<PackageBean> list=new ArrayList<>();
    /**
     * Field definitions and stored values for the single good being parsed. parseData clears and
     * refills both for each good before drawing its field rows.
     */
    private List<DiyformfieldsBean> list_fields=new ArrayList<>();
    private List<DiyformdataBean> list_formdata=new ArrayList<>();
    /**
     * Preview entries for every image field across all goods, in parse order. The whole list is
     * handed to the previewer when any image is tapped.
     */
    private ArrayList<ReadPicBean> mThumbViewInfoList =new ArrayList<>();
    private StringUtil stringUtil=new StringUtil();

    /**
     * Built with no looper argument while the activity is constructed on the main thread, so it
     * handles messages there. It is the only place network results reach the views. The what codes
     * are: 0 for network failure from any request, 1 for the raw detail JSON, 2 for cancel order,
     * 3 for confirm receipt, 4 for delete or recover, 5 for permanent delete, and 6 for cancel
     * refund.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // Case 0 is shared by all requests. A failed action therefore gives the same
                    // toast as a failed detail load, and the page keeps whatever content it
                    // already shows.
                    waiting_dialog.dismiss();
                    ToastUtil.showToast_S(context,"检查网络连接");
                    break;
                case 1:
                    waiting_dialog.dismiss();
                    // Parsing happens here, not in the OkHttp callback, because parseData inflates
                    // views and adds them to ll_context, which must be done on the main thread.
                    parseData((String) msg.obj);
                    break;
                case 2:
                    waiting_dialog.dismiss();
                    BackBean bean= (BackBean) msg.obj;
                    // Cases 2 to 5 follow one pattern. Code 0 posts a RefreshEvent, which this
                    // activity receives too, so the page reloads and shows the order's new state.
                    // Any other code only shows the server message and leaves the page as it is.
                    if (bean.getCode()==0){
                        EventBus.getDefault().post(new RefreshEvent());
                        ToastUtil.showToast_S(context,bean.getMessage());
                    }else {
                        ToastUtil.showToast_S(context,bean.getMessage());
                    }
                    break;
                case 3:
                    waiting_dialog.dismiss();
                    BackBean bean3= (BackBean) msg.obj;
                    if (bean3.getCode()==0){
                        EventBus.getDefault().post(new RefreshEvent());
                        ToastUtil.showToast_S(context,bean3.getMessage());
                    }else {
                        ToastUtil.showToast_S(context,bean3.getMessage());
                    }
                    break;
                case 4:
                    waiting_dialog.dismiss();
                    BackBean bean4= (BackBean) msg.obj;
                    if (bean4.getCode()==0){
                        EventBus.getDefault().post(new RefreshEvent());
                        ToastUtil.showToast_S(context,bean4.getMessage());
                    }else {
                        ToastUtil.showToast_S(context,bean4.getMessage());
                    }
                    break;
                case 5:
                    waiting_dialog.dismiss();
                    BackBean bean5= (BackBean) msg.obj;
                    if (bean5.getCode()==0){
                        EventBus.getDefault().post(new RefreshEvent());
                        ToastUtil.showToast_S(context,bean5.getMessage());
                    }else {
                        ToastUtil.showToast_S(context,bean5.getMessage());
                    }
                    break;
                case 6:
                    waiting_dialog.dismiss();
                    BackBean bean6= (BackBean) msg.obj;
                    // EventBus delivers on the posting thread by default, so this activity's own
                    // onEventMain starts a reload during this post, before finish is called. Other
                    // registered subscribers also receive the event.
                    if (bean6.getCode()==0){
                        ToastUtil.showToast_S(context,bean6.getMessage());
                        EventBus.getDefault().post(new RefreshEvent());
                        finish();
                    }else {
                        ToastUtil.showToast_S(context,bean6.getMessage());
                    }
                    break;
            }
        }
    };

    //item点击

    private BaseQuickAdapter.OnItemChildClickListener childClickListener=new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()){
                case R.id.item_cancleOrder_popup:
                    // The reason text itself becomes the remark sent by doCancleOrder. For
                    // example, position 2 sends the third string of list_popup.
                    String reason=list_popup.get(position);
                    switch (position){
                        //不取消了
                        case 0:
                            popupWindow.dismiss();
                            break;
                        //取消订单
                        case 1:
                            popupWindow.dismiss();
                            showMyDialog("确认要取消该订单吗？",reason,"1");
                            break;
                        default:
                            popupWindow.dismiss();
                            showMyDialog("确认要取消该订单吗？",reason,"1");
                            break;
                    }
                    break;
                case R.id.item_order_package:
                    // The position indexes list, which backs the PackageAdapter built in
                    // parseData. Each package opens the logistics screen with its own orderid and
                    // sendtype, not the whole order's id.
                    PackageBean bean=list.get(position);
                    Intent intent=new Intent(context,OrderLogistActivity.class);
                    intent.putExtra("access_token",token);
                    intent.putExtra("orderid",bean.getOrderid());
                    intent.putExtra("sendtype",bean.getSendtype());
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order_detail);
        // Sets a white status bar before any content is built.
        StatusBarCompat.setStatusBarColor(this,Color.WHITE);
        //取出从上一个页面传过来的值
        token=getIntent().getStringExtra("access_token");
        // Both extras are used as they are. If either is missing, its null value goes into every
        // request and Intent built from it.
        id=getIntent().getStringExtra("id");
        // Registers for events, shows the waiting dialog, starts the first load and fills the
        // popup reasons, in that order.
        initView();
    }

    private void initView() {

        // Paired with the unregister in onDestroy. Because of this registration, RefreshEvents
        // posted by this activity's own actions come back to onEventMain.
        EventBus.getDefault().register(this);

        img_back= findViewById(R.id.img_back);
        tv_title= findViewById(R.id.tv_head);
        ll_context= findViewById(R.id.ll_OrderDetail);

        tv_title.setText("订单详情");

        //弹窗
        initDialog();
        // Shown before the request starts. Handler case 0 or 1 dismisses it when the failure or
        // the detail reply arrives.
        waiting_dialog.show();

        //监听
        img_back.setOnClickListener(this);

        //获取数据
        getDetailData(token,id);
        //popup数据
        initPopupData();

    }

    //网络等待窗

    private void initDialog() {
        // Built once in initView. onEventMain rebuilds it only if it is still null.
        waiting_dialog=new ZLoadingDialog(context);
        waiting_dialog.setLoadingBuilder(Z_TYPE.LEAF_ROTATE)//设置类型
                .setLoadingColor(Color.RED)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                .setDurationTime(0.5) // 设置动画时间百分比 - 0.5倍
                .setDialogBackgroundColor(Color.parseColor("#CC111111")); // 设置背景色
    }

    //刷新数据

    private void doRefresh(){
        // Every list parseData appends to is cleared first; without this, packages and preview
        // images would repeat after each refresh. list_popup is left alone because
        // initPopupData runs only once.
        ll_context.removeAllViews();
        list.clear();
        mThumbViewInfoList.clear();
        list_fields.clear();
        list_formdata.clear();
        getDetailData(token,id);
    }

    @Subscribe
    public void onEventMain(RefreshEvent event) {
        // The handler posts RefreshEvent on the main thread, and the default delivery mode runs
        // this method on that same thread, so doRefresh changes views on the main thread.
        if (waiting_dialog==null){
            initDialog();
        }
        waiting_dialog.show();
        doRefresh();
    }

    //popup的数据
    private void initPopupData() {
        // Runs once, after the first request has started. The order matters, because
        // childClickListener treats index 0 as dismiss-only and sends any other entry as a remark.
        list_popup.add("不取消了");
        list_popup.add("不想买了");
        list_popup.add("信息填写错误，重新拍");
        list_popup.add("同城见面交易");
        list_popup.add("其他原因");
    }

    //弹窗
    private void showMyDialog(String message, final String reason, final String doWhat){
        // doWhat selects the request sent by the positive button, and reason carries the extra
        // form value. Code 1 cancels the order with reason as remark, 2 cancels the refund, and 3
        // confirms receipt. Codes 4 and 6 call doDelOrder with reason as userdeleted ("1" from the
        // delete button, "0" from recover), and 5 deletes permanently. Reason may be null for
        // codes that ignore it.
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage(""+message);
        // The negative button only closes the dialog. No request is sent and the waiting dialog is
        // not shown.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each code shows the waiting dialog before its request, because the matching
                // handler case dismisses it. An unmatched code sends nothing and just closes the
                // dialog.
                switch (doWhat){
                    case "1":
                        waiting_dialog.show();
                        doCancleOrder(token,id,reason);
                        break;
                    case "2":
                        waiting_dialog.show();
                        doCancleRefund(token,id);
                        break;
                    case "3":
                        waiting_dialog.show();
                        doSureCollect(token,id);
                        break;
                    case "4":
                        waiting_dialog.show();
                        doDelOrder(token,id,reason);
                        break;
                    case "5":
                        waiting_dialog.show();
                        doCompletelyRemove(token,id);
                        break;
                    case "6":
                        waiting_dialog.show();
                        doDelOrder(token,id,reason);
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }



    //订单取消的弹窗

    private void showPopupWindow(View view, List<String> list){

        // The popup is inflated with no parent, so its size comes only from the measure call below
        // and the WRAP_CONTENT sizes. The true argument makes the popup focusable.
        View contentView=LayoutInflater.from(context).inflate(R.layout.cancle_order_popupwindow,null);
        popupWindow=new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        // Measuring with 0 specs (UNSPECIFIED) gives the content's natural width before it is
        // shown. That width is needed to centre the popup over the anchor.
        contentView.measure(0,0);
        contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();
        int[] location=new int[2];
        view.getLocationOnScreen(location);
        // A non-null background together with outside-touchable lets a tap outside the popup close
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        RecyclerView rv= contentView.findViewById(R.id.rv_CancleOrderPopupWindow);
        LinearLayoutManager manager=new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(manager);
        // A new adapter is made for each show. Its child clicks go to childClickListener, which
        // reads reasons from list_popup, so the list passed in must be list_popup for the reasons
        // to match.
        adapter_popup=new CancalOrderPopupWindowAdapter(R.layout.cancle_order_popup,list);
        rv.setAdapter(adapter_popup);

        adapter_popup.setOnItemChildClickListener(childClickListener);

        // The popup is centred horizontally on the anchor and raised 50 pixels per entry. For
        // example, an anchor at x 600 that is 200 wide, with a popup 300 wide and 5 entries, gives
        // x = 600 + 100 - 150 = 550 and y = anchor top minus 250.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth()/2 - popupWidth/2, location[1] - list.size()*50);

    }

    //根据status初始化菜单
    private void initStatus(String userdeleted, String status, String canrefund, String refundstate){
        // All four arguments must be non-null, because equals is called on each one. userdeleted
        // "1" takes priority over status.
        tv_nopay_cancleOrder= findViewById(R.id.tv_nopay_cancleOrder);
        tv_nosend_backMoney= findViewById(R.id.tv_nosend_backMoney);
        tv_nosend_cancleBackMoney= findViewById(R.id.tv_nosend_cancleBackMoney);
        tv_nosend_checkbackMoneyProgress= findViewById(R.id.tv_nosend_checkbackMoneyProgress);
        tv_nocollect_collect= findViewById(R.id.tv_nocollect_collect);
        tv_complate_delOrder= findViewById(R.id.tv_complate_delOrder);
        tv_dustbin_recover= findViewById(R.id.tv_dustbin_recover);
        tv_dustvin_delOrder= findViewById(R.id.tv_dustbin_delOrder);
        // An order with userdeleted "1" shows only the recover and permanent-delete buttons,
        // whatever its status or refund state.
        if (userdeleted.equals("1")){
            tv_nopay_cancleOrder.setVisibility(View.GONE);
            tv_nosend_backMoney.setVisibility(View.GONE);
            tv_nosend_cancleBackMoney.setVisibility(View.GONE);
            tv_nosend_checkbackMoneyProgress.setVisibility(View.GONE);
            tv_nocollect_collect.setVisibility(View.GONE);
            tv_complate_delOrder.setVisibility(View.GONE);
            tv_dustbin_recover.setVisibility(View.VISIBLE);
            tv_dustvin_delOrder.setVisibility(View.VISIBLE);
        }else {
            // Status "0" to "4" each select a set of buttons. Any other status string changes no
            // visibility, so the buttons keep what they had before.
            if (status.equals("0")){
                tv_nopay_cancleOrder.setVisibility(View.VISIBLE);
                tv_nosend_backMoney.setVisibility(View.GONE);
                tv_nosend_cancleBackMoney.setVisibility(View.GONE);
                tv_nosend_checkbackMoneyProgress.setVisibility(View.GONE);
                tv_nocollect_collect.setVisibility(View.GONE);
                tv_complate_delOrder.setVisibility(View.GONE);
                tv_dustbin_recover.setVisibility(View.GONE);
                tv_dustvin_delOrder.setVisibility(View.GONE);
            }else if (status.equals("1")){
                tv_nopay_cancleOrder.setVisibility(View.GONE);
                // With canrefund "true", refundstate 1 or 2 shows the cancel-refund and
                // check-progress buttons, and refundstate 0 shows the apply-refund button. For
                // other combinations, such as canrefund "false", the three refund buttons keep
                // their previous visibility.
                if (canrefund.equals("true")&&(refundstate.equals("1")||refundstate.equals("2"))){
                    tv_nosend_backMoney.setVisibility(View.GONE);
                    tv_nosend_cancleBackMoney.setVisibility(View.VISIBLE);
                    tv_nosend_checkbackMoneyProgress.setVisibility(View.VISIBLE);
                }else {
                    if (canrefund.equals("true")&&refundstate.equals("0")){
                        tv_nosend_backMoney.setVisibility(View.VISIBLE);
                        tv_nosend_cancleBackMoney.setVisibility(View.GONE);
                        tv_nosend_checkbackMoneyProgress.setVisibility(View.GONE);
                    }
                }

                tv_nocollect_collect.setVisibility(View.GONE);
                tv_complate_delOrder.setVisibility(View.GONE);
                tv_dustbin_recover.setVisibility(View.GONE);
                tv_dustvin_delOrder.setVisibility(View.GONE);
            }else if (status.equals("2")){
                tv_nopay_cancleOrder.setVisibility(View.GONE);
                tv_nosend_backMoney.setVisibility(View.GONE);
                tv_nosend_cancleBackMoney.setVisibility(View.GONE);
                tv_nosend_checkbackMoneyProgress.setVisibility(View.GONE);
                tv_nocollect_collect.setVisibility(View.VISIBLE);
                tv_complate_delOrder.setVisibility(View.GONE);
                tv_dustbin_recover.setVisibility(View.GONE);
                tv_dustvin_delOrder.setVisibility(View.GONE);
            }else if (status.equals("3")){
                tv_nopay_cancleOrder.setVisibility(View.GONE);
                tv_nosend_backMoney.setVisibility(View.GONE);
                tv_nosend_cancleBackMoney.setVisibility(View.GONE);
                tv_nosend_checkbackMoneyProgress.setVisibility(View.GONE);
                tv_nocollect_collect.setVisibility(View.GONE);
                tv_complate_delOrder.setVisibility(View.VISIBLE);
                tv_dustbin_recover.setVisibility(View.GONE);
                tv_dustvin_delOrder.setVisibility(View.GONE);
            }else if (status.equals("4")){
                tv_nopay_cancleOrder.setVisibility(View.GONE);
                // Status "4" differs from "1" only here: refundstate 2 does not show cancel-refund
                // and check-progress.
                if (canrefund.equals("true")&&refundstate.equals("1")){
                    tv_nosend_backMoney.setVisibility(View.GONE);
                    tv_nosend_cancleBackMoney.setVisibility(View.VISIBLE);
                    tv_nosend_checkbackMoneyProgress.setVisibility(View.VISIBLE);
                }else {
                    if (canrefund.equals("true")&&refundstate.equals("0")){
                        tv_nosend_backMoney.setVisibility(View.VISIBLE);
                        tv_nosend_cancleBackMoney.setVisibility(View.GONE);
                        tv_nosend_checkbackMoneyProgress.setVisibility(View.GONE);
                    }
                }
                tv_nocollect_collect.setVisibility(View.GONE);
                tv_complate_delOrder.setVisibility(View.GONE);
                tv_dustbin_recover.setVisibility(View.GONE);
                tv_dustvin_delOrder.setVisibility(View.GONE);
            }
        }
        // All eight buttons share onClick. Setting the listeners again on each parse replaces the
        // same listener, and hidden buttons cannot be tapped anyway.
        tv_nopay_cancleOrder.setOnClickListener(this);
        tv_nosend_backMoney.setOnClickListener(this);
        tv_nosend_cancleBackMoney.setOnClickListener(this);
        tv_nosend_checkbackMoneyProgress.setOnClickListener(this);
        tv_nocollect_collect.setOnClickListener(this);
        tv_complate_delOrder.setOnClickListener(this);
        tv_dustbin_recover.setOnClickListener(this);
        tv_dustvin_delOrder.setOnClickListener(this);
    }

    //获取详情数据
    private void getDetailData(final String access_token, final String id) {
        // The thread only builds and enqueues the call. enqueue returns at once, and OkHttp runs
        // the callbacks on its own threads, so results are passed on through handler.
        new Thread(){
            @Override
            public void run() {
                super.run();
                FormBody body=new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("id",id)
                        .build();
                Request request=new Request.Builder()
                        .post(body)
                        .url(stringUtil.getGetOrderDetail())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A transport failure posts only the empty what 0. The page is not
                        // cleared, because doRefresh already removed its views before this request
                        // started.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here on the callback thread and passed on as a raw
                        // string under what 1. All parsing waits for the main thread.
                        String result=response.body().string();
                        Message msg=handler.obtainMessage();
                        msg.what=1;
                        msg.obj=result;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }



    //取消订单
    private void doCancleOrder(final String access_token, final String id, final String remark) {
        // The remark is the popup reason text. The reply is mapped to BackBean on the callback
        // thread and delivered as what 2.
        new Thread(){
            @Override
            public void run() {
                super.run();
                FormBody body=new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("id",id)
                        .add("remark",remark)
                        .build();
                Request request=new Request.Builder()
                        .post(body)
                        .url(stringUtil.getCancleOrder())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result=response.body().string();
                        // Only the code and message of the reply are used afterwards, by handler
                        // case 2.
                        BackBean bean=gson.fromJson(result,BackBean.class);
                        Message msg=handler.obtainMessage();
                        msg.what=2;
                        msg.obj=bean;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    //取消退款
    private void doCancleRefund(final String access_token, final String id) {
        // This reply arrives as what 6, the only case that also finishes the activity on success.
        new Thread(){
            @Override
            public void run() {
                super.run();
                FormBody body=new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("id",id)
                        .build();
                Request request=new Request.Builder()
                        .post(body)
                        .url(stringUtil.getCancleApplyRebate())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result=response.body().string();
                        BackBean bean=gson.fromJson(result,BackBean.class);
                        Message msg=handler.obtainMessage();
                        msg.what=6;
                        msg.obj=bean;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    //确认收货
    private void doSureCollect(final String access_token, final String id) {
        // Confirms receipt of the order. Its reply arrives as what 3, which refreshes the page on
        // success.
        new Thread(){
            @Override
            public void run() {
                super.run();
                FormBody body=new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("id",id)
                        .build();
                Request request=new Request.Builder()
                        .post(body)
                        .url(stringUtil.getSureCollect())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result=response.body().string();
                        BackBean bean=gson.fromJson(result,BackBean.class);
                        Message msg=handler.obtainMessage();
                        msg.what=3;
                        msg.obj=bean;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    //删除订单
    private void doDelOrder(final String access_token, final String id, final String userdeleted) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                // userdeleted comes from the reason argument of showMyDialog: "1" from the
                // completed-order delete button and "0" from the recover button. Both replies
                // arrive as what 4.
                FormBody body=new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("id",id)
                        .add("userdeleted",userdeleted)
                        .build();
                Request request=new Request.Builder()
                        .post(body)
                        .url(stringUtil.getDelOrder())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result=response.body().string();
                        BackBean bean=gson.fromJson(result,BackBean.class);
                        Message msg=handler.obtainMessage();
                        msg.what=4;
                        msg.obj=bean;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    //彻底删除订单
    private void doCompletelyRemove(final String access_token, final String id) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Uses the same endpoint as doDelOrder with userdeleted fixed at "2". The reply
                // arrives as what 5 instead of 4.
                FormBody body=new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("id",id)
                        .add("userdeleted","2")
                        .build();
                Request request=new Request.Builder()
                        .post(body)
                        .url(stringUtil.getDelOrder())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result=response.body().string();
                        BackBean bean=gson.fromJson(result,BackBean.class);
                        Message msg=handler.obtainMessage();
                        msg.what=5;
                        msg.obj=bean;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    //申请退款
    private void doRefund(){
        // Sends no request. The refund screen receives the token, the order id and
        // currentOrderStatus, which is empty if no parse has set it.
        Intent intent=new Intent(context,RebateActivity.class);
        intent.putExtra("access_token",token);
        intent.putExtra("orderid",id);
        intent.putExtra("status",currentOrderStatus);
        startActivity(intent);
    }

    //查看退款进度
    private void doCheckRefundProgress(){
        // Like doRefund, this opens the progress screen with the same three extras and sends no
        // request from here.
        Intent intent=new Intent(context,CheckRebateProgressActivity.class);
        intent.putExtra("access_token",token);
        intent.putExtra("orderid",id);
        intent.putExtra("status",currentOrderStatus);
        startActivity(intent);
    }

    //评价订单
    private void doEvaluate(String title, String price){

    }


    //item的点击事件


    @Override
    public void onClick(View v) {
        // Action buttons open showMyDialog, open the popup or start another screen. They never
        // send requests directly, so each destructive action needs a confirmation first.
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_nopay_cancleOrder:
                // The popup is anchored on the cancel button itself, so it appears above that
                // button.
                showPopupWindow(tv_nopay_cancleOrder,list_popup);
                break;
            case R.id.tv_nocollect_collect:
                // doWhat 3 ignores the reason, so null is passed.
                showMyDialog("确认已经到货了吗？",null,"3");
                break;
            case R.id.item_order_express:
                // Unlike the package rows, this opens logistics for the whole order, with the
                // order id and an empty sendtype.
                Intent intent=new Intent(context,OrderLogistActivity.class);
                intent.putExtra("access_token",token);
                intent.putExtra("orderid",id);
                intent.putExtra("sendtype","");
                startActivity(intent);
                break;
            case R.id.tv_dustbin_recover:
                // The reason "0" is sent as userdeleted through doWhat 6, which calls doDelOrder.
                showMyDialog("确认要恢复该订单吗？","0","6");
                break;
            case R.id.tv_dustbin_delOrder:
                // doWhat 5 calls doCompletelyRemove, which sends userdeleted "2" itself, so no
                // reason is passed.
                showMyDialog("确认要彻底删除该订单吗？",null,"5");
                break;
            case R.id.tv_complate_delOrder:
                // The reason "1" is sent as userdeleted through doWhat 4.
                showMyDialog("确认要删除该订单吗？","1","4");
                break;
            case R.id.tv_nosend_backMoney:
                // Opens the refund screen straight away, with no confirmation dialog.
                doRefund();
                break;
            case R.id.tv_nosend_cancleBackMoney:
                // doWhat 2 sends the cancel-refund request. On success handler case 6 refreshes
                // and closes this screen.
                showMyDialog("确认您要取消申请？",null,"2");
                break;
            case R.id.tv_nosend_checkbackMoneyProgress:
                doCheckRefundProgress();
                break;
            case R.id.img_fields_img:
                try {
                    // The preview always starts at the first image field of the order, whichever
                    // image was tapped. Any exception from the previewer is dropped, and the tap
                    // does nothing.
                    GPreviewBuilder.from(OrderDetailActivity.this)
                            .setData(mThumbViewInfoList)
                            .setCurrentIndex(0)
                            .setSingleFling(true)
                            .setDrag(true)
                            .setType(GPreviewBuilder.IndicatorType.Dot)
                            .start();
                }catch (Exception e){

                }
                break;
            default:
                break;
        }
    }

    //解析数据
    private void parseData(String result) {
        try {
            // Views are appended to ll_context in a fixed order: status and price, shipping,
            // address, shop, each good followed by its field rows, totals, remark, then order
            // number and times. Every key read with get* must be present, or a JSONException stops
            // parsing at that step.
            JSONObject jsonObject=new JSONObject(result);
            int code=jsonObject.getInt("code");
            String message=jsonObject.getString("message");
            if (code==0){
                JSONObject data=jsonObject.getJSONObject("data");
                JSONObject order=data.getJSONObject("order");    //订单信息
                String status=order.getString("status");
                // Saved before anything else is drawn, so the refund screens get the latest status
                // even if a later section fails.
                currentOrderStatus =status;
                String statusstr=order.getString("statusstr");
                String price=order.getString("price");
                String remark=order.getString("remark");
                String goodsprice=order.getString("goodsprice");  //商品总价
                String dispatchprice=order.getString("dispatchprice");  //运费
                String ordersn=order.getString("ordersn");   //订单号
                String createtime=order.getString("createtime");   //创建时间
                String paytime=order.getString("paytime");   //支付时间
                String sendtime=order.getString("sendtime");   //发货时间
                String finishtime=order.getString("finishtime");   //完成时间
                JSONObject address=data.getJSONObject("address");   //收货地址
                String realname=address.getString("realname");    //姓名
                String mobile=address.getString("mobile");    //手机号
                String province=address.getString("province");    //省
                String city=address.getString("city");    //市
                String area=address.getString("area");    //区
                String address_s=address.getString("address");    //地址
                String canrefund=order.getString("canrefund");
                String refundstate=order.getString("refundstate");
                String userdeleted=order.getString("userdeleted");
                // The buttons are set before any content view, so they reflect the new state even
                // if a later section throws.
                initStatus(userdeleted,status,canrefund,refundstate);
                JSONObject shop=data.getJSONObject("shop");
                String shopname=shop.getString("name");
                //状态和价格
                View topstatus= LayoutInflater.from(context).inflate(R.layout.item_order_status,null);
                LinearLayout.LayoutParams layoutParams_topstatus=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams_topstatus.setMargins(0,0,0,20);
                topstatus.setLayoutParams(layoutParams_topstatus);
                TextView tv_status= topstatus.findViewById(R.id.tv_item_OrderDetail_orderstatus);
                TextView tv_price= topstatus.findViewById(R.id.tv_item_OrderDetail_price);
                tv_status.setText(statusstr);
                tv_price.setText("￥"+price);
                ll_context.addView(topstatus);
                //物流信息

                String express=data.getString("express");
                // express is either the literal text false, meaning no shipping section, or an
                // array that is re-parsed from its text. An empty array also adds nothing.
                if (!express.equals("false")){
                    JSONArray jsonArray_express=new JSONArray(express);
                    if (jsonArray_express.length()>0){
                        JSONObject o= (JSONObject) jsonArray_express.get(0);
                        // isNull is true when sendtype is absent or JSON null. In that case only
                        // the first entry is shown, as one row holding its time and step texts.
                        if (o.isNull("sendtype")){
                            String time=o.getString("time");
                            String step=o.getString("step");

                            //物流
                            View express_layout= LayoutInflater.from(context).inflate(R.layout.item_order_express,null);
                            express_layout.setOnClickListener(this);
                            LinearLayout.LayoutParams layoutParams_express=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams_express.setMargins(0,0,0,0);
                            express_layout.setLayoutParams(layoutParams_express);
                            TextView company= express_layout.findViewById(R.id.tv_OrderDetail_company);
                            TextView number= express_layout.findViewById(R.id.tv_OrderDetail_number);
                            company.setText(time);
                            number.setText(step);
                            ll_context.addView(express_layout);
                        }else {
                            // Otherwise every entry is one package, and only the first element of
                            // its goods array supplies the courier number and company. An empty
                            // goods array throws, which ends parsing.
                            for (int i=0;i<jsonArray_express.length();i++){
                                JSONObject object= (JSONObject) jsonArray_express.get(i);
                                String sendtype=object.getString("sendtype");     //分包裹
                                String orderid=object.getString("orderid");
                                //goods数组
                                JSONArray goods_arr=object.getJSONArray("goods");     //goods
                                JSONObject goods= (JSONObject) goods_arr.get(0);     //goods
                                String expresssn=goods.getString("expresssn");        //快递号
                                String expresscom=goods.getString("expresscom");        //快递公司
                                PackageBean bean=new PackageBean(sendtype,orderid,expresscom,expresssn);
                                list.add(bean);
                            }
                            //包裹列表
                            View rv_layout=LayoutInflater.from(context).inflate(R.layout.item_order_package_rv,null);
                            RecyclerView rv_express=rv_layout.findViewById(R.id.rv_item_package);
                            LinearLayoutManager llm=new LinearLayoutManager(context);
                            llm.setOrientation(LinearLayoutManager.VERTICAL);
                            rv_express.setLayoutManager(llm);
                            // The adapter holds list itself, so list.get(position) in
                            // childClickListener returns the package that was tapped.
                            PackageAdapter adapter=new PackageAdapter(R.layout.item_order_package,list);
                            rv_express.setAdapter(adapter);

                            adapter.setOnItemChildClickListener(childClickListener);

                            LinearLayout.LayoutParams layoutParams_rvexpress=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams_rvexpress.setMargins(0,0,0,0);
                            rv_layout.setLayoutParams(layoutParams_rvexpress);
                            ll_context.addView(rv_layout);
                        }
                    }
                }
                //联系信息
                View user=LayoutInflater.from(context).inflate(R.layout.item_order_address,null);
                LinearLayout.LayoutParams layoutParams_user=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams_user.setMargins(0,0,0,20);
                user.setLayoutParams(layoutParams_user);
                TextView tv_name= user.findViewById(R.id.tv_item_OrderDetail_userName);
                TextView tv_mobile= user.findViewById(R.id.tv_item_OrderDetail_userTel);
                TextView address_all= user.findViewById(R.id.tv_item_OrderDetail_userAddress);
                tv_name.setText(""+realname);
                tv_mobile.setText(""+mobile);
                // The address parts are joined with no separator. For example, province "A", city
                // "B", area "C" and address "D" give "ABCD".
                address_all.setText(""+province+city+area+address_s);
                ll_context.addView(user);
                //shop
                View shop_layout=LayoutInflater.from(context).inflate(R.layout.item_order_shop,null);
                LinearLayout.LayoutParams layoutParams_shop=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams_shop.setMargins(0,0,0,0);
                shop_layout.setLayoutParams(layoutParams_shop);
                TextView shop_name= shop_layout.findViewById(R.id.tv_OrderDetail_shop);
                shop_name.setText(shopname);
                ll_context.addView(shop_layout);
                //商品数组
                JSONArray goods_details=data.getJSONArray("goods");
                // Each good adds one goods row, followed by one row for each of its field
                // definitions, in the order the fields appear.
                for (int i=0;i<goods_details.length();i++){
                    JSONObject goods_detail= (JSONObject) goods_details.get(i);
                    String good_title=goods_detail.getString("title");
                    String good_price=goods_detail.getString("price");
                    String good_thumb=goods_detail.getString("thumb");
                    String good_count=goods_detail.getString("total");
                    String good_optionname=goods_detail.getString("optionname");
                    // getJSONArray throws when diyformfields is absent, so every good must carry
                    // the key, even as an empty array. diyformdata is read only when there are
                    // fields. Each good shows only its own fields and data.
                    list_fields.clear();
                    list_formdata.clear();
                    JSONArray jsonArray_goodField=goods_detail.getJSONArray("diyformfields");
                    if (jsonArray_goodField!=null&&jsonArray_goodField.length()>0){
                        for (int j=0;j<jsonArray_goodField.length();j++){
                            JSONObject goodField= (JSONObject) jsonArray_goodField.get(j);
                            String data_type=goodField.getString("data_type");
                            String tp_name=goodField.getString("tp_name");
                            int tp_must=goodField.getInt("tp_must");
                            String diy_type=goodField.getString("diy_type");
                            DiyformfieldsBean bean=new DiyformfieldsBean(data_type,tp_name,tp_must,diy_type);
                            list_fields.add(bean);
                        }
                        JSONObject field_data=goods_detail.getJSONObject("diyformdata");
                        Iterator<String> iterator=field_data.keys();
                        while (iterator.hasNext()){
                            String key=iterator.next();
                            String value=field_data.getString(key);
                            DiyformdataBean fieldData=new DiyformdataBean(key,value);
                            list_formdata.add(fieldData);
                        }
                    }
                    //商品
                    View goods=LayoutInflater.from(context).inflate(R.layout.item_order_goods,null);
                    LinearLayout.LayoutParams layoutParams_goods=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams_goods.setMargins(0,0,0,0);
                    goods.setLayoutParams(layoutParams_goods);
                    ImageView goods_img= goods.findViewById(R.id.img_OrderDetail_goods);
                    TextView title= goods.findViewById(R.id.tv_OrderDetail_goods_title);
                    TextView whichtype= goods.findViewById(R.id.tv_OrderDetail_goods_whichtype);
                    TextView tv_goods_price= goods.findViewById(R.id.tv_OrderDetail_goods_price);
                    TextView goods_count= goods.findViewById(R.id.tv_OrderDetail_goods_count);
                    try {
                        // If loading the thumbnail throws, parseData returns at once. The rest of
                        // this good, later goods, totals, remark and times are then not added.
                        imageLoader.displayImage(context,good_thumb,goods_img);
                    }catch (Exception e){
                        return;
                    }

                    title.setText(good_title);

                    // The option name is set only when it is non-empty. Otherwise the layout's own
                    // text stays.
                    if (good_optionname!=null&&!good_optionname.equals("")){
                        whichtype.setText(good_optionname);
                    }
                    tv_goods_price.setText("￥"+good_price);
                    goods_count.setText("×"+good_count);

                    ll_context.addView(goods);
                    //商品的自定义信息
                    if (list_fields.size()>0){
                        // The field definitions drive the rows. A stored value with no matching
                        // definition is never shown.
                        for (int j=0;j<list_fields.size();j++){
                            DiyformfieldsBean bean=list_fields.get(j);
                            String data_type=bean.getData_type();
                            String tp_name=bean.getTp_name();
                            String diy_type=bean.getDiy_type();
                            String tp_value="";
                            // data_type "3": the stored value is a JSON array, null or empty.
                            // Wrapping it as the value of key "aaaa" lets JSONObject parse a bare
                            // array or null. For example, ["x","y"] gives "x,y", "[]" or empty
                            // gives an empty string, and null gives the fixed placeholder text.
                            if (data_type.equals("3")){

                                // When several stored keys match diy_type, the last match wins.
                                // With no match, tp_value stays empty and the row shows empty
                                // content.
                                for (int k=0;k<list_formdata.size();k++){
                                    DiyformdataBean bean2=list_formdata.get(k);
                                    if (diy_type.equals(bean2.getFild())){
                                        tp_value=bean2.getValue();
                                    }
                                }

                                String content="";
                                if (tp_value==null||tp_value.equals("")||tp_value.equals("[]")){
                                    content="";
                                }else {
                                    JSONObject ob=new JSONObject("{\"aaaa\": "+tp_value+"}");
                                    String gf=ob.get("aaaa").toString();
                                    if (!gf.equals("null")){
                                        JSONArray ja=ob.getJSONArray("aaaa");
                                        for (int h=0;h<ja.length();h++){
                                            // A comma goes after every element except the last, so
                                            // one element gives no comma at all.
                                            if (h==ja.length()-1){
                                                content+=ja.get(h).toString();
                                            }else {
                                                content+=ja.get(h).toString()+",";
                                            }
                                        }

                                    }else {
                                        content="无";
                                    }


                                }
                                View fields=LayoutInflater.from(context).inflate(R.layout.item_fields_text,null);
                                LinearLayout.LayoutParams layoutParams_field=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams_goods.setMargins(0,0,0,0);
                                goods.setLayoutParams(layoutParams_field);
                                TextView tv_title= fields.findViewById(R.id.tv_fields_title);
                                TextView tv_tpvalue= fields.findViewById(R.id.tv_fields_content);
                                tv_title.setText(""+tp_name);
                                tv_tpvalue.setText(""+content);
                                ll_context.addView(fields);
                            }else {

                                // data_type "9": the value is a JSON object whose province, city
                                // and area are joined with no separator. For example,
                                // {"province":"P","city":"C","area":"A","value":"v"} gives "PCA".
                                // The value key is read only so that it is required, and a missing
                                // key ends parsing.
                                if (data_type.equals("9")){

                                    for (int k=0;k<list_formdata.size();k++){
                                        DiyformdataBean bean2=list_formdata.get(k);
                                        if (diy_type.equals(bean2.getFild())){
                                            tp_value=bean2.getValue();
                                        }
                                    }

                                    String content="";
                                    if (tp_value==null||tp_value.equals("")||tp_value.equals("[]")){
                                        content="";
                                    }else {
                                        JSONObject ob=new JSONObject(tp_value);

                                        String p=ob.getString("province");
                                        String c=ob.getString("city");
                                        String a=ob.getString("area");
                                        ob.getString("value");
                                        content=p+c+a;

                                    }
                                    View fields=LayoutInflater.from(context).inflate(R.layout.item_fields_text,null);
                                    LinearLayout.LayoutParams layoutParams_field=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                    layoutParams_goods.setMargins(0,0,0,0);
                                    goods.setLayoutParams(layoutParams_field);
                                    TextView tv_title= fields.findViewById(R.id.tv_fields_title);
                                    TextView tv_tpvalue= fields.findViewById(R.id.tv_fields_content);
                                    tv_title.setText(""+tp_name);
                                    tv_tpvalue.setText(""+content);
                                    ll_context.addView(fields);
                                }else {
                                    // data_type "5": the value is an array of image names, and
                                    // only the first is shown, prefixed with StringUtil.URL_pic.
                                    // The cast requires that element to be a JSON string.
                                    if (data_type.equals("5")){
                                        for (int k=0;k<list_formdata.size();k++){
                                            DiyformdataBean bean2=list_formdata.get(k);
                                            if (diy_type.equals(bean2.getFild())){
                                                tp_value=bean2.getValue();
                                            }
                                        }

                                        String content="";
                                        if (tp_value==null||tp_value.equals("")||tp_value.equals("[]")){
                                            content="";
                                        }else {
                                            JSONObject ob=new JSONObject("{\"aaaa\": "+tp_value+"}");
                                            JSONArray ja=ob.getJSONArray("aaaa");
                                            content= (String) ja.get(0);
                                        }
                                        View fields=LayoutInflater.from(context).inflate(R.layout.item_fields_img,null);
                                        LinearLayout.LayoutParams layoutParams_field=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layoutParams_goods.setMargins(0,0,0,0);
                                        goods.setLayoutParams(layoutParams_field);
                                        TextView tv_title= fields.findViewById(R.id.tv_fields_img_title);
                                        ImageView iv_tpvalue_img= fields.findViewById(R.id.img_fields_img);
                                        iv_tpvalue_img.setOnClickListener(this);
                                        tv_title.setText(""+tp_name);
                                        // With no image name the image view is hidden and nothing
                                        // is added to mThumbViewInfoList.
                                        if (content.equals("")){
                                            iv_tpvalue_img.setVisibility(View.GONE);
                                        }else {

                                            // The same full URL goes to the preview list and to
                                            // the loader, so the preview shows exactly the image
                                            // drawn here.
                                            mThumbViewInfoList.add(new ReadPicBean(StringUtil.URL_pic+content));
                                            imageLoader.displayImage(context,StringUtil.URL_pic+content,iv_tpvalue_img);
                                        }
                                        ll_context.addView(fields);
                                    }else {
                                        for (int k=0;k<list_formdata.size();k++){
                                            DiyformdataBean bean2=list_formdata.get(k);
                                            if (diy_type.equals(bean2.getFild())){
                                                tp_value=bean2.getValue();
                                            }
                                        }
                                        View fields=LayoutInflater.from(context).inflate(R.layout.item_fields_text,null);
                                        LinearLayout.LayoutParams layoutParams_field=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layoutParams_goods.setMargins(0,0,0,0);
                                        goods.setLayoutParams(layoutParams_field);
                                        TextView tv_title= fields.findViewById(R.id.tv_fields_title);
                                        TextView tv_tpvalue= fields.findViewById(R.id.tv_fields_content);
                                        tv_title.setText(""+tp_name);
                                        tv_tpvalue.setText(""+tp_value);
                                        ll_context.addView(fields);
                                    }
                                }
                            }

                        }
                    }
                }
                //价格和
                View goods_total_view=LayoutInflater.from(context).inflate(R.layout.item_order_total,null);
                // The totals show the order's price strings as sent, with the same currency-sign
                // prefix. No arithmetic is done, so the total shown is price, not goodsprice plus
                // dispatchprice.
                LinearLayout.LayoutParams layoutParams_total=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams_total.setMargins(0,20,0,20);
                goods_total_view.setLayoutParams(layoutParams_total);
                TextView goods_total= goods_total_view.findViewById(R.id.tv_OrderDetail_GoodsTotal);
                TextView goods_dispatch= goods_total_view.findViewById(R.id.tv_OrderDetail_dispatchprice);
                TextView total_money= goods_total_view.findViewById(R.id.tv_OrderDetail_totalPrice);
                goods_total.setText("￥"+goodsprice);
                goods_dispatch.setText("￥"+dispatchprice);
                total_money.setText("￥"+price);
                ll_context.addView(goods_total_view);
                //remark
                View remark_view=LayoutInflater.from(context).inflate(R.layout.item_order_remark,null);
                LinearLayout.LayoutParams layoutParams_remark=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams_remark.setMargins(0,0,0,20);
                remark_view.setLayoutParams(layoutParams_remark);
                TextView tv_remark= remark_view.findViewById(R.id.tv_OrderDetail_remark);
                tv_remark.setText(""+remark);
                ll_context.addView(remark_view);
                //详情
                View detail_view=LayoutInflater.from(context).inflate(R.layout.item_order_detail,null);
                LinearLayout.LayoutParams layoutParams_detail=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams_detail.setMargins(0,0,0,40);
                detail_view.setLayoutParams(layoutParams_detail);
                LinearLayout ll_ordersn= detail_view.findViewById(R.id.ll_OrderDetail_ordersn);
                LinearLayout ll_createtime= detail_view.findViewById(R.id.ll_OrderDetail_createtime);
                LinearLayout ll_paytime= detail_view.findViewById(R.id.ll_OrderDetail_paytime);
                LinearLayout ll_sendtime= detail_view.findViewById(R.id.ll_OrderDetail_sendtime);
                LinearLayout ll_finishtime= detail_view.findViewById(R.id.ll_OrderDetail_finishtime);
                TextView tv_ordersn= detail_view.findViewById(R.id.tv_OrderDetail_ordersn);
                TextView tv_createtime= detail_view.findViewById(R.id.tv_OrderDetail_createtime);
                TextView tv_paytime= detail_view.findViewById(R.id.tv_OrderDetail_paytime);
                TextView tv_sendtime= detail_view.findViewById(R.id.tv_OrderDetail_sendtime);
                TextView tv_finishtime= detail_view.findViewById(R.id.tv_OrderDetail_finishtime);
                // The order number can be selected, so the user can copy it.
                tv_ordersn.setTextIsSelectable(true);
                tv_ordersn.setText(ordersn);
                tv_createtime.setText(createtime);
                // Each time row is hidden when its string is empty, while createtime is always
                // shown. For example, an unpaid order with an empty paytime shows only the number
                // and the creation time.
                if (paytime!=null&&!paytime.equals("")){
                    ll_paytime.setVisibility(View.VISIBLE);
                    tv_paytime.setText(paytime);
                }else {
                    ll_paytime.setVisibility(View.GONE);
                }
                if (sendtime!=null&&!sendtime.equals("")){
                    ll_sendtime.setVisibility(View.VISIBLE);
                    tv_sendtime.setText(sendtime);
                }else {
                    ll_sendtime.setVisibility(View.GONE);
                }
                if (finishtime!=null&&!finishtime.equals("")){
                    ll_finishtime.setVisibility(View.VISIBLE);
                    tv_finishtime.setText(finishtime);
                }else {
                    ll_finishtime.setVisibility(View.GONE);
                }
                ll_context.addView(detail_view);

            }else {
               // A nonzero code only toasts the server message. Nothing is added to ll_context,
               // and the buttons keep their previous visibility.
               ToastUtil.showToast_S(context,message);
            }
        } catch (JSONException e) {
            // A JSONException is only logged. No toast is shown, and the sections added before the
            // failure stay on screen.
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        // Matches the register in initView, so this activity stops receiving RefreshEvents once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
