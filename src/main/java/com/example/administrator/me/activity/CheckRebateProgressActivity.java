/*
 * Displays the refund progress of one order. It posts the access token and the order id from the
 * Intent to the refund endpoint, then fills five labels from the returned refund record. A plain
 * thread starts an OkHttp call, the callbacks forward the body to a main-thread Handler, and
 * parsing happens there. Two small switch helpers map the status and handling-type codes to
 * display text. Response code 130 ends the session.
 */
package com.example.administrator.me.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.utils.SpUtils;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.IOException;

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
 * 退款进度界面：从 r=order.refund 读取该订单的退款申请（data.refund），显示状态、处理方式、金额和原因
 */
public class CheckRebateProgressActivity extends Activity implements View.OnClickListener {
    private OkHttpClient client = new OkHttpClient();
    private Context context = this;
    private ZLoadingDialog waiting_dialog;

    private ImageView img_back;
    private TextView tv_title;
    private TextView tv_RebateProgress_status;
    private TextView tv_RebateProgress_type;
    private TextView tv_RebateProgress_price;
    private TextView tv_RebateProgress_reason;
    private TextView tv_RebateProgress_content;

    /**
     * Both are filled from Intent extras in onCreate. The order id is sent as the request's id
     * parameter.
     */
    private String token = "", orderId = "";
    private StringUtil stringUtil = new StringUtil();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_check_rebate_progress);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        token = getIntent().getStringExtra("access_token");
        orderId = getIntent().getStringExtra("orderid");
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        tv_title.setText("退款进度");
        tv_RebateProgress_status = findViewById(R.id.tv_RebateProgress_status);
        tv_RebateProgress_type = findViewById(R.id.tv_RebateProgress_type);
        tv_RebateProgress_price = findViewById(R.id.tv_RebateProgress_price);
        tv_RebateProgress_reason = findViewById(R.id.tv_RebateProgress_reason);
        tv_RebateProgress_content = findViewById(R.id.tv_RebateProgress_content);
        img_back.setOnClickListener(this);

        initDialog();
        // The dialog is shown before the request, and touches outside it are ignored. The screen
        // stays covered until the handler dismisses it on either outcome.
        waiting_dialog.show();
        getProgressData(token, orderId);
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

    //获取退款申请数据
    private void getProgressData(final String access_token, final String id) {
        // The thread only builds the form and enqueues it; OkHttp runs the call and its callbacks
        // on its own worker.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody requestBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("id", id)
                        .build();
                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(stringUtil.getGetRebateData())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // what 0 means no response arrived; what 1 carries the raw body to be
                        // parsed on the main thread.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String s = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = s;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * The handler is bound to the main looper because it is created while the activity is
     * constructed, so parseProgressData can set text directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Dismissed in both cases so that a failed request does not leave the dialog
                    // on screen.
                    waiting_dialog.dismiss();
                    ToastUtil.showToast_S(context, "检查网络连接");
                    break;
                case 1:
                    waiting_dialog.dismiss();
                    parseProgressData((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * data.refund 为 "false"（没有退款申请）或退款申请对象：status, rtype, price, reason, content
     */
    private void parseProgressData(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            if (code == 0) {
                // refund is read as a string either way: the literal false when there is no
                // application, otherwise the object's JSON text. Example: {"refund":false} stops
                // after the status line and leaves the other four labels as laid out.
                String refund_str = jsonObject.getJSONObject("data").getString("refund");
                if (refund_str.equals("false")) {
                    tv_RebateProgress_status.setText("退款状态：暂无退款申请");
                    return;
                }
                // The record is parsed again because it was taken out as text rather than as a
                // JSONObject.
                JSONObject refund = new JSONObject(refund_str);
                // All five keys must be present; a missing key throws, and the labels after it are
                // not updated.
                tv_RebateProgress_status.setText("退款状态：" + getStatusText(refund.getString("status")));
                tv_RebateProgress_type.setText("处理方式：" + getTypeText(refund.getString("rtype")));
                tv_RebateProgress_price.setText("退款金额：￥" + refund.getString("price"));
                tv_RebateProgress_reason.setText("退款原因：" + refund.getString("reason"));
                tv_RebateProgress_content.setText("退款说明：" + refund.getString("content"));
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

    //退款状态：0 等待处理, 1 完成, -1 拒绝, -2 取消
    private String getStatusText(String status) {
        // Unknown codes fall to the default text instead of failing. Example: "2" shows 处理中.
        switch (status) {
            case "0":
                return "等待商家处理";
            case "1":
                return "退款完成";
            case "-1":
                return "商家已拒绝";
            case "-2":
                return "已取消申请";
            default:
                return "处理中";
        }
    }

    //处理方式与退款申请页面一致：0 退款(仅退款不退货), 1 退货退款, 2 换货
    private String getTypeText(String rtype) {
        // Only "1" and "2" are matched, so "0" and any unrecognized value both show the
        // refund-only text.
        switch (rtype) {
            case "1":
                return "退货退款";
            case "2":
                return "换货";
            default:
                return "退款(仅退款不退货)";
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
