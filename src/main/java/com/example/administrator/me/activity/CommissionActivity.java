/*
 * Shows a user's commission figures, fetched from the server with the "access_token" extra the
 * screen was started with, and lets the user ask to withdraw them. Figures are loaded on start, on
 * pull-to-refresh and whenever a CommissionChangeEvent arrives on EventBus. Every request reports
 * back through the main-thread handler with a message code: 1 for figures, 2 for the withdrawal
 * reply, 0 for a failure. parseData fills the views and sets canClick from the server's
 * "cansettle" flag, and that flag decides whether the withdraw button sends a request or only
 * shows a toast.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.administrator.me.R;
import com.example.administrator.me.event.CommissionChangeEvent;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;

import java.io.IOException;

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

public class CommissionActivity extends Activity implements View.OnClickListener {

    private OkHttpClient client = new OkHttpClient();
    private Context context = this;
    private MaterialDialog waiting_dialog;
    /**
     * Stays false until a figures reply with code 0 has been parsed, so the withdraw button only
     * shows a toast until then, and also if the first load fails.
     */
    private boolean canClick = false;
    /**
     * Read once in onCreate and reused by every request, including those started by refresh and by
     * events.
     */
    private String token = "";


    private SwipeRefreshLayout refreshLayout;
    private ImageView img_back;
    private TextView tv_title;
    private TextView tv_commission_total;  //佣金统计
    private TextView tv_commission_ok;  //可提现金额
    private TextView tv_commission_apply;  //申请中佣金
    private TextView tv_commission_check;  //校验中佣金
    private TextView tv_commission_fail;  //失败佣金
    private TextView tv_commission_pay;   //支付中佣金
    private TextView tv_commission_charge;  //结算中佣金
    private TextView tv_commission_wait;   //待结算佣金
    private TextView tv_commission_lock;  //已冻结佣金


    private RelativeLayout rl_commission_noticeTitle;
    private ImageView img_commission_right;
    private ImageView img_commission_down;

    private RelativeLayout rl_commission_notice;

    private Button btn_commission;  //我要提现

    /**
     * Starts at 1, so the notice is expanded when the screen opens; onClick flips it between 0 and
     * 1.
     */
    private int noticeState = 1;   //1:开启  0:收起

    private TextView tv_money;   //小字提示中动态金额
    private TextView tv_day;  //小字提示中动态时间


    private StringUtil stringUtil = new StringUtil();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_commission);

        StatusBarCompat.setStatusBarColor(this,Color.WHITE);
        // Null if the starting intent did not carry the extra.
        token = getIntent().getStringExtra("access_token");

        initView();

    }

    /**
     * 初始化view
     */
    private void initView() {
        //注册eventBus
        EventBus.getDefault().register(this);

        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        refreshLayout = findViewById(R.id.refresh_Commission);


        tv_commission_total = findViewById(R.id.tv_commission_total);
        tv_commission_ok = findViewById(R.id.tv_commission_ok);
        tv_commission_apply = findViewById(R.id.tv_commission_apply);
        tv_commission_check =findViewById(R.id.tv_commission_check);
        tv_commission_fail = findViewById(R.id.tv_commission_fail);
        tv_commission_pay = findViewById(R.id.tv_commission_pay);
        tv_commission_charge = findViewById(R.id.tv_commission_charge);
        tv_commission_wait = findViewById(R.id.tv_commission_wait);
        tv_commission_lock = findViewById(R.id.tv_commission_lock);

        rl_commission_noticeTitle = findViewById(R.id.rl_commission_noticeTitle);
        img_commission_right = findViewById(R.id.img_commission_right);
        img_commission_down = findViewById(R.id.img_commission_down);
        rl_commission_notice = findViewById(R.id.rl_commission_notice);

        btn_commission = findViewById(R.id.btn_commission);

        tv_money = findViewById(R.id.tv_commission_notice2_money);
        tv_day = findViewById(R.id.tv_commission_notice1_day);

        tv_title.setText("分销佣金");

        //设置加载等待框
        waiting_dialog = new MaterialDialog.Builder(context).content("waiting...").autoDismiss(false).progress(true, 0).build();
        // This dialog is shown only for the first load and for withdrawal requests; a
        // pull-to-refresh uses the refresh indicator instead, and handler messages 0 and 1 clear
        // both.
        waiting_dialog.show();

        // Sets the arrows and notice panel to match noticeState before any tap, so the view and
        // the field agree from the start.
        showNotice(noticeState);

        img_back.setOnClickListener(this);
        rl_commission_noticeTitle.setOnClickListener(this);
        btn_commission.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                doRefresh();
            }
        });

        getCommissionData(token);  //获取佣金数据

    }

    /**
     * eventBus订阅页面更改事件
     */
    @Subscribe
    public void onCommissionChanged(CommissionChangeEvent event){
        getCommissionData(token);
    }

    /**
     * 下拉刷新
     */
    private void doRefresh(){
        getCommissionData(token);
    }

    /**
     * 获取数据
     */
    private void getCommissionData(final String access_token){

        new Thread(){
            @Override
            public void run() {
                super.run();

                FormBody request_data = new FormBody.Builder()
                        .add("access_token",access_token)
                        .build();

                final Request request = new Request.Builder()
                        .post(request_data)
                        .url(stringUtil.getCommssionData())
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //通知主线程网络请求失败
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP status comes here, not only success; the body is read whole and
                        // left to parseData to judge by its JSON "code".
                        String response_data = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = response_data;
                        handler.sendMessage(msg);
                    }
                });

            }
        }.start();


    }

    /**
     * 展开或收起注意说明
     */
    private void showNotice(int state){
        // Any state other than 0 or 1 changes nothing.
        if (state == 0){  //隐藏
            img_commission_down.setVisibility(View.GONE);
            img_commission_right.setVisibility(View.VISIBLE);
            rl_commission_notice.setVisibility(View.GONE);
        }else if (state == 1){   //显示
            img_commission_down.setVisibility(View.VISIBLE);
            img_commission_right.setVisibility(View.GONE);
            rl_commission_notice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 申请提现
     */
    private void doRebate(final String access_token){

        new Thread(){
            @Override
            public void run() {
                super.run();

                final Request request = new Request.Builder()
                        .url(stringUtil.getDoCommssion() + "&access_token=" + access_token)
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //通知主线程网络请求失败
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();

    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_commission:  //申请提现
                // The dialog is shown before the request; ParseApplyCommission or a message 0
                // closes it.
                if (canClick){
                    waiting_dialog.show();
                    doRebate(token);
                }else {
                    // Shown both when the server said settlement is not allowed and when no
                    // figures have loaded yet.
                    ToastUtil.showToast_S(context, "您还不能提现，请认真查看用户须知！");
                }
                break;
            case R.id.rl_commission_noticeTitle:
                if (noticeState == 0){  //收起状态时，点击则展开
                    noticeState = 1;
                    showNotice(noticeState);
                }else {       //展开状态时，点击则收起
                    noticeState = 0;
                    showNotice(noticeState);
                }
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Handles the withdrawal reply. Code 0 opens ApplyCommissionActivity and passes the whole raw
     * reply as "json_data" along with the token. Code 130 shows the server message and opens
     * LoginActivity without closing this screen. Any other code only shows the message.
     */
    private void ParseApplyCommission(String data){

        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");

            // Runs only after "code" and "message" parse; a body without them goes to the catch,
            // which sends the failure message 0 that closes the dialog.
            waiting_dialog.dismiss();
            if (code == 0){
                //需要跳转
                Intent intent = new Intent(context,ApplyCommissionActivity.class);
                intent.putExtra("access_token",token);
                intent.putExtra("json_data",data);
                startActivity(intent);
            }else if (code == 130){  //重新登录
                ToastUtil.showToast_S(context,message);
                startActivity(new Intent(context,LoginActivity.class));
            }else {
                ToastUtil.showToast_S(context,message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * 解析获取的json数据
     */
    private void parseData(String data_get){

        try {
            JSONObject json_data = new JSONObject(data_get);
            int code = json_data.getInt("code");
            String message = json_data.getString("message");

            if (code == 0){   //返回正常
                JSONObject data = json_data.getJSONObject("data");
                JSONObject member_info = data.getJSONObject("member");
                JSONObject set_info = data.getJSONObject("set");

                // Read before the figures, so a reply missing a later key still updates the
                // withdraw permission. Views whose keys come after the missing one keep their old
                // text.
                canClick = data.getBoolean("cansettle");

                //获取佣金表数据
                String total = member_info.getString("commission_total");
                tv_commission_total.setText(total + "");

                String ok = member_info.getString("commission_ok");
                tv_commission_ok.setText(ok + "");

                String apply = member_info.getString("commission_apply");
                tv_commission_apply.setText(apply + "");

                String check = member_info.getString("commission_check");
                tv_commission_check.setText(check + "");

                String fail = member_info.getString("commission_fail");
                tv_commission_fail.setText(fail + "");

                String pay = member_info.getString("commission_pay");
                tv_commission_pay.setText(pay + "");

                String charge = member_info.getString("commission_charge");
                tv_commission_charge.setText(charge + "");

                String wait = member_info.getString("commission_wait");
                tv_commission_wait.setText(wait + "");

                String lock = member_info.getString("commission_lock");
                tv_commission_lock.setText(lock + "");

                //获取设定数据
                String day = set_info.getString("settledays");
                String money = set_info.getString("withdraw");

                //设置小字部分
                setDay(day);
                setAttention(money);

            }else {
                ToastUtil.showToast_S(context,message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置天数文字
     */
    private void setDay(String day){

        SpannableStringBuilder builder = new SpannableStringBuilder();
        String d1 = "买家确认收货后(";
        String d2 = day + "天";
        String d3 = ")后,佣金可提现。结算期内,买家退货,佣金将自动扣除。";

        int start1 = 0;
        int end1 = d1.length();

        int start2 = end1;
        int end2 = start2 + d2.length();


        int start3 = end2;
        int end3 = start3 + d3.length();

        builder.append(d1);
        builder.append(d2);
        builder.append(d3);

        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#757575"));
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#fd5454"));
        ForegroundColorSpan span3 = new ForegroundColorSpan(Color.parseColor("#757575"));

        // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at a span's end would take that span's
        // colour; the text is not edited afterwards, so this only fixes how the three ranges meet.
        builder.setSpan(span1,start1,end1,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(span2,start2,end2,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(span3,start3,end3,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        tv_day.setText(builder);

    }

    /**
     * 设置金额数字
     */
    private void setAttention(String d_money){

        SpannableStringBuilder builder = new SpannableStringBuilder();
        String d1 = "注意:可用佣金满";
        String d2 = d_money + "元";
        String d3 = "后才能申请提现";

        int start1 = 0;
        int end1 = d1.length();

        int start2 = end1;
        int end2 = start2 + d2.length();


        int start3 = end2;
        int end3 = start3 + d3.length();

        builder.append(d1);
        builder.append(d2);
        builder.append(d3);

        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#757575"));
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#fd5454"));
        ForegroundColorSpan span3 = new ForegroundColorSpan(Color.parseColor("#757575"));

        builder.setSpan(span1,start1,end1,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(span2,start2,end2,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(span3,start3,end3,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        tv_money.setText(builder);

    }


    /**
     * Created while the activity object is built on the main thread, so it handles messages there
     * and may touch the views. Message 0 is a network failure (or an unreadable withdrawal reply), 1
     * is data for the figures and 2 is the withdrawal reply.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 1:  //获取佣金数据
                    waiting_dialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    String data_commission = (String)msg.obj;
                    parseData(data_commission);
                    break;
                case 0:  //网络请求失败
                    waiting_dialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    ToastUtil.showToast_S(context,"检查网络连接");
                    break;
                case 2:   //申请提现
                    // Unlike case 1, nothing is closed here; the dialog is dismissed inside
                    // ParseApplyCommission once the reply parses, or by the message 0 it sends
                    // when parsing fails.
                    String data = (String)msg.obj;
                    ParseApplyCommission(data);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        //注销eventBus
        EventBus.getDefault().unregister(this);
        // A dialog still showing would leak its window, and a later reply would dismiss it detached.
        waiting_dialog.dismiss();
        super.onDestroy();
    }
}
