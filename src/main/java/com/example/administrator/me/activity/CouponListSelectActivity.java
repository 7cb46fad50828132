/*
 * Lets the user choose one coupon for an order being confirmed. The Intent supplies the token, the
 * goods list, the merchant JSON and optionally the id of the coupon already chosen. The goods list
 * is serialized with Gson, and all three are posted to the coupon endpoint. The reply passes
 * through OkHttp's callback and a main-thread Handler into parseCouponData, which rebuilds
 * list_data, the list handed to the adapter, and marks the earlier choice. Tapping a row posts a
 * CheckCouponsEvent and closes the screen, so the result reaches the caller through the event bus.
 */
package com.example.administrator.me.activity;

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
import android.widget.TextView;

import com.example.administrator.me.R;
import com.example.administrator.me.adapter.CouponListSelectAdapter;
import com.example.administrator.me.confirm_order_entity.ConfirmOrder_GoodsBean;
import com.example.administrator.me.event.CheckCouponsEvent;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.shopcar_entity.CouponSelectBean;
import com.example.administrator.me.utils.SpUtils;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;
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
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择优惠券界面：按确认订单的商品和店铺查询可用的优惠券，点击后通过 CheckCouponsEvent 返回选择，
 * 再次点击已选择的优惠券则取消选择（事件中为 null）
 */
public class CouponListSelectActivity extends Activity implements View.OnClickListener {
    private OkHttpClient client = new OkHttpClient();
    private Context context = this;
    private Gson gson = new Gson();
    private ZLoadingDialog waiting_dialog;

    private ImageView img_back;
    private TextView tv_title;
    private RecyclerView recyclerView;
    private TextView tv_empty;
    private CouponListSelectAdapter adapter;
    /**
     * This instance is passed to the adapter and is only cleared and refilled, never reassigned,
     * before notifyDataSetChanged is called.
     */
    private List<CouponSelectBean.DataBean.CouponsBean> list_data = new ArrayList<>();

    private String token = "";
    /**
     * Cast from a Serializable extra. If the extra is missing, this stays null, and Gson then
     * writes the text null as the goods parameter.
     */
    private ArrayList<ConfirmOrder_GoodsBean> goodsbean;
    private String mearchs = "";
    //之前选择的优惠券id，用于回显
    private String couponid = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_coupon_list_select);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        token = getIntent().getStringExtra("access_token");
        goodsbean = (ArrayList<ConfirmOrder_GoodsBean>) getIntent().getSerializableExtra("goodsbean");
        mearchs = getIntent().getStringExtra("mearchs");
        // hasExtra keeps the empty default when the caller sent no couponid extra.
        if (getIntent().hasExtra("couponid")) {
            couponid = getIntent().getStringExtra("couponid");
        }
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        tv_title.setText("选择优惠券");
        recyclerView = findViewById(R.id.rv_CouponSelect);
        tv_empty = findViewById(R.id.tv_empty);
        img_back.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new CouponListSelectAdapter(context, list_data);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new CouponListSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // A negative position is ignored: nothing is posted and the screen stays open.
                if (position < 0) {
                    return;
                }
                CouponSelectBean.DataBean.CouponsBean bean = list_data.get(position);
                // Tapping the already selected coupon acts as a toggle, and the event then carries
                // null instead of the coupon. Either way exactly one event is posted before
                // finish.
                if (bean.isSelect()) {
                    //取消选择
                    EventBus.getDefault().post(new CheckCouponsEvent(null));
                } else {
                    EventBus.getDefault().post(new CheckCouponsEvent(bean));
                }
                finish();
            }
        });

        initDialog();
        waiting_dialog.show();
        // The dialog is shown first, and the handler dismisses it on either reply. goodsbean is
        // turned into JSON here, on the main thread, before the request thread starts.
        getCouponData(token, gson.toJson(goodsbean), mearchs);
    }

    private void initDialog() {
        waiting_dialog = new ZLoadingDialog(context);
        waiting_dialog.setLoadingBuilder(Z_TYPE.LEAF_ROTATE)//设置类型
                .setLoadingColor(Color.RED)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小 dp
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                .setDurationTime(0.5) // 设置动画时间百分比 - 0.5倍
                .setDialogBackgroundColor(Color.parseColor("#CC111111")); // 设置背景色
    }

    //查询订单商品可用的优惠券：goods 为商品列表的JSON，merchs 为预订单中的店铺JSON
    private void getCouponData(final String access_token, final String goods, final String merchs) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("goods", goods)
                        .add("merchs", merchs)
                        .build();
                // The URL comes from a static StringUtil method; this screen keeps no StringUtil
                // instance.
                Request request = new Request.Builder()
                        .post(body)
                        .url(StringUtil.getGoodsCouponList())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Both callbacks run off the main thread, so they only post a message:
                        // what 0 on failure, what 1 with the body string.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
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
                    parseCouponData((String) msg.obj);
                    break;
            }
        }
    };

    //解析优惠券：data.coupons
    private void parseCouponData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            if (code == 0) {
                // The body is read twice: org.json extracts code and message, then Gson maps the
                // whole reply onto CouponSelectBean to get the coupon list.
                List<CouponSelectBean.DataBean.CouponsBean> coupons = gson.fromJson(data, CouponSelectBean.class).getData().getCoupons();
                list_data.clear();
                for (CouponSelectBean.DataBean.CouponsBean bean : coupons) {
                    // setSelect is called on every coupon, true only where
                    // couponid.equals(getId()) holds. Each row's flag therefore comes from the id
                    // passed in, not from the reply.
                    bean.setSelect(couponid.equals(bean.getId()));
                    list_data.add(bean);
                }
                adapter.notifyDataSetChanged();
                // An empty result swaps the list for the empty-state text; a later non-empty
                // result swaps them back.
                if (list_data.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.GONE);
                }
            } else if (code == 130) {
                ToastUtil.showToast_S(context, message);
                SpUtils.clear(context);
                //推送退出登录事件
                EventBus.getDefault().post(new LogoutEvent());
                finish();
            } else {
                ToastUtil.showToast_S(context, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }
}
