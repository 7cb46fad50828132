/*
 * Builds the order-confirmation screen from a server preview and submits the order. onCreate reads
 * the product and order ids from the launching Intent, shows a loading dialog and posts them to
 * the preview endpoint. The reply reaches parseJsonData on the main thread through handler.
 * parseJsonData rebuilds list_data as typed rows for the RecyclerView and fills list_goods,
 * addressid, fromcart, realprice and couponcount. Address and coupon choices arrive as EventBus
 * events: a new address reloads the whole preview, while a coupon only recomputes the shown total.
 * The pay button posts list_goods, the remark and the chosen coupon to the create-order endpoint;
 * on success it opens the payment screen and finishes.
 */
package com.example.administrator.me.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.me.R;
import com.example.administrator.me.adapter.ConfirmOrderAdapter;
import com.example.administrator.me.confirm_order_entity.ConfirmOrderEntity;
import com.example.administrator.me.confirm_order_entity.ConfirmOrder_GoodsBean;
import com.example.administrator.me.confirm_order_entity.ConfirmOrder_Type3Bean;
import com.example.administrator.me.confirm_order_entity.ConfirmOrder_Type5Bean;
import com.example.administrator.me.confirm_order_entity.ConfirmOrder_Type7Bean;
import com.example.administrator.me.event.CheckCouponsEvent;
import com.example.administrator.me.event.ChoiceAddressEvent;
import com.example.administrator.me.event.DotnumEvent;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.shopcar_entity.CouponSelectBean;
import com.example.administrator.me.usercenter_entity.AddressItemBean;
import com.example.administrator.me.utils.MyLinearLayoutManager;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.IOException;
import java.io.Serializable;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one order preview at a time. list_data and list_goods are the single source for both the
 * displayed rows and the order request.
 */
public class ConfirmOrderActivity extends Activity implements View.OnClickListener {
    private Context context = this;
    private ImageView img_back;
    private TextView tv_title, tv_total;
    private Button btn_payRightnow;
    private RecyclerView recyclerView;
    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();
    private MyLinearLayoutManager layoutManager;
    private ConfirmOrderAdapter adapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and each change is
     * followed by notifyDataSetChanged rather than replacing the list.
     */
    private List<ConfirmOrderEntity> list_data = new ArrayList<>();
    /**
     * Holds one bean per goods row of the last preview. creatOrder sends them item by item, and
     * the coupon picker receives the whole list.
     */
    private List<ConfirmOrder_GoodsBean> list_goods = new ArrayList<>();

    private ZLoadingDialog waiting_dialog;
    private String token = "";// access_token
    private String id = "";// 商品id
    private String optionid = "";// 商品规格
    /**
     * total, gdid and liveid come from the launching Intent and are resent unchanged with every
     * preview request.
     */
    private String total = "";
    private String gdid = "";
    private String liveid = "";
    /**
     * Taken from the preview reply's fromcart value and only echoed back in creatOrder; it is
     * empty until the first preview is parsed.
     */
    private String fromcart = "";
    /**
     * Set by parseAddress from the preview or by addressChoice. The pay button refuses to submit
     * while it is null or empty.
     */
    private String addressid = "";


    /**
     * Reads the Intent extras before initView so that the first preview request can use them. A
     * missing extra leaves its field null instead of the empty default.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        token = intent.getStringExtra("access_token");
        id = intent.getStringExtra("id");
        optionid = intent.getStringExtra("optionid");
        total = intent.getStringExtra("total");
        gdid = intent.getStringExtra("gdid");
        liveid = intent.getStringExtra("liveid");
        setContentView(R.layout.layout_confirm_order);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        initView();
    }

    private void initView() {
        // Registered here and unregistered in onDestroy. Both @Subscribe methods use the default
        // thread mode, so they run on whichever thread posts the event.
        EventBus.getDefault().register(this);
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        recyclerView = findViewById(R.id.rv_ConfirmOrder);
        tv_total = findViewById(R.id.tv_ConfirmOrder_total);
        btn_payRightnow = findViewById(R.id.btn_ConfirmOrder_payRight);

        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ConfirmOrderAdapter(list_data, context);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(childClickListener);

        tv_title.setText("确认订单");
        //实例化加载框 开启线程之前开启
        waiting_dialog = new ZLoadingDialog(context);
        waiting_dialog.setLoadingBuilder(Z_TYPE.LEAF_ROTATE)//设置类型
                .setLoadingColor(Color.RED)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16)
                .setHintTextColor(Color.GRAY)
                .setDurationTime(0.5)
                .setDialogBackgroundColor(Color.parseColor("#CC111111"));
        // Shown before the first request. Every handler branch dismisses it, on failure as well as
        // on success.
        waiting_dialog.show();

        img_back.setOnClickListener(this);
        btn_payRightnow.setOnClickListener(this);

        // The first preview sends an empty addressid, so the address row comes from whatever the
        // reply carries in address.
        getListData(token, id, optionid, total, gdid, liveid, "");
    }

    //全局更新地址
    @Subscribe
    public void addressChoice(ChoiceAddressEvent event) {
        // Keeps the chosen address id and reloads the whole preview, since amounts such as
        // dispatch_price are only read from the reply.
        AddressItemBean bean = event.getAddressItemBean();
        addressid = bean.getId();
        doRefresh();
    }

    /**
     * Repeats the first request with the current addressid; the other arguments are the fields
     * read from the Intent.
     */
    private void doRefresh() {
        getListData(token, id, optionid, total, gdid, liveid, addressid);
    }


    /**
     * Posts the seven form fields to the preview endpoint. OkHttp's enqueue runs its callbacks off
     * the main thread, so results go through handler as what 1 (the body text) or what 0 (an
     * IOException) instead of touching views.
     */
    private void getListData(final String access_token, final String id, final String optionid,
                             final String total, final String gdid, final String liveid, final String addressid) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                RequestBody requestBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("id", id)
                        .add("optionid", optionid)
                        .add("total", total)
                        .add("gdid", gdid)
                        .add("liveid", liveid)
                        .add("addressid", addressid)
                        .build();
                Request request = new Request.Builder()
                        .url(stringUtil.getGetConfirmOrderList())
                        .post(requestBody)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the callback thread. Replies with any HTTP status
                        // reach parseJsonData, which decides by the JSON code field.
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
     * Submits the order, sending per-goods fields indexed as goods[i][...] from goods and then the
     * order-level fields. The remark is passed in because this runs off the main thread. Results
     * return as what 4 (the body) or what 3 (an IOException).
     */
    private void creatOrder(final String access_token, final String id, final String gdid, final String fromcart,
                            final String addressid, final List<ConfirmOrder_GoodsBean> goods, final String remark) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody.Builder builder = new FormBody.Builder();
                // With one bean the keys read goods[0][goodsid], goods[0][total] and so on. Only
                // goodsid, total, optionid, marketprice, merchid and cates carry values; the rest
                // are sent empty.
                for (int i = 0; i < goods.size(); i++) {
                    builder.add("goods[" + i + "][goodsid]", goods.get(i).getGoodsid())
                            .add("goods[" + i + "][total]", goods.get(i).getTotal())
                            .add("goods[" + i + "][optionid]", goods.get(i).getOptionid())
                            .add("goods[" + i + "][marketprice]", goods.get(i).getMarketprice())
                            .add("goods[" + i + "][merchid]", goods.get(i).getMerchid())
                            .add("goods[" + i + "][cates]", goods.get(i).getCates())
                            .add("goods[" + i + "][isdiscountprice]", "")
                            .add("goods[" + i + "][discounttype]", "")
                            .add("goods[" + i + "][isdiscountprice]", "")
                            .add("goods[" + i + "][isdiscountunitprice]", "")
                            .add("goods[" + i + "][discountunitprice]", "")
                            .add("goods[" + i + "][type]", "")
                            .add("goods[" + i + "][intervalfloor]", "")
                            .add("goods[" + i + "][intervalprice1]", "")
                            .add("goods[" + i + "][intervalnum1]", "")
                            .add("goods[" + i + "][intervalprice2]", "")
                            .add("goods[" + i + "][intervalnum2]", "")
                            .add("goods[" + i + "][intervalprice3]", "")
                            .add("goods[" + i + "][intervalnum3]", "")
                            .add("goods[" + i + "][wholesaleprice]", "")
                            .add("goods[" + i + "][goodsalltotal]", "");
                }
                // couponid is null until parseJsonData first resets it. TextUtils.isEmpty covers
                // both null and empty, so "no coupon" is always sent as an empty string.
                RequestBody body = builder.add("access_token", access_token)
                        .add("orderid", "0")
                        .add("id", id)
                        .add("gdid", gdid)
                        .add("fromcart", fromcart)
                        .add("addressid", addressid)
                        .add("giftid", "")
                        .add("liveid", "")
                        .add("dispatchtype", "")
                        .add("diydata", "")
                        .add("carrierid", "")
                        .add("carriers", "")
                        .add("remark", remark + "")
                        .add("deduct", "")
                        .add("deduct2", "")
                        .add("contype", "")
                        .add("couponid", TextUtils.isEmpty(couponid) ? "" : couponid)
                        .add("wxid", "")
                        .add("wxcardid", "")
                        .add("wxcode", "")
                        .add("submit", "")
                        .add("packageid", "")
                        .add("fromquick", "")
                        .build();
                Request request = new Request.Builder()
                        .url(stringUtil.getCreateOrder())
                        .post(body)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 4;
                        message.obj = data;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Adapter index of the remark row, set by parseJsonData; it stays 0 until the first preview is
     * parsed.
     */
    private int remarkPosition = 0;
    /**
     * Reads the text typed into the remark row's EditText at adapter position pos. Position 0
     * means no remark row is known yet, so the remark is empty.
     */
    private String getRemark(int pos) {
        String remark = "";
        if (pos == 0) {
            return remark;
        }
        // The view is looked up in the laid-out RecyclerView; when the lookup yields null, the
        // remark stays empty.
        EditText et_say = (EditText) adapter.getViewByPosition(recyclerView, pos, R.id.et_ConfirmOrderSay);
        if (et_say != null) {
            remark += et_say.getText().toString();
        }
        return remark;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ConfirmOrder_payRight:
                if (addressid == null || addressid.equals("")) {
                    ToastUtil.showToast_S(context, "请先填写收货地址");
                } else {
                    waiting_dialog.show();
                    // The remark is read here on the main thread, before creatOrder moves to a
                    // background thread.
                    creatOrder(token,id,gdid,fromcart,addressid,list_goods,getRemark(remarkPosition));
                }
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }


    private StringUtil stringUtil = new StringUtil();

    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * OkHttp callbacks are handled there and may update views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    waiting_dialog.dismiss();
                    ToastUtil.showToast_S(context, "检查网络连接");
                    break;
                case 1:
                    waiting_dialog.dismiss();
                    String data = (String) msg.obj;
                    parseJsonData(data);
                    break;
                case 3:
                    waiting_dialog.dismiss();
                    ToastUtil.showToast_S(context, "检查网络连接");
                    break;
                case 4:
                    waiting_dialog.dismiss();
                    String data4 = (String) msg.obj;
                    parseOrder(data4);
                    break;
            }
        }
    };

    /**
     * Holds the JSON text of the preview's merchs array, forwarded unchanged to the coupon picker.
     */
    private String mearchs;
    /**
     * Holds the payable amount from the last preview as the server's string; coupon totals are
     * computed from it.
     */
    private String realprice;
    /**
     * Handles the create-order reply. On code 0 it takes data.orderid, opens PayOrderActivity with
     * the orderid and token, posts the refresh and dot-count events and closes this screen. Any
     * other code shows the server's message. A JSON parse error is only logged.
     */
    private void parseOrder(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            if (code == 0) {
                EventBus.getDefault().post(new DotnumEvent());
                JSONObject orderidObj = jsonObject.getJSONObject("data");
                String orderid = orderidObj.getString("orderid");
                Intent intent = new Intent(context, PayOrderActivity.class);
                intent.putExtra("access_token", token);
                intent.putExtra("orderid", orderid);
                startActivity(intent);

                EventBus.getDefault().post(new RefreshEvent());
                EventBus.getDefault().post(new DotnumEvent());
                finish();
            } else {
                ToastUtil.showToast_S(context, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 条目类型: 0 地址, 1 店铺名, 2 商品, 3 金额, 4 备注, 5 小计, 6 空格, 7 优惠券
    private void parseJsonData(String json) {
        try {
            Log.i("data", json);
            // A missing key among those read directly below throws JSONException and stops the
            // rebuild there, keeping the rows already added.
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            if (code == 0) {
                // Both lists are emptied so that a reload after an address change replaces every
                // row rather than appending to them.
                list_data.clear();
                list_goods.clear();
                JSONObject dataObject = jsonObject.getJSONObject("data");

                mearchs = dataObject.getJSONArray("merchs").toString();

                // When there is no address, the reply's address is the text false. An address row
                // with null data is then shown, and addressid keeps any earlier value.
                if (dataObject.getString("address").equals("false")) {
                    ConfirmOrderEntity entity = new ConfirmOrderEntity(0, null);
                    list_data.add(entity);
                    adapter.notifyDataSetChanged();

                    ConfirmOrderEntity emptyentity = new ConfirmOrderEntity(6, null);
                    list_data.add(emptyentity);
                    adapter.notifyDataSetChanged();

                } else {
                    JSONObject addressObject = dataObject.getJSONObject("address");
                    parseAddress(addressObject);
                }

                // This single spacer instance is added several times below; type 6 rows carry no
                // data.
                ConfirmOrderEntity entity = new ConfirmOrderEntity(6, null);

                // Each element is one shop group: a shop-name row followed by its goods rows, so
                // two shops with three goods in all give five rows.
                JSONArray goodsArray = dataObject.getJSONArray("goods");
                for (int i = 0; i < goodsArray.length(); i++) {
                    JSONObject goodsObject = (JSONObject) goodsArray.get(i);
                    String shopName = goodsObject.getString("shopname");
                    ConfirmOrderEntity shopnameentity = new ConfirmOrderEntity(1, shopName);
                    list_data.add(shopnameentity);
                    adapter.notifyDataSetChanged();

                    JSONArray allgoodsArray = goodsObject.getJSONArray("goods");
                    parseGoods(allgoodsArray);
                }

                String goodsprice = dataObject.getString("goodsprice");
                String total = dataObject.getString("total");
                ConfirmOrder_Type3Bean countBean = new ConfirmOrder_Type3Bean(total, goodsprice);
                ConfirmOrderEntity countEntity = new ConfirmOrderEntity(3, countBean);
                list_data.add(countEntity);
                adapter.notifyDataSetChanged();

                list_data.add(entity);//空格条目
                adapter.notifyDataSetChanged();

                ConfirmOrderEntity remarkEntity = new ConfirmOrderEntity(4, null);
                list_data.add(remarkEntity);
                adapter.notifyDataSetChanged();
                // For example: address at 0, spacer at 1, one shop name at 2, two goods at 3 and
                // 4, amount at 5, spacer at 6 and remark at 7, so remarkPosition is 7.
                remarkPosition = list_data.size() - 1;//位置

                list_data.add(entity);//空格条目
                adapter.notifyDataSetChanged();

                // couponcount must be an integer string; the coupon row's click handler parses it
                // with Integer.valueOf. The rebuilt coupon row shows no choice, so a coupon chosen
                // before this reload is dropped too.
                couponcount = dataObject.getString("couponcount");
                couponid = "";
                ConfirmOrder_Type7Bean offerticketBean = new ConfirmOrder_Type7Bean("优惠券", couponcount);
                ConfirmOrderEntity offerticketEntity = new ConfirmOrderEntity(7, offerticketBean);
                list_data.add(offerticketEntity);
                adapter.notifyDataSetChanged();

                list_data.add(entity);//空格条目
                adapter.notifyDataSetChanged();

                goodsprice = dataObject.getString("goodsprice");
                // Each type 5 row shows a label and a value. The three rows are the goods
                // subtotal, the member discount and dispatch_price, each shown exactly as sent.
                ConfirmOrder_Type5Bean subtotalBean = new ConfirmOrder_Type5Bean("商品小计", goodsprice);
                ConfirmOrderEntity subtotalEntity = new ConfirmOrderEntity(5, subtotalBean);
                list_data.add(subtotalEntity);
                adapter.notifyDataSetChanged();

                String discountprice = dataObject.getString("discountprice");
                ConfirmOrder_Type5Bean vipBean = new ConfirmOrder_Type5Bean("会员优惠", discountprice);
                ConfirmOrderEntity vipEntity = new ConfirmOrderEntity(5, vipBean);
                list_data.add(vipEntity);
                adapter.notifyDataSetChanged();

                String dispatch_price = dataObject.getString("dispatch_price");
                ConfirmOrder_Type5Bean feeBean = new ConfirmOrder_Type5Bean("运费", dispatch_price);
                ConfirmOrderEntity feeEntity = new ConfirmOrderEntity(5, feeBean);
                list_data.add(feeEntity);
                adapter.notifyDataSetChanged();

                list_data.add(entity);//空格条目
                adapter.notifyDataSetChanged();

                list_data.add(entity);//空格条目
                adapter.notifyDataSetChanged();

                list_data.add(entity);//空格条目
                adapter.notifyDataSetChanged();

                // realprice is shown here unrounded, as the server sent it; the coupon handler
                // later formats it to two decimals.
                realprice = dataObject.getString("realprice");
                tv_total.setText("￥" + realprice);
                fromcart = dataObject.getString("fromcart");
            } else {
                ToastUtil.showToast_S(context, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the address row and its spacer row from the reply's address object. addressid is set
     * as soon as id is read, so if a later key is missing, the JSONException skips both rows while
     * addressid keeps the new id.
     */
    private void parseAddress(JSONObject addressObject) {

        try {
            String id = addressObject.getString("id");
            addressid=id;
            String uniacid = addressObject.getString("uniacid");
            String openid = addressObject.getString("openid");
            String realname = addressObject.getString("realname");
            String mobile = addressObject.getString("mobile");
            String province = addressObject.getString("province");
            String city = addressObject.getString("city");
            String area = addressObject.getString("area");
            String address = addressObject.getString("address");
            String isdefault = addressObject.getString("isdefault");
            String zipcode = addressObject.getString("zipcode");
            String deleted = addressObject.getString("deleted");
            String street = addressObject.getString("street");
            String datavalue = addressObject.getString("datavalue");
            String streetdatavalue = addressObject.getString("streetdatavalue");
            AddressItemBean item = new AddressItemBean(id, uniacid, openid, realname, mobile, province, city, area,
                    address, isdefault, zipcode, deleted, street, datavalue, streetdatavalue);
            ConfirmOrderEntity entity = new ConfirmOrderEntity(0, item);
            list_data.add(entity);
            adapter.notifyDataSetChanged();

            ConfirmOrderEntity emptyentity = new ConfirmOrderEntity(6, null);
            list_data.add(emptyentity);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns one shop's goods array into beans, each appended to list_goods and shown as a type 2
     * row. A missing key stops this shop's list at that item; earlier items and other shops are
     * kept.
     */
    private void parseGoods(JSONArray goodsArray) {
        try {
            for (int i = 0; i < goodsArray.length(); i++) {
                JSONObject goodsItemObject = (JSONObject) goodsArray.get(i);
                String id = goodsItemObject.getString("id");
                String goodsid = goodsItemObject.getString("goodsid");
                String title = goodsItemObject.getString("title");
                String thumb = goodsItemObject.getString("thumb");
                String optionid = goodsItemObject.getString("optionid");
                String optiontitle = goodsItemObject.getString("optiontitle");
                String hasdiscount = goodsItemObject.getString("hasdiscount");
                String total = goodsItemObject.getString("total");
                String price = goodsItemObject.getString("price");
                String marketprice = goodsItemObject.getString("marketprice");
                String merchid = goodsItemObject.getString("merchid");
                String cates = goodsItemObject.getString("cates");
                String unit =goodsItemObject.getString("unit");
                String totalmaxbuy =goodsItemObject.getString("totalmaxbuy");
                String minbuy =goodsItemObject.getString("minbuy");
                ConfirmOrder_GoodsBean bean = new ConfirmOrder_GoodsBean(id, goodsid, title, thumb, optionid, optiontitle,
                        hasdiscount, total, price, marketprice,merchid,cates,unit,totalmaxbuy,minbuy);
                list_goods.add(bean);
                ConfirmOrderEntity entity = new ConfirmOrderEntity(2, bean);
                list_data.add(entity);
                adapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //全局优惠券
    private String couponid;
    private String couponcount;
    /**
     * Handles a coupon choice or its removal. A null coupon clears couponid and couponmoney,
     * restores the coupon row to the count and shows realprice to two decimals. Otherwise it works
     * out couponmoney, relabels the coupon row and shows realprice minus couponmoney, floored at
     * 0.00. Only the displayed total changes; the preview is not reloaded.
     */
    @Subscribe
    public void checkOfferTicket(CheckCouponsEvent event) {
        CouponSelectBean.DataBean.CouponsBean couponBean = event.getCouponsBean();
        if (couponBean == null) {
            couponid = "";
            couponmoney = "";
            ConfirmOrder_Type7Bean offerticketBean = new ConfirmOrder_Type7Bean("优惠券", couponcount);
            // Updates each type 7 row; parseJsonData adds exactly one.
            for (ConfirmOrderEntity entity : list_data) {
                if (entity.getItemType() == 7) {
                    entity.setData(offerticketBean);
                }
            }
            adapter.notifyDataSetChanged();
            DecimalFormat df = new DecimalFormat("0.00");
            String money2 = df.format(Double.valueOf(realprice));
            tv_total.setText("￥" + money2);
        } else {
            couponid = couponBean.getId();
            // backtype 1 is a discount: couponmoney is the amount taken off, so realprice 100 with
            // discount 8 gives 100 * (10 - 8) / 10 = 20.0. backtype 0 uses backmoney directly. Any
            // other backtype leaves couponmoney as it was.
            if (couponBean.getBacktype() == 1) {
                //折扣券
                Log.i("moeny1", realprice);
                Double moeny1 = Double.valueOf(realprice);
                Double discount = Double.valueOf(couponBean.getDiscount());
                Double money2 = moeny1 * (10 - discount) / 10;
                couponmoney = String.valueOf(money2);
                Log.i("moeny", couponmoney);
            } else if (couponBean.getBacktype() == 0) {
                //立减券
                couponmoney = String.valueOf(couponBean.getBackmoney());
            }
            String couponname = couponBean.getCouponname();
            // The coupon row now shows the coupon name and couponmoney in place of the count.
            ConfirmOrder_Type7Bean offerticketBean = new ConfirmOrder_Type7Bean("已选择  " + couponname, couponmoney);
            for (ConfirmOrderEntity entity : list_data) {
                if (entity.getItemType() == 7) {
                    entity.setData(offerticketBean);
                }
            }
            adapter.notifyDataSetChanged();
            Double realprice2 = Double.valueOf(realprice);
            Double couponmoney2 = Double.valueOf(couponmoney);
            // For example, realprice 100 minus 20 shows ￥80.00. With realprice 15 and a backmoney
            // of 20, the difference is negative, so ￥0.00 is shown.
            if ((realprice2 - couponmoney2) > 0) {//优惠折扣小于实付金额 则正常
                double money = Double.valueOf(realprice).doubleValue() - Double.valueOf(couponmoney).doubleValue();
                DecimalFormat df = new DecimalFormat("0.00");
                String money2 = df.format(money);
                tv_total.setText("￥" + money2);
            } else {//优惠折扣大于实付金额
                DecimalFormat df = new DecimalFormat("0.00");
                String money2 = df.format(0);
                tv_total.setText("￥" + money2);
            }
        }
    }

    /**
     * Holds the amount taken off by the selected coupon as a numeric string; it is empty after a
     * coupon is removed.
     */
    private String couponmoney;
    /**
     * Handles child clicks on adapter rows: the coupon row opens the coupon picker and the address
     * row opens address selection. Both are started with plain startActivity, so this activity
     * takes their results only through the addressChoice and checkOfferTicket subscribers.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.ll_item_coupon:
                    // couponcount is the number from the last preview; the picker opens only when
                    // it is above zero, so a count of 0 makes the click do nothing.
                    if (Integer.valueOf(couponcount) > 0) {//大于0张 用才可选 到优惠券选择界面
                        Intent intent1 = new Intent(context, CouponListSelectActivity.class);
                        intent1.putExtra("access_token", token);
                        // couponid is added only once a coupon has been chosen, so the picker can
                        // show that choice again.
                        intent1.putExtra("goodsbean", (Serializable) list_goods);
                        intent1.putExtra("mearchs", mearchs);
                        if (!TextUtils.isEmpty(couponid)) {//再进入时将最开始选择的 传递过去 回显
                            intent1.putExtra("couponid", couponid);
                        }
                        startActivity(intent1);
                    }
                    break;
                case R.id.rl_item_ConfirmOrderAddress:
                    // position is the clicked row's adapter index. The address row's data is null
                    // when the reply had no address, and an empty checkedId is then sent.
                    ConfirmOrderEntity entity = list_data.get(position);
                    AddressItemBean addressItemBean = (AddressItemBean) entity.getData();
                    String addressId = "";
                    if (addressItemBean != null) {
                        addressId = addressItemBean.getId();
                    }
                    Intent intent = new Intent(context, ChoiceAddressActivity.class);
                    intent.putExtra("access_token", token);
                    intent.putExtra("checkedId", addressId);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Unregisters the subscriber registered in initView, so that events stop reaching a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        //注销
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
