/*
 * Shows a partner's profile and commission figures and links to the commission, detail, rebate and
 * partner pages. initView binds the views, registers with EventBus, and shows a loading dialog and
 * the waiting panel before getPartnerData posts the token. The reply reaches the main-thread
 * handler, which dismisses the dialog and passes the body to parseJsonData. Depending on the reply
 * code, parseJsonData fills the fields, shows a not-partner notice, or shows the empty panel. The
 * same request runs again on pull-to-refresh, on a retry tap, and on each CommissionChangeEvent
 * until onDestroy unregisters.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.example.administrator.me.custom.ShapeImageView;
import com.example.administrator.me.event.CommissionChangeEvent;
import com.example.administrator.me.utils.AniUtil;
import com.example.administrator.me.utils.GlideImageLoader;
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
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合伙人中心页面
 */
public class PartnerCenterActivity extends Activity implements View.OnClickListener {
    private Context context = this;
    /**
     * One client serves the first load, every refresh and every event-driven reload.
     */
    private OkHttpClient client = new OkHttpClient();
    private GlideImageLoader imageLoader = new GlideImageLoader();

    /**
     * Shown only once, in initView; every handler message dismisses it, so later reloads show only
     * the swipe spinner.
     */
    private ZLoadingDialog waiting_dialog;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout ll_notPartner;
    private TextView tv_notice;
    private ImageView img_back;
    private TextView tv_title;
    private ShapeImageView img_userIcon;
    private TextView tv_nicename;
    private TextView tv_userlevel;
    private TextView tv_recommend;
    private TextView tv_inviteCode;
    private TextView tv_withdrawSucceed;
    private TextView tv_withdrawCan;
    private TextView tv_rebate;
    private RelativeLayout rl_commission;
    private TextView tv_commission;
    private RelativeLayout rl_commissionDetail;
    private TextView tv_commissionDetail;
    private RelativeLayout rl_rebateDetail;
    private TextView tv_rebateDetail;
    private RelativeLayout rl_myPartner;
    private TextView tv_myPartner;
    private LinearLayout ll_waiting;
    private LinearLayout ll_network;
    private LinearLayout ll_empty;
    private TextView tv_network;
    private TextView tv_empty;

    /**
     * Replaced in onCreate by the "access_token" extra; every request and every page opened from
     * here gets this value.
     */
    private String token = "";

    private StringUtil stringUtil = new StringUtil();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_partner_center);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        token = getIntent().getStringExtra("access_token");
        initView();
    }

    private void initView(){

        // Registered here and unregistered in onDestroy; between the two, any posted
        // CommissionChangeEvent reloads the data. EventBus requires a public @Subscribe method on
        // this class, which onCommissionChanged supplies.
        EventBus.getDefault().register(this);

        refreshLayout = findViewById(R.id.refresh_PartnerCenter);
        ll_notPartner = findViewById(R.id.ll_notPartner);
        tv_notice = findViewById(R.id.tv_PartnerCenter_notice);
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        img_userIcon = findViewById(R.id.img_shape_partnerCenter);
        tv_nicename = findViewById(R.id.tv_PartnerCenter_nicename);
        tv_userlevel = findViewById(R.id.tv_PartnerCenter_userlevel);
        tv_recommend = findViewById(R.id.tv_PartnerCenter_recommend);
        tv_inviteCode = findViewById(R.id.tv_PartnerCenter_inviteCode);
        tv_withdrawSucceed = findViewById(R.id.tv_PartnerCenter_withdrawSucceed);
        tv_withdrawCan = findViewById(R.id.tv_PartnerCenter_withdrawCan);
        tv_rebate = findViewById(R.id.tv_PartnerCenter_rebate);
        rl_commission = findViewById(R.id.rl_PartnerCenter_commission);
        tv_commission = findViewById(R.id.tv_PartnerCenter_commission);
        rl_commissionDetail = findViewById(R.id.rl_PartnerCenter_commissionDetail);
        tv_commissionDetail = findViewById(R.id.tv_PartnerCenter_commissionDetail);
        rl_rebateDetail = findViewById(R.id.rl_PartnerCenter_rebateDetail);
        tv_rebateDetail = findViewById(R.id.tv_PartnerCenter_rebateDetail);
        rl_myPartner = findViewById(R.id.rl_PartnerCenter_myPartner);
        tv_myPartner = findViewById(R.id.tv_PartnerCenter_myPartner);
        ll_waiting = findViewById(R.id.ll_waiting);
        ll_network = findViewById(R.id.ll_network);
        ll_empty = findViewById(R.id.ll_empty);
        tv_network = findViewById(R.id.tv_network);
        tv_empty = findViewById(R.id.tv_empty);

        //等待对话框
        waiting_dialog = new ZLoadingDialog(context);
        // Touches outside the dialog do not close it, so it stays until a handler message
        // dismisses it.
        waiting_dialog.setLoadingBuilder(Z_TYPE.LEAF_ROTATE)//设置类型
                .setLoadingColor(Color.RED)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                .setDurationTime(0.5) // 设置动画时间百分比 - 0.5倍
                .setDialogBackgroundColor(Color.parseColor("#CC111111")); // 设置背景色
        // The dialog and the waiting panel are both up until the first reply arrives.
        waiting_dialog.show();
        waitinState();

        tv_title.setText("合伙人中心");

        img_back.setOnClickListener(this);
        // The rebate text and the commission row open the same CommissionActivity.
        tv_rebate.setOnClickListener(this);
        rl_commission.setOnClickListener(this);
        rl_commissionDetail.setOnClickListener(this);
        rl_rebateDetail.setOnClickListener(this);
        rl_myPartner.setOnClickListener(this);
        tv_empty.setOnClickListener(this);
        tv_network.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                doRefresh();
            }
        });

        // The first load starts after all views and listeners are set, because the handler writes
        // straight into these views.
        getPartnerData(token);
    }
    //更新数据
    @Subscribe
    public void onCommissionChanged(CommissionChangeEvent event){
        getPartnerData(token);
    }

    private void doRefresh(){
        getPartnerData(token);
    }

    //网络异常状态
    private void netDonotWork(){
        refreshLayout.setVisibility(View.GONE);
        ll_notPartner.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
    }
    //初次等待状态
    private void waitinState(){
        refreshLayout.setVisibility(View.GONE);
        ll_notPartner.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
    }
    //空数据状态
    private void emptyState(){
        refreshLayout.setVisibility(View.GONE);
        ll_notPartner.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }
    //正常状态，合伙人，有数据
    private void normalState_Partner(){
        // Each state method sets all five views, so exactly one of list, not-partner notice,
        // empty, network or waiting is visible.
        refreshLayout.setVisibility(View.VISIBLE);
        ll_notPartner.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }
    //非合伙人，无数据，提示行为
    private void normalState_notPartner(){
        refreshLayout.setVisibility(View.GONE);
        ll_notPartner.setVisibility(View.VISIBLE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    /**
     * Posts only access_token to stringUtil.getPartnerCenterData(). As with any OkHttp enqueue,
     * the callback runs off the main thread, so the result goes to handler: what 0 on failure,
     * what 1 with the body string otherwise.
     */
    private void getPartnerData(final String access_token){
        new Thread(){
            @Override
            public void run() {
                super.run();

                FormBody formBody = new FormBody.Builder()
                        .add("access_token",access_token)
                        .build();
                Request request = new Request.Builder()
                        .post(formBody)
                        .url(stringUtil.getPartnerCenterData())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP status ends up here, and the whole body is passed on as a
                        // String to be parsed on the main thread.
                        String result = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    //handler处理网络请求结果
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        // Runs on the main looper because the handler is created on the main thread. Both cases
        // dismiss the dialog and stop the spinner before changing panels. parseJsonData's catch
        // also sends what 0, so a malformed body ends like a failed connection.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    waiting_dialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    // The toast asks the user to check the network connection.
                    ToastUtil.showToast_S(context,"检查网络连接");
                    netDonotWork();
                    break;
                case 1:
                    waiting_dialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    String result = (String) msg.obj;
                    parseJsonData(result);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_PartnerCenter_commission:
                Intent intent = new Intent(context,CommissionActivity.class);
                intent.putExtra("access_token",token);
                startActivity(intent);
                break;
            case R.id.tv_PartnerCenter_rebate:
                Intent intent_rebate = new Intent(context,CommissionActivity.class);
                intent_rebate.putExtra("access_token",token);
                startActivity(intent_rebate);
                break;
            case R.id.rl_PartnerCenter_commissionDetail:
                Intent intent_commissionDetail = new Intent(context,CommissionDetailActivity.class);
                intent_commissionDetail.putExtra("access_token",token);
                startActivity(intent_commissionDetail);
                break;
            case R.id.rl_PartnerCenter_rebateDetail:
                Intent intent_rebateDetail = new Intent(context,RebateListActivity.class);
                intent_rebateDetail.putExtra("access_token",token);
                startActivity(intent_rebateDetail);
                break;
            case R.id.rl_PartnerCenter_myPartner:
                Intent intent_myPartner = new Intent(context,MyPartnerActivity.class);
                intent_myPartner.putExtra("access_token",token);
                startActivity(intent_myPartner);
                break;
            case R.id.tv_empty:
                // The tapped text is animated through AniUtil, then the reload starts; the current
                // panel stays until the reply.
                AniUtil.forView(tv_empty,100,2);
                doRefresh();
                break;
            case R.id.tv_network:
                AniUtil.forView(tv_network,100,2);
                doRefresh();
                break;
        }
    }

    /**
     * Expects {code, message, data:{levelname, agentname, icode, member:{avatar, nickname,
     * commission_pay, commission_ok, commission_total, ordercount0, applycount, downcount}}}.
     * Android's JSONObject.getString also accepts numbers and returns their text, so numeric
     * amounts are shown as received.
     */
    private void parseJsonData(String json) {
        try {
            JSONObject root = new JSONObject(json);

            final int code = root.getInt("code");
            final String message = root.getString("message");

            // code 0 means partner data. code 2 means the user is not a partner, and the server
            // message is shown in the notice panel. Any other code shows a toast and the empty
            // panel, whose tap reloads.
            if (code==0){
                // The panel switches before the fields are read. A missing key throws after the
                // panel is visible, and the catch below then shows the network panel.
                normalState_Partner();

                // Each getString below throws if its key is missing, so one absent field skips
                // every setText that follows.
                JSONObject json_data = root.getJSONObject("data");

                String levelname = json_data.getString("levelname");
                String agentname = json_data.getString("agentname");
                String icode = json_data.getString("icode");

                JSONObject json_member = json_data.getJSONObject("member");

                String avatar = json_member.getString("avatar");
                String nickname = json_member.getString("nickname");
                String commission_pay = json_member.getString("commission_pay");
                String commission_ok = json_member.getString("commission_ok");
                String commission_total = json_member.getString("commission_total");
                String ordercount0 = json_member.getString("ordercount0");
                String applycount = json_member.getString("applycount");
                String downcount = json_member.getString("downcount");

                    // GlideImageLoader draws the avatar URL into the shaped image view.
                    imageLoader.displayImage(context,avatar,img_userIcon);
                    tv_nicename.setText(""+nickname);
                    // The level is wrapped in angle brackets: levelname "A" shows as "<A>".
                    tv_userlevel.setText("<"+levelname+">");
                    tv_recommend.setText(""+agentname);
                    tv_inviteCode.setText(""+icode);
                    // commission_pay fills the withdrawn-amount text, commission_ok the
                    // withdrawable text and commission_total the commission row. ordercount0,
                    // applycount and downcount fill the commission-detail, rebate-detail and
                    // my-partner rows.
                    tv_withdrawSucceed.setText(""+commission_pay);
                    tv_withdrawCan.setText(""+commission_ok);
                    tv_commission.setText(""+commission_total);
                    tv_commissionDetail.setText(""+ordercount0);
                    tv_rebateDetail.setText(""+applycount);
                    tv_myPartner.setText(""+downcount);

            }else if (code==2){
                // Code 2 skips the data object entirely; only message is used.
                normalState_notPartner();
                tv_notice.setText(""+message);
            }else {
                // Any code other than 0 or 2 shows the server's message both as a toast and
                // through the empty panel.
                ToastUtil.showToast_S(context,message);
                emptyState();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The same message as the request's onFailure: a toast and the network panel.
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in initView; without it, EventBus would keep a
        // reference to this finished activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
        // A dialog still showing would leak its window, and a later reply would dismiss it detached.
        waiting_dialog.dismiss();
        super.onDestroy();
    }
}
