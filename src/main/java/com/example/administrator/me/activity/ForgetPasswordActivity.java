/*
 * Drives a password-reset screen: the phone field is prefilled from the launching intent, one
 * button asks the server to send an SMS code, and another submits phone, code and new password.
 * Each request is posted as an OkHttp form, and its callback turns the outcome into a Message for
 * the main-thread handler, which shows toasts, updates the code button and closes the screen on
 * success. The handler, the countdown timer and the code button are shared state. Requesting a
 * code disables the button and starts the timer. A failed or rejected code request cancels the
 * timer and re-enables the button; otherwise the timer's finish re-enables it.
 */
package com.example.administrator.me.activity;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import com.example.administrator.me.R;
import com.example.administrator.me.usercenter_entity.BackBean;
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
import okhttp3.RequestBody;
import okhttp3.Response;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener{
    /**
     * Used as the Context for toasts and preferences, including from the handler.
     */
    private Context context = this;
    private ImageView img_close;
    private ImageView img_forgetPsd;
    private EditText et_number;
    private EditText et_confirmNumber;
    private TextView tv_confirmNumber;
    private EditText et_password;
    private Button btn_register;
    private TextView tv_login;
    private Gson gson = new Gson();
    private OkHttpClient client = new OkHttpClient();
    /**
     * Sent unchanged as the "temp" form field of every code request.
     */
    private String temp = "sms_forget";
    private String telNumber = "";
    private StringUtil stringUtil = new StringUtil();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView so initView can prefill the phone field with it.
        telNumber = getIntent().getStringExtra("telnumber");
        setContentView(R.layout.layout_forgepsd);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        initView();
    }

    /**
     * 加载界面控件
     */
    private void initView() {
        img_close = findViewById(R.id.img_close);
        img_forgetPsd = findViewById(R.id.img_forgetPsd);
        et_number = findViewById(R.id.et_number);
        et_confirmNumber = findViewById(R.id.et_Security_Code);
        tv_confirmNumber = findViewById(R.id.tv_get_Security_Code);
        et_password = findViewById(R.id.et_Password);
        btn_register = findViewById(R.id.btn_register);
        tv_login = findViewById(R.id.tv_login);

        // With no stored value the default "A" applies, so the first branch's drawables are used.
        String currentWay = (String) SpUtils.get(context, "currentMall", "A");
        if (currentWay.equals("A")) {
            img_forgetPsd.setImageResource(R.drawable.register_wgd);
            img_close.setImageResource(R.drawable.register_close);
            btn_register.setBackgroundResource(R.drawable.bg_btn_register);
        }else{
            img_forgetPsd.setImageResource(R.drawable.login_logo);
            img_close.setImageResource(R.drawable.register_close2);
            btn_register.setBackgroundResource(R.drawable.bg_btn_register2);
        }
        et_number.setText(""+telNumber);

        img_close.setOnClickListener(this);
        tv_confirmNumber.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        tv_login.setOnClickListener(this);
    }

    /**
     * 获取验证码
     */
    private void getConfirmNumber(View v, String mphone) {
        // Blocks repeated code requests until the timer finishes or the handler re-enables the
        // view after a failure.
        v.setEnabled(false);
        timer.start();
        // The "imgcode" field is always sent as "0" from this screen.
        getConfirmCode(mphone, "0", temp);
    }

    /**
     * The request runs on OkHttp's own threads. The callbacks touch no views and only post
     * messages, so all UI work happens on the main thread.
     */
    private void getConfirmCode(final String mobile, final String imgcode, final String temp) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                RequestBody requestBody = new FormBody.Builder()
                        .add("mobile", mobile)
                        .add("imgcode", imgcode)
                        .add("temp", temp)
                        .build();
                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(stringUtil.getGetMsg())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // what 0 means the code request got no response, or one that is not a reply.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The HTTP status is not checked, so any body that parses as a BackBean is
                        // handled as a reply, whatever its code.
                        String result = response.body().string();
                        BackBean backBean = null;
                        try {
                            backBean = gson.fromJson(result, BackBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //返回的不是数据（错误页或空），同请求失败处理
                        if (backBean == null) {
                            handler.sendEmptyMessage(0);
                            return;
                        }
                        // obtainMessage reuses a pooled Message already targeted at this handler.
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = backBean;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * The checks run in order and only the first empty field is reported, so at most one toast is
     * shown per tap.
     */
    private void register(String mobile, String verifyCode, String pwd) {
        if (mobile.equals("") || mobile == null) {
            ToastUtil.showToast_S(context, "没有填写手机号");
        } else if (verifyCode.equals("") || verifyCode == null) {
            ToastUtil.showToast_S(context, "没有填写验证码");
        } else if (pwd.equals("") || pwd == null) {
            ToastUtil.showToast_S(context, "没有填写密码");
        } else if (pwd.length() < 5) {
            ToastUtil.showToast_S(context, "密码长度必须大于5");
        } else {
            doRegister(mobile, pwd, verifyCode);
        }
    }

    /**
     * The arguments arrive in the order mobile, pwd, verifycode, not in register's order, so
     * callers must match this signature.
     */
    private void doRegister(final String mobile, final String pwd, final String verifycode) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                RequestBody formBody = new FormBody.Builder()
                        .add("mobile", mobile)
                        .add("pwd", pwd)
                        .add("verifycode", verifycode)
                        .build();
                Request request = new Request.Builder()
                        .post(formBody)
                        .url(stringUtil.getForgetPwd())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // what 3 means the reset request got no response, or one that is not a reply.
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        BackBean backBean = null;
                        try {
                            backBean = gson.fromJson(result, BackBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //返回的不是数据（错误页或空），同请求失败处理
                        if (backBean == null) {
                            handler.sendEmptyMessage(3);
                            return;
                        }
                        // The reply goes to the handler with what 2. A code of 0 there closes the
                        // screen; any other code keeps it open for another try.
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.obj = backBean;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        // The close icon and the login link both just finish the screen, without sending anything.
        switch (view.getId()) {
            case R.id.img_close:
                finish();
                break;
            case R.id.tv_login:
                finish();
                break;
            // Only an empty phone field is caught here; the number's format is left to the server.
            case R.id.tv_get_Security_Code:
                String phone = et_number.getText().toString();
                if (phone.equals("") || phone == null) {
                    ToastUtil.showToast_S(this, "请输入手机号码！");
                } else {
                    getConfirmNumber(view, phone);
                }
                break;
            case R.id.btn_register:
                // The fields are read at click time, so edits made after a code was sent are what
                // gets submitted.
                register(et_number.getText().toString(), et_confirmNumber.getText().toString(), et_password.getText().toString());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Setting the field to null lets the handler's null checks skip cancelling when a network
        // callback arrives after the screen is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Created during field initialisation on the main thread, so messages are handled there. what:
     * 0 code-send failure, 1 code-send reply, 2 reset reply, 3 reset failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For what 1 and 2, obj always holds a non-null BackBean, because a null parse is sent
            // as what 0 or 3 instead.
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast_S(context, "获取验证码失败，检查网络连接");
                    if (timer != null) {
                        timer.cancel();
                    }
                    tv_confirmNumber.setEnabled(true);
                    break;
                case 1:
                    BackBean backBean = (BackBean) msg.obj;
                    // A non-zero code means the server refused to send. The button is unlocked at
                    // once instead of waiting out the countdown, and the server's message is shown
                    // either way.
                    if (backBean.getCode() != 0) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        tv_confirmNumber.setEnabled(true);
                        ToastUtil.showToast_S(context, backBean.getMessage());
                    } else {
                        ToastUtil.showToast_S(context, backBean.getMessage());
                    }
                    break;
                case 2:
                    BackBean backBean1 = (BackBean) msg.obj;
                    ToastUtil.showToast_S(context, backBean1.getMessage());
                    if (backBean1.getCode() == 0) {
                        finish();
                    }
                    break;
                // A failed reset request leaves the code button and timer as they are, so an
                // already sent code can still be submitted.
                case 3:
                    ToastUtil.showToast_S(context, "提交失败，检查网络连接");
                    break;

            }
        }
    };

    /**
     * 倒计时计时器
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        // The timer counts 60000 ms in 1000 ms steps.
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder: 42500 ms left shows "42秒".
            tv_confirmNumber.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Re-enables the button that getConfirmNumber disabled, and changes its label to offer
            // a resend.
            tv_confirmNumber.setEnabled(true);
            tv_confirmNumber.setText("重新发送验证码");
        }
    };
}
