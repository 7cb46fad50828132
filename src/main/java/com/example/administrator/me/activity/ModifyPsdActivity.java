/*
 * Lets a signed-in user change their password: the screen loads the user's mobile number using the
 * access token from the launching Intent, sends an SMS verification code to that number, then
 * submits the code with the new password entered twice. Each request is sent with OkHttp, and its
 * callback reports back only by sending a message to the main-thread Handler, whose what value (0
 * to 5) selects the UI update. Three panels (waiting, network error, form) are switched so exactly
 * one is visible. A 60-second CountDownTimer locks the resend link after a code is sent and is
 * cancelled and nulled in onDestroy. Server code 130 clears stored preferences, posts a
 * LogoutEvent and closes the screen.
 */
package com.example.administrator.me.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.usercenter_entity.BackBean;
import com.example.administrator.me.utils.AniUtil;
import com.example.administrator.me.utils.CheckNumberUtil;
import com.example.administrator.me.utils.SpUtils;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;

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
 * 修改密码
 *
 */
public class ModifyPsdActivity extends Activity implements View.OnClickListener {

    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();
    private Context context = this;
    /**
     * Filled in onCreate from the "access_token" extra and sent with both the user-info and the
     * modify-password requests.
     */
    private String token = "";

    private ImageView img_back;
    private TextView tv_title;
    /**
     * The form, waiting and network-error panels; waitinState, netDonotWork and normalState each
     * make one of them visible and hide the other two.
     */
    private LinearLayout ll_ModifyPsd, ll_waiting, ll_network;
    private TextView tv_Tel;
    private EditText et_Code;
    private TextView tv_getCode;
    private EditText et_newPsd;
    private EditText et_confirmPsd;
    private Button btn_ModifyPsd;
    private TextView tv_network;

    private StringUtil stringUtil = new StringUtil();
    /**
     * Built while the Activity is constructed on the main thread, so it runs on the main looper.
     * OkHttp callbacks run off that thread and touch no views themselves. They send 0 or 5 on
     * network failure, 2 on a failed or unparseable code request, 1 with the raw user-info body,
     * and 3 or 4 with a parsed BackBean.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //获取用户信息返回数据失败 没有网络
                    netDonotWork();
                    break;
                case 1:
                    //获取用户信息成功
                    String s = (String) msg.obj;
                    parseUserMsgData(s);
                    break;
                case 2:
                    //获取验证码 返回数据失败
                    tv_getCode.setEnabled(true);
                    ToastUtil.showToast_S(context, "获取验证码失败，检查网络连接");
                    break;
                case 3:
                    //获取验证码返回数据成功
                    BackBean b = (BackBean) msg.obj;
                    // On success the link stays disabled, as getCode left it, and the countdown
                    // runs; the timer's onFinish is what enables it again.
                    if (b.getCode() == 0) {
                        tv_getCode.setEnabled(false);
                        //页面销毁后计时器已释放
                        if (timer != null) {
                            timer.start();
                        }
                        ToastUtil.showToast_S(context, b.getMessage());
                    } else if (b.getCode() == 130) {
                        //130 需要重新登录
                        tv_getCode.setEnabled(true);
                        ToastUtil.showToast_S(context, b.getMessage());
                        SpUtils.clear(context);
                        EventBus.getDefault().post(new LogoutEvent());
                        finish();
                    } else {
                        // Any other server code re-enables the link at once so the user can ask
                        // again without waiting for a countdown.
                        tv_getCode.setEnabled(true);
                        ToastUtil.showToast_S(context, b.getMessage());
                    }
                    break;
                case 4:
                    //修改密码返回数据成功
                    BackBean bb = (BackBean) msg.obj;
                    // Only success closes the screen; on an error code the typed values stay in
                    // place so the user can correct them and resubmit.
                    if (bb.getCode() == 0) {
                        ToastUtil.showToast_S(context,bb.getMessage());
                        finish();
                    } else {
                        ToastUtil.showToast_S(context,bb.getMessage());
                    }
                    break;
                case 5:
                    //修改密码返回数据失败
                    ToastUtil.showToast_S(context, "修改失败，检查网络连接");
                    break;
            }
        }
    };
    /**
     * Runs for 60000 ms in total and calls onTick about once every 1000 ms.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long l) {
            // Integer division drops the remainder, so 59,400 ms left shows "59秒".
            tv_getCode.setText(l / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            tv_getCode.setEnabled(true);
            tv_getCode.setText("重新发送验证码");
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_modify_psd);
        StatusBarCompat.setStatusBarColor(this,Color.WHITE);
        Intent i = getIntent();
        // getStringExtra returns null when the launching Intent carries no "access_token" extra.
        token = i.getStringExtra("access_token");
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        ll_ModifyPsd = findViewById(R.id.ll_ModifyPsd);
        tv_Tel = findViewById(R.id.tv_ModifyPsd_Tel);
        et_Code = findViewById(R.id.et_ModifyPsd_Code);
        tv_getCode = findViewById(R.id.tv_ModifyPsd_getCode);
        et_newPsd = findViewById(R.id.et_ModifyPsd_newPsd);
        et_confirmPsd = findViewById(R.id.et_ModifyPsd_confirmPsd);
        btn_ModifyPsd = findViewById(R.id.btn_ModifyPsd);
        ll_waiting = findViewById(R.id.ll_waiting);
        ll_network = findViewById(R.id.ll_network);
        tv_network = findViewById(R.id.tv_network);

        tv_title.setText("修改密码");
        // The form stays hidden until the user info arrives, so the get-code link and submit
        // button cannot be used before tv_Tel holds the number.
        waitinState();

        img_back.setOnClickListener(this);
        tv_network.setOnClickListener(this);
        tv_getCode.setOnClickListener(this);
        btn_ModifyPsd.setOnClickListener(this);

        // The listeners are attached before this request, so a tap on the network panel can repeat
        // it after a failure.
        getUserMsg(token);
    }

    /**
     * This does not switch back to the waiting panel; the network panel stays visible until the
     * new response is handled.
     */
    private void doRefresh() {
        getUserMsg(token);
    }

    //获取个人信息
    private void getUserMsg(final String access_token) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(stringUtil.getGetUserMsg())
                        .build();

                // enqueue runs the call on OkHttp's dispatcher thread, and both callbacks run
                // there, which is why they only post messages.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP status reaches this point, and the body is passed on unparsed;
                        // parseUserMsgData handles malformed JSON on the main thread.
                        String json = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = json;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    //获取验证码
    private void getCode(final String tel) {
        // Disabled before the request, so repeated taps cannot start more requests while one is in
        // flight; messages 2 and non-zero codes enable it again.
        tv_getCode.setEnabled(false);
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("mobile", tel)
                        .add("imgcode", "0")
                        .add("temp", "sms_changepwd")
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(stringUtil.getGetMsg())
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String json = response.body().string();
                        BackBean bean = null;
                        try {
                            // Parse exceptions are caught, so a malformed body reaches the null
                            // check below instead of killing the callback thread.
                            bean = gson.fromJson(json, BackBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //返回的不是数据（错误页或空），同请求失败处理
                        if (bean == null) {
                            handler.sendEmptyMessage(2);
                            return;
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = bean;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    //修改密码
    private void modifyPsd(final String access_token, final String tel, final String code,
                           final String newPsd, final String confirmPsd) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Both passwords are sent, as pwd and rpwd, even though getAllData has already
                // checked that they match.
                FormBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("mobile", tel)
                        .add("verifycode", code)
                        .add("pwd", newPsd)
                        .add("rpwd", confirmPsd)
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(stringUtil.getModifyPsd())
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(5);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String json = response.body().string();
                        BackBean bean = null;
                        try {
                            bean = gson.fromJson(json, BackBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //返回的不是数据（错误页或空），同请求失败处理
                        if (bean == null) {
                            handler.sendEmptyMessage(5);
                            return;
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 4;
                        msg.obj = bean;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    //检测输入信息
    private void getAllData(TextView tv_tel, EditText et_code, EditText et_newPsd, EditText et_confirmPsd) {
        // The fields are checked in a fixed order: phone, code, new password, confirmation. The
        // first check that returns false shows a toast for that field, and no request is sent.
        if (CheckNumberUtil.checkTextViewIsNull(tv_tel)) {
            if (CheckNumberUtil.checkEditTextIsNull(et_code)) {
                if (CheckNumberUtil.checkEditTextIsNull(et_newPsd)) {
                    if (CheckNumberUtil.checkEditTextIsNull(et_confirmPsd)) {
                        String s = et_newPsd.getText().toString();
                        String t = et_confirmPsd.getText().toString();
                        // The comparison is exact and case-sensitive. For example, "abc123" and
                        // "abc123 " do not match, so both fields are cleared and must be typed
                        // again.
                        if (s.equals(t)){
                            //密码一致 修改密码 请求网络
                            String tel = tv_tel.getText().toString();
                            String code = et_code.getText().toString();
                            String ns = et_newPsd.getText().toString();
                            String ts = et_confirmPsd.getText().toString();
                            modifyPsd(token,tel,code,ns,ts);
                        }else {
                            //两次密码不一致
                            et_newPsd.setText("");
                            et_confirmPsd.setText("");
                            ToastUtil.showToast_S(context, "两次密码不一致，请重新输入");
                        }
                    } else {
                        //请输入确认密码
                        ToastUtil.showToast_S(context, "请输入确认密码");
                    }
                } else {
                    //请输入新密码
                    ToastUtil.showToast_S(context, "请输入新密码");
                }
            } else {
                //请输入验证码
                ToastUtil.showToast_S(context, "请输入验证码");
            }
        } else {
            //手机号码不能为空
            ToastUtil.showToast_S(context, "手机号码不能为空");
        }
    }

    //根据网络状态刷新界面
    //没有网络的状态
    private void netDonotWork() {
        ll_ModifyPsd.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
    }

    //等待  等待网络数据返回
    private void waitinState() {
        ll_ModifyPsd.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
    }

    //正常显示
    private void normalState() {
        ll_ModifyPsd.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each clickable view set in initView is told apart by its id; clicks from any other view
        // do nothing.
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.tv_network) {
            // Plays the tap animation, then repeats the user-info request with the same token.
            AniUtil.forView(tv_network, 100.0, 2.0);
            doRefresh();
        } else if (id == R.id.tv_ModifyPsd_getCode) {
            //点击 获取验证码
            String tel = tv_Tel.getText().toString();
            getCode(tel);
        } else if (id == R.id.btn_ModifyPsd) {
            //点击 修改密码
            getAllData(tv_Tel, et_Code, et_newPsd, et_confirmPsd);
        }
    }

    //解析设置个人信息json
    private void parseUserMsgData(String s) {
        try {
            JSONObject js = new JSONObject(s);
            // getInt/getString throw if a key is missing. The exception is printed, and the
            // network panel, whose tap loads again, is shown.
            int code = js.getInt("code");
            String msg = js.getString("message");

            // Only code 0 shows the form. Other codes except 130 toast and show the network panel,
            // whose tap loads again.
            if (code == 0) {
                //返回正确数据
                normalState();
                // These reads happen after normalState(). A missing "data" or "mobile" key throws
                // JSONException, and the catch then swaps the visible form for the network panel.
                JSONObject jsonObject = js.getJSONObject("data");
                String tel = jsonObject.getString("mobile");
                tv_Tel.setText(tel);
            } else if (code == 130) {
                //130 需要重新登录
                ToastUtil.showToast_S(context, msg);
                SpUtils.clear(context);
                EventBus.getDefault().post(new LogoutEvent());
                finish();
            } else {
                //数据错误
                ToastUtil.showToast_S(context, msg);
                netDonotWork();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            netDonotWork();
        }
    }

    @Override
    protected void onDestroy() {
        // Setting the timer to null makes the Handler's code-success branch skip timer.start() if
        // a response arrives after the screen is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
