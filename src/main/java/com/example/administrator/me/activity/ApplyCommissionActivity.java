/*
 * Lets the user request a payout of commission. A JSON string passed in the Intent fills in the
 * available amount and the last saved name and account. The user picks balance or Alipay as the
 * destination. On submit, token, type, name and account are posted from a background thread;
 * OkHttp calls back on its own thread, and a Handler moves the result to the main thread. There
 * the loading dialog is dismissed and the response code decides the outcome. The type field is
 * shared between the radio listener and the click handler.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.example.administrator.me.event.CommissionChangeEvent;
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
 * 申请提现界面：json_data 为 r=commission.apply 的完整返回（data.commission_ok 可提现金额，
 * data.realname / data.alipay 上次填写的姓名和支付宝账号），选择提现方式后提交到同一接口
 */
public class ApplyCommissionActivity extends Activity implements View.OnClickListener {
    private OkHttpClient client = new OkHttpClient();
    private Context context = this;
    private ZLoadingDialog waiting_dialog;

    private ImageView img_back;
    private TextView tv_title;
    private TextView tv_ApplyCommission_money;
    private RadioGroup rg_ApplyCommission_type;
    private LinearLayout ll_ApplyCommission_alipay;
    private EditText et_ApplyCommission_realname;
    private EditText et_ApplyCommission_alipay;
    private Button btn_ApplyCommission;

    private String token = "";
    /**
     * Replaced in onCreate by the Intent extras. getStringExtra returns null when an extra is
     * missing, so these empty defaults only last until then.
     */
    private String json_data = "";
    //提现方式 0:提现到余额  1:提现到支付宝
    private String type = "0";
    private StringUtil stringUtil = new StringUtil();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_apply_commission);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        // Both extras are read before initView because parseJsonData, called inside it, consumes
        // json_data.
        token = getIntent().getStringExtra("access_token");
        json_data = getIntent().getStringExtra("json_data");
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        tv_title.setText("申请提现");
        tv_ApplyCommission_money = findViewById(R.id.tv_ApplyCommission_money);
        rg_ApplyCommission_type = findViewById(R.id.rg_ApplyCommission_type);
        ll_ApplyCommission_alipay = findViewById(R.id.ll_ApplyCommission_alipay);
        et_ApplyCommission_realname = findViewById(R.id.et_ApplyCommission_realname);
        et_ApplyCommission_alipay = findViewById(R.id.et_ApplyCommission_alipay);
        btn_ApplyCommission = findViewById(R.id.btn_ApplyCommission);

        initDialog();
        // Parsing runs after the views are found because it writes straight into the amount label
        // and the two edit texts.
        parseJsonData(json_data);

        // Starts on balance, matching the default type "0", and hides the Alipay inputs. check is
        // called before the listener is attached, so this initial selection never reaches
        // onCheckedChanged.
        rg_ApplyCommission_type.check(R.id.rb_ApplyCommission_balance);
        ll_ApplyCommission_alipay.setVisibility(View.GONE);
        rg_ApplyCommission_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the Alipay button falls back to balance. As a result,
                // type only ever holds "0" or "1".
                if (checkedId == R.id.rb_ApplyCommission_alipay) {
                    type = "1";
                    ll_ApplyCommission_alipay.setVisibility(View.VISIBLE);
                } else {
                    type = "0";
                    ll_ApplyCommission_alipay.setVisibility(View.GONE);
                }
            }
        });

        img_back.setOnClickListener(this);
        btn_ApplyCommission.setOnClickListener(this);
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

    //显示可提现金额，回填姓名和支付宝账号
    private void parseJsonData(String data) {
        try {
            // All three keys are read with getString, which throws on a missing key. The catch
            // then skips the remaining lines. Example: a reply without commission_ok leaves the
            // amount, name and account showing their layout text.
            JSONObject data_obj = new JSONObject(data).getJSONObject("data");
            tv_ApplyCommission_money.setText("￥" + data_obj.getString("commission_ok"));
            et_ApplyCommission_realname.setText(data_obj.getString("realname"));
            et_ApplyCommission_alipay.setText(data_obj.getString("alipay"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //提交提现申请
    private void doApply(final String access_token, final String type, final String realname, final String alipay) {
        // The plain Thread only builds and enqueues the request. enqueue hands the call to
        // OkHttp's dispatcher, so the callbacks run on an OkHttp worker, not on this thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // realname and alipay are always sent, even for a balance payout, where they may
                // be empty strings.
                FormBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("type", type)
                        .add("realname", realname)
                        .add("alipay", alipay)
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(stringUtil.getApplyCommssion())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Callbacks must not touch views off the main thread, so both outcomes are
                        // posted to the handler: what 0 for a transport failure, what 1 carrying
                        // the raw body.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * The handler is created during field initialization, while the activity is constructed on the
     * main thread. It therefore uses the main looper, and handleMessage can update views directly.
     */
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
                    parseApplyResult((String) msg.obj);
                    break;
            }
        }
    };

    //code 0 提现申请成功：通知佣金页面和合伙人中心刷新并关闭；130 重新登录
    private void parseApplyResult(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            if (code == 0) {
                ToastUtil.showToast_S(context, message);
                EventBus.getDefault().post(new CommissionChangeEvent());
                finish();
            } else if (code == 130) {  //重新登录
                ToastUtil.showToast_S(context, message);
                startActivity(new Intent(context, LoginActivity.class));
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
            case R.id.btn_ApplyCommission:
                // Both fields are trimmed first, so input that is only spaces counts as empty.
                String realname = et_ApplyCommission_realname.getText().toString().trim();
                String alipay = et_ApplyCommission_alipay.getText().toString().trim();
                // Validation applies only to Alipay payouts; a balance payout is sent with
                // whatever the fields hold. Example: type "1" with the name filled in and the
                // account blank shows the prompt and sends nothing.
                if (type.equals("1") && (TextUtils.isEmpty(realname) || TextUtils.isEmpty(alipay))) {
                    ToastUtil.showToast_S(context, "请填写姓名和支付宝账号");
                    break;
                }
                // The dialog is shown before the request starts, and both handler branches dismiss
                // it.
                waiting_dialog.show();
                doApply(token, type, realname, alipay);
                break;
        }
    }
}
