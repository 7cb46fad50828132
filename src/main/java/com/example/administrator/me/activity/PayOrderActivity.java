/*
 * Runs the checkout screen for one order. It loads the order's number, price and available payment
 * methods from the server, shows the methods in a list, and carries out the method the user taps.
 * Every server call posts a form on a background thread and hands the raw body to the main-thread
 * handler as a message whose what code selects the parser, so all view and dialog work stays on
 * the main thread. Balance and Alipay payments, and WeChat payments outside mall A, first ask for
 * confirmation and check that the order is still valid; WeChat in mall A fetches pay info and
 * opens a WeChat mini program instead. An EventBus event triggers a server query of the payment
 * status, which opens the success screen once the order is paid.
 */
package com.example.administrator.me.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.me.R;
import com.example.administrator.me.adapter.PayTypeAdapter;
import com.example.administrator.me.confirm_order_entity.PayTypeEntity;
import com.example.administrator.me.event.CheckIsPayEvent;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.utils.MyLinearLayoutManager;
import com.example.administrator.me.utils.SpUtils;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderActivity extends Activity implements View.OnClickListener {
    /**
     * Held so the anonymous listeners and callbacks can pass the activity to dialogs, toasts and
     * intents.
     */
    private Context context = this;
    private ImageView img_back;
    private TextView tv_title;
    private TextView tv_ordersn;
    private TextView tv_price;
    private RecyclerView recyclerView;
    private MyLinearLayoutManager layoutManager;
    private PayTypeAdapter adapter;
    /**
     * One client is shared by every request this screen makes.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * Only parseData fills this list, and it backs the adapter; the adapter must be notified after
     * each change for the list to show it.
     */
    private List<PayTypeEntity> list_payType = new ArrayList<>();
    /**
     * token and orderId come from the launching intent, and orderSn from parseData. creditPay
     * needs orderSn, which is always set before any pay item exists in the list, because parseData
     * sets it before adding items.
     */
    private String token = "";
    private String orderId = "";
    private String orderSn = "";
    /**
     * Payment method chosen on the last tap: 0 balance, 1 WeChat, 2 Alipay. parseOrderIsUseful
     * branches on it, and parsePayStatus uses it to label the success screen.
     */
    private int choiceType = 0;
    private StringUtil stringUtil = new StringUtil();
    /**
     * Created only when the user confirms a payment in showMyDialog; the parse methods dismiss it
     * when that flow ends.
     */
    private ProgressDialog progressDialog;
    private IWXAPI wxapi;
    /**
     * Built on the main thread while the activity is constructed, so the no-argument constructor
     * binds it to the main looper and each case runs there. The what code names the source: 1
     * order data, 2 validity check, 3 balance payment, 5 WeChat parameters, 7 payment status, 8
     * mini program pay info, 9 mini program launch, and 0 and 4 network failures.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    // Also ends the progress dialog of a validity check or balance payment.
                    if (progressDialog != null) progressDialog.dismiss();
                    ToastUtil.showToast_S(context, "检查网络连接");
                    break;
                case 1:
                    String data = (String) message.obj;

                    parseData(data);
                    break;
                case 2:
                    String data2 = (String) message.obj;
                    parseOrderIsUseful(data2);
                    break;
                case 3:
                    String data3 = (String) message.obj;
                    parseCreditPayResult(data3);
                    break;
                case 4:
                    // Sent only when the WeChat parameter request itself fails; no progress dialog
                    // is open on that path, because parseOrderIsUseful closed it before the
                    // request.
                    ToastUtil.showToast_S(context, "支付失败");
                    break;
                case 5:
                    String source = (String) message.obj;
                    parseWeiChatPay(source);
                    break;
                case 7:
                    String result = (String) message.obj;
                    parsePayStatus(result);
                    break;
                case 8:
                    String res = (String) message.obj;
                    parsePayInfo(res);
                    break;
                case 9:
                    // Rebuilds the seven mini program fields saved by parsePayInfo into one JSON
                    // object. A JSONException here leaves the object partly filled, but the launch
                    // still goes ahead.
                    JSONObject rc_resultObj = new JSONObject();
                    try {
                        rc_resultObj.put("order_amout", requestParam.get("order_amout"));
                        rc_resultObj.put("payee_name", requestParam.get("payee_name"));
                        rc_resultObj.put("original_id", requestParam.get("original_id"));
                        rc_resultObj.put("product_name", requestParam.get("product_name"));
                        rc_resultObj.put("trx_no", requestParam.get("trx_no"));
                        rc_resultObj.put("app_id", requestParam.get("app_id"));
                        rc_resultObj.put("order_no", requestParam.get("order_no"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The JSON text is appended to the query as it is, for example
                    // rc_result={"order_amout":"9.90",...}. Together with the original id taken
                    // from the same map, it tells WeChat which mini program page to open.
                    String pagePath = "pages/payIndex/payIndex?rc_result=" + rc_resultObj.toString();
                    String id = requestParam.get("original_id");
                    gotoMiniProgram(pagePath, id);
                    break;
                // Code 6, sent when a payment status or pay info request fails, reaches this
                // branch and does nothing.
                default:
                    break;
            }
        }
    };
    /**
     * Null until parsePayInfo fills it; message 9, the only reader, is sent only after the map is
     * filled.
     */
    Map<String, String> requestParam;
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // The current mall comes from preferences and reads as A when nothing was stored.
            // parseData uses the same rule to decide whether WeChat appears.
            String mallStr = (String) SpUtils.get(context, "currentMall", "A");
            switch (view.getId()) {
                // Alipay and balance taps only record the type and ask for confirmation; the
                // payment itself starts after the validity check in parseOrderIsUseful.
                case R.id.item_PayType_alipay:
                    choiceType = 2;
                    showMyDialog();
                    break;
                case R.id.item_PayType_wechat:
                    choiceType = 1;
                    // In mall A, WeChat skips the dialog and the validity check and goes straight
                    // to the pay info request that leads to the mini program; in any other mall it
                    // follows the same confirm-and-check path as the other methods.
                    if (mallStr.equals("A")) {
                        getPayInfo(token, "WEIXIN_APP3", orderId);
                    } else {
                        showMyDialog();
                    }
                    break;
                case R.id.item_PayType_credit:
                    choiceType = 0;
                    showMyDialog();
                    break;
                // Cash has no payment flow here; the tap only shows a toast and leaves choiceType
                // unchanged.
                case R.id.item_PayType_cash:
                    ToastUtil.showToast_S(context, "现金支付");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pay_order);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        // WeChat must be registered before any WeChat request is sent, so this runs before the
        // order is loaded.
        regToWx();//注册微信支付
        Intent intent = getIntent();
        // These replace the empty-string defaults of the fields and are sent with every request
        // this screen makes.
        token = intent.getStringExtra("access_token");
        orderId = intent.getStringExtra("orderid");

        initView();
    }

    private void initView() {
        // Registered here and unregistered in onDestroy; checkIsPay is the subscriber method that
        // registration enables.
        EventBus.getDefault().register(this);
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        tv_ordersn = findViewById(R.id.tv_PayOrder_ordersn);
        tv_ordersn.setTextIsSelectable(true);//设置可长按复制
        tv_price = findViewById(R.id.tv_PayOrder_price);
        recyclerView = findViewById(R.id.rv_PayOrder);
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps this same list object, so parseData adds to list_payType in place and
        // then notifies the adapter.
        adapter = new PayTypeAdapter(list_payType);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(childClickListener);
        tv_title.setText("收银台");
        img_back.setOnClickListener(this);
        // The order load comes last, after the adapter and its click listener exist, because its
        // result fills the list they display.
        getData(token, orderId);//获取数据
    }

    /**
     * 注册微信支付
     */
    private void regToWx() {
        //通过WXAPIFactory工厂获取IWXApI的示例
        wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        //将该app注册到微信
        wxapi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * 拉微信登录界面
     */
    private void sendLoginRequest() { // 授权登录
        // The auth request is sent only when the WeChat app is installed; otherwise a toast tells
        // the user and nothing else happens.
        boolean wxSuported = wxapi.isWXAppInstalled();
        if (wxSuported) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo"; // 用于获取用户信息
            req.state = "wechat_sdk_demo_test"; // 自定义信息
            wxapi.sendReq(req);
        } else {
            ToastUtil.showToast_S(context, "您还未安装微信");
        }
    }

    /**
     * 授权登录
     */
    private void doLogin() {
        // Calls regToWx again, which replaces wxapi with a newly registered instance, then sends
        // the auth request.
        regToWx();
        sendLoginRequest();
    }

    /**
     * 微信支付
     */
    private void doWeiChatPay(PayReq req) {
        // The payment result does not come back through this call; checkIsPay queries the server
        // status when a CheckIsPayEvent is posted.
        wxapi.sendReq(req);
    }

    //EventBus获取支付结果
    @Subscribe
    public void checkIsPay(CheckIsPayEvent event) {
        // With the default thread mode this runs on the thread that posted the event. That is fine
        // because getPayStatus moves the network work to a background thread and sends its result
        // back through the handler.
        getPayStatus(token, orderId);
    }

    /**
     * Posts the token and order id to the pay order endpoint. The body goes to parseData as
     * message 1, and a network failure becomes message 0. The OkHttp callbacks run off the main
     * thread, so they only hand data to the handler.
     */
    private void getData(final String access_token, final String id) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("id", id)
                        .build();
                Request request = new Request.Builder()
                        .post(formBody)
                        .url(stringUtil.getPayOrder())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // OkHttp calls onResponse for HTTP error statuses too, so an error body
                        // also reaches parseData and ends there as a JSONException.
                        String data = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = data;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Expects code 0 with data.order and data.paytype; any other code shows the server message.
     * Each payment entry is added only when its success field reads true, in the order balance,
     * WeChat, Alipay, cash. For example, outside mall A, a reply with credit success true and
     * current 25.00, wechat success false and alipay success true yields (0, 25.00) followed by
     * (2, null).
     */
    private void parseData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // code and message are read with getInt and getString, so a reply missing either one
            // throws before anything is shown.
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            if (code == 0) {
                JSONObject dataObj = jsonObject.getJSONObject("data");
                JSONObject orderObj = dataObj.getJSONObject("order");
                String id = orderObj.getString("id");
                String ordersn = orderObj.getString("ordersn");
                String price = orderObj.getString("price");
                String title = orderObj.getString("title");
                // Saved for creditPay, which sends the order number along with the id.
                orderSn = ordersn;
                tv_ordersn.setText(ordersn + "");
                tv_price.setText("￥" + price);
                JSONObject paytypeObj = dataObj.getJSONObject("paytype");
                //余额支付
                JSONObject creditObj = paytypeObj.getJSONObject("credit");
                // getString turns a JSON boolean into the text true, so both true and "true" pass
                // this check.
                if (creditObj.getString("success").equals("true")) {
                    // The balance item is the only one given a second value, the credit object's
                    // current field.
                    String current = creditObj.getString("current");
                    PayTypeEntity payTypeEntity = new PayTypeEntity(0, current);
                    list_payType.add(payTypeEntity);
                }
                //微信支付
                String mallStr = (String) SpUtils.get(context, "currentMall", "A");
                if (mallStr.equals("A")) {//为商城A,则直接调用微信接口
                    PayTypeEntity payTypeEntity = new PayTypeEntity(1, null);
                    list_payType.add(payTypeEntity);
                } else {
                    // Outside mall A the reply must contain a wechat object. A missing one throws,
                    // which skips Alipay, cash and the final notify, while any items already added
                    // stay in the list.
                    JSONObject weChatObj = paytypeObj.getJSONObject("wechat");
                    if (weChatObj.getString("success").equals("true")) {
                        PayTypeEntity payTypeEntity = new PayTypeEntity(1, null);
                        list_payType.add(payTypeEntity);
                        adapter.notifyDataSetChanged();
                    }
                }

                //支付宝支付
                JSONObject aliObj = paytypeObj.getJSONObject("alipay");
                if (aliObj.getString("success").equals("true")) {
                    PayTypeEntity payTypeEntity = new PayTypeEntity(2, null);
                    list_payType.add(payTypeEntity);
                    adapter.notifyDataSetChanged();
                }
                //现金支付
                JSONObject cashObj = paytypeObj.getJSONObject("cash");
                if (cashObj.getString("success").equals("true")) {
                    PayTypeEntity payTypeEntity = new PayTypeEntity(3, null);
                    list_payType.add(payTypeEntity);
                }
                // This single notify after all additions covers the balance and cash items, which
                // have no notify of their own.
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.showToast_S(context, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取微信支付参数
     */
    private void weiChatPay(final String access_token, final String orderId) {
        // Requests the signed WeChat app pay parameters for the order. Success goes to
        // parseWeiChatPay as message 5, and a failure goes to message 4.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("id", orderId)
                        .build();
                Request request = new Request.Builder()
                        .post(formBody)
                        .url(stringUtil.getWeiChatPayUrl())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 5;
                        message.obj = data;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * 调起微信支付
     */
    private void parseWeiChatPay(String source) {
        try {
            JSONObject jsonObject = new JSONObject(source);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            if (code == 0) {
                JSONObject dataObj = jsonObject.getJSONObject("data");
                // getJSONObject throws when a key is missing, so a reply without data or wechat
                // ends in the catch, which only prints the trace and shows no toast.
                if (dataObj != null) {
                    JSONObject weChatObj = dataObj.getJSONObject("wechat");
                    if (weChatObj != null) {
                        String appId = weChatObj.getString("appid");
                        String partnerId = weChatObj.getString("partnerid");
                        String prepayId = weChatObj.getString("prepayid");
                        String nonceStr = weChatObj.getString("noncestr");
                        String packageValue = weChatObj.getString("package");
                        String timestamp = weChatObj.getString("timestamp");
                        String sign = weChatObj.getString("sign");
                        // Each field is copied unchanged from the server reply, including the
                        // sign, so the client computes nothing itself.
                        PayReq req = new PayReq();
                        req.appId = appId;
                        req.partnerId = partnerId;
                        req.prepayId = prepayId;
                        req.packageValue = packageValue;
                        req.nonceStr = nonceStr;
                        req.timeStamp = timestamp;
                        req.sign = sign;
                        doWeiChatPay(req);
                    }
                }
            } else {
                ToastUtil.showToast_S(context, "" + message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 支付宝支付
     * 微信H5支付
     */

    private void otherPay(String access_token, String type, String orderId) {
        // Alipay is handed to WeiChatePayActivity with the paytype string. This screen stays open
        // and registered underneath, so a later CheckIsPayEvent can still reach checkIsPay.
        Intent intent = new Intent(context, WeiChatePayActivity.class);
        intent.putExtra("access_token", access_token);
        intent.putExtra("paytype", type);
        intent.putExtra("orderid", orderId);
        startActivity(intent);

    }

    /**
     * 校验订单是否有效
     */
    private void orderIsUseful(final String access_token, final String id) {
        // Asks the server whether the order can still be paid. The reply goes to
        // parseOrderIsUseful as message 2; a network failure goes to message 0, whose handler
        // closes the progress dialog opened in showMyDialog.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("id", id)
                        .build();
                Request request = new Request.Builder()
                        .post(formBody)
                        .url(stringUtil.getOrderIsUseful())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 2;
                        message.obj = data;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Cancel only closes the dialog. Confirm opens a progress dialog and starts the validity
     * check; the progress dialog stays up until the check or the balance payment finishes.
     * choiceType must already be set, because parseOrderIsUseful reads it.
     */
    private void showMyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("确定支付该订单？");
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
                progressDialog = ProgressDialog.show(context, null, "支付进行中，请稍后...");
                orderIsUseful(token, orderId);
            }
        });
        builder.create().show();
    }

    /**
     * On code 0 the saved choiceType picks the payment: balance keeps the progress dialog open for
     * creditPay, while WeChat and Alipay close it before handing off. A non-zero code closes the
     * dialog and shows the message; bad JSON closes it silently.
     */
    private void parseOrderIsUseful(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            if (code == 0) {
                if (choiceType == 0)//余额支付
                    creditPay(token, "credit", orderId, orderSn);
                else if (choiceType == 1)//微信支付
                {
                    // choiceType 1 reaches this branch only outside mall A, because in mall A a
                    // WeChat tap goes to getPayInfo without the dialog.
                    progressDialog.dismiss();
                    weiChatPay(token, orderId);
                } else if (choiceType == 2)//支付宝支付
                {
                    progressDialog.dismiss();
                    otherPay(token, "alipay", orderId);
                }
            } else {
                progressDialog.dismiss();
                ToastUtil.showToast_S(context, message);
            }

        } catch (JSONException e) {
            progressDialog.dismiss();
            e.printStackTrace();
        }

    }

    /**
     * 余额支付
     */
    private void creditPay(final String access_token, final String type, final String id, final String ordersn) {
        // Pays the order from the account balance, sending type credit, the id and the order
        // number. The result goes to parseCreditPayResult as message 3, and a network failure to
        // message 0.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("type", type)
                        .add("id", id)
                        .add("ordersn", ordersn)
                        .build();
                Request request = new Request.Builder()
                        .post(formBody)
                        .url(stringUtil.getDoPay())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = data;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * On success it closes the progress dialog, posts a RefreshEvent for other subscribers and
     * opens the success screen with the server's paytype. It then finishes this screen, so Back
     * does not return to checkout.
     */
    private void parseCreditPayResult(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");

            if (code == 0) {
                JSONObject dataObj = jsonObject.getJSONObject("data");
                String type = dataObj.getString("paytype");
                progressDialog.dismiss();
                ToastUtil.showToast_S(context, message);
                EventBus.getDefault().post(new RefreshEvent());
                Intent intent = new Intent(context, PaySucceedActivity.class);
                intent.putExtra("access_token", token);
                intent.putExtra("orderid", orderId);
                intent.putExtra("paytype", type + "");
                startActivity(intent);
                finish();
            } else {
                progressDialog.dismiss();
                ToastUtil.showToast_S(context, message);
            }
        } catch (JSONException e) {
            progressDialog.dismiss();
            e.printStackTrace();
        }

    }

    /**
     * 获取服务器返回的订单支付情况
     */
    private void getPayStatus(final String access_token, final String id) {
        // Queries the order's payment status; the body goes to parsePayStatus as message 7.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("id", id)
                        .build();
                Request request = new Request.Builder()
                        .post(formBody)
                        .url(stringUtil.getGetPayStatus())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 7;
                        message.obj = result;
                        handler.sendMessage(message);

                    }
                });

            }
        }.start();
    }

    /**
     * A data value of 0 means failed and 1 means paid; other data values, and codes other than 0
     * and 2, show nothing. On success the paytype label is set only for WeChat and Alipay, so a
     * balance choice sends no paytype extra.
     */
    private void parsePayStatus(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            int code = jsonObj.getInt("code");
            String errMsg = jsonObj.getString("message");
            if (code == 0) {
                // getInt also accepts a numeric string, so "1" counts as paid.
                int data = jsonObj.getInt("data");
                if (data == 0) {//支付失败
                    ToastUtil.showToast_S(context, "支付失败");
                } else if (data == 1) {//支付成功
                    Intent intent = new Intent(context, PaySucceedActivity.class);
                    intent.putExtra("access_token", token);
                    intent.putExtra("orderid", orderId);
                    if (choiceType == 1)

                        intent.putExtra("paytype", "微信支付");
                    else if (choiceType == 2)
                        intent.putExtra("paytype", "支付宝支付");
                    startActivity(intent);
                    finish();
                }
            } else if (code == 2) {
                ToastUtil.showToast_S(context, errMsg);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests pay info for the mini program route and sends the caller's channel code as
     * q1_FrpCode (WEIXIN_APP3 from the WeChat tap). The body goes to parsePayInfo as message 8.
     */
    private void getPayInfo(final String token, final String q1_FrpCode_value, final String orderId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", token)
                        .add("q1_FrpCode", q1_FrpCode_value)
                        .add("id", orderId)
                        .build();
                Request request = new Request.Builder()
                        .post(formBody)
                        .url(StringUtil.getPayInfo())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String res = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 8;
                        message.obj = res;
                        handler.sendMessage(message);

                    }
                });

            }
        }.start();

    }

    private void parsePayInfo(String res) {
        try {
            JSONObject resObj = new JSONObject(res);

            // optInt reads a missing code as 0, so such a reply takes the success branch.
            int code = resObj.optInt("code");
            if (code == 0) {//请求成功
                // A missing data, paytype or joinpay object throws and ends in the failure toast.
                JSONObject dataObj = resObj.getJSONObject("data");
                JSONObject payTypeObj = dataObj.getJSONObject("paytype");
                JSONObject joinPayObj = payTypeObj.getJSONObject("joinpay");
                String r2_OrderNo = joinPayObj.optString("r2_OrderNo");//商户订单号
                String r3_Amount = joinPayObj.optString("r3_Amount");//订单金额
                String r6_FrpCode = joinPayObj.optString("r6_FrpCode");//支付通道代码
                String rc_Result = joinPayObj.optString("rc_Result");//小程序支付参数
                // rc_Result holds JSON as a string inside the reply, so it is parsed a second
                // time. optString returns an empty string when the field is missing, and parsing
                // that throws, which ends in the failure toast.
                JSONObject rcObj = new JSONObject(rc_Result);
                String order_amout=rcObj.optString("order_amout");
                String payee_name=rcObj.optString("payee_name");
                String original_id=rcObj.optString("original_id");
                String product_name=rcObj.optString("product_name");
                String trx_no=rcObj.optString("trx_no");
                String app_id=rcObj.optString("app_id");
                String order_no=rcObj.optString("order_no");

                String r4_Cur = joinPayObj.optString("r4_Cur");//交易币种
                String r0_Version = joinPayObj.optString("r0_Version");//接口版本号
                String r1_MerchantNo = joinPayObj.optString("r1_MerchantNo");//商户编号

                // A new map replaces any earlier one, so a second WeChat tap starts from fresh
                // values. The p and q keys mirror the joinpay fields; the last seven keys are the
                // ones message 9 reads to build the mini program path.
                requestParam =new HashMap<>();
                requestParam.put("p1_MerchantNo",r1_MerchantNo);
                requestParam.put("p0_Version",r0_Version);
                requestParam.put("p2_OrderNo", r2_OrderNo);
                requestParam.put("p3_Amount",r3_Amount);
                requestParam.put("p4_Cur",r4_Cur);
                requestParam.put("p5_ProductName",product_name);
                requestParam.put("p6_ProductDesc","");
                requestParam.put("p8_ReturnUrl","");
                requestParam.put("p9_NotifyUrl","");
                requestParam.put("q1_FrpCode", r6_FrpCode);
                requestParam.put("q7_AppId",app_id);

                requestParam.put("order_amout",order_amout);
                requestParam.put("payee_name",payee_name);
                requestParam.put("original_id",original_id);
                requestParam.put("product_name",product_name);
                requestParam.put("trx_no",trx_no);
                requestParam.put("app_id",app_id);
                requestParam.put("order_no",order_no);
                // The launch goes through the handler as message 9 instead of a direct call, so it
                // runs on the main thread after this method returns.
                handler.sendEmptyMessage(9);
            } else {//请求失败
                // Any non-zero code shows the long failure toast and leaves requestParam
                // unchanged.
                ToastUtil.showToast_L(this, "支付失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast_L(this, "支付失败");
        }

    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is wired to this listener; it closes the screen without paying.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
            default:
                break;
        }
    }

    private void gotoMiniProgram(String pagePath, String id) {//跳转支付小程序
        // Stores the order id in preferences under orderId before WeChat takes over.
        SpUtils.put(this,"orderId",orderId);
        // Any exception while building or sending the request shows a toast instead of crashing
        // the screen.
        try {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = id;//小程序原始id
            req.path = pagePath;
            req.transaction = "jhpay";//不允许传null
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;//小程序版本（为0生产，1开发，2体验）
            wxapi.sendReq(req);
        } catch (Exception e) {
            Toast.makeText(this, "支付异常，请联系管理员", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so the destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }
}
