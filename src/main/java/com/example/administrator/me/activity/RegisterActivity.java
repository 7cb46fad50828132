/*
 * Runs a phone-number sign-up screen: the user enters a mobile number, asks for an SMS code, then
 * submits the number, code and password. Both network calls build a form POST on a new thread and
 * send it asynchronously through the shared OkHttp client. Each callback parses the JSON reply
 * into a BackBean and posts it to the main-thread handler under a message code. The handler shows
 * each outcome as a toast, and only a register reply with code 0 closes the screen. A 60-second
 * countdown keeps the code button disabled after each accepted request.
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
import com.example.administrator.me.utils.CheckNumberUtil;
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

public class RegisterActivity extends Activity implements View.OnClickListener {

    private TextView tv_confirmNumber;
    //获取验证码
    private TextView tv_login;
    //登录
    private ImageView img_close;
    //关闭注册界面返回登录界面
    private EditText et_number;
    //输入手机号码
    private EditText et_confirmNumber;
    //输入验证码
    private Button btn_register;
    //完成注册

    private EditText et_password;
    //密码

    private Context context = this;
    private Gson gson = new Gson();
    /**
     * One client serves both requests, so they share its connection pool and dispatcher threads.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * Sent as the "temp" field of every code request made through getConfirmNumber.
     */
    private String temp = "sms_reg";
    private StringUtil stringUtil = new StringUtil();
    /**
     * Created with the activity on the main thread, so replies from OkHttp's callback threads are
     * handled where toasts and finish() may run. Message 0 is a failed request, 1 a code reply and
     * 2 a register reply.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    ToastUtil.showToast_S(context,"检查网络连接");
                    break;
                case 1:
                    BackBean backBean = (BackBean) msg.obj;
                    ToastUtil.showToast_S(RegisterActivity.this,backBean.getMessage());
                    break;
                case 2:
                    BackBean registerBean = (BackBean) msg.obj;
                    ToastUtil.showToast_S(RegisterActivity.this,registerBean.getMessage());
                    // Only a successful registration closes the screen; any other code leaves the
                    // form filled so the user can correct it and submit again.
                    if(registerBean.getCode() == 0){
                        finish();
                    }
                    break;
            }
        }
    };
    /**
     * Counts 60 seconds in 1-second ticks and shows whole seconds left by integer division, e.g.
     * 59400 ms shows "59秒". onFinish re-enables the code button that getConfirmNumber disabled.
     */
    private CountDownTimer timer = new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tv_confirmNumber.setText(millisUntilFinished/1000 + "秒");
        }

        @Override
        public void onFinish() {
            tv_confirmNumber.setEnabled(true);
            tv_confirmNumber.setText("重新发送验证码");
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register);
        StatusBarCompat.setStatusBarColor(RegisterActivity.this,Color.WHITE);
        initView();
    }

    private void initView() {
        img_close = findViewById(R.id.img_close);
        et_number = findViewById(R.id.et_number);
        et_confirmNumber = findViewById(R.id.et_Security_Code);
        tv_confirmNumber = findViewById(R.id.tv_get_Security_Code);
        et_password = findViewById(R.id.et_Password);
        btn_register = findViewById(R.id.btn_register);
        tv_login = findViewById(R.id.tv_login);

        img_close.setOnClickListener(this);
        tv_confirmNumber.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        tv_login.setOnClickListener(this);
    }



    //获取验证码
    private void getConfirmNumber(View view,String number){
        // Only a number that passes the format check disables the button and starts the countdown
        // before the request goes out, with imgcode fixed to "0".
        if(CheckNumberUtil.checkPhoneNumber(number)){
            view.setEnabled(false);
            timer.start();
            getConfirmCode(number,"0",temp);
        }else{
            ToastUtil.showToast_S(context,"输入的号码有错，请检查后重新获取！");
        }
    }


    //网络请求验证码
    private void getConfirmCode(final String mobile, final String imgcode, final String temp){
        // The request is built and enqueued from a new thread; the callbacks run on OkHttp's
        // threads and hand results to the handler instead of touching views.
        new Thread(){
            @Override
            public void run() {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("mobile",mobile)
                        .add("imgcode",imgcode)
                        .add("temp",temp)
                        .build();
                Request request = new Request.Builder().post(body)
                        .url(stringUtil.getGetMsg())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read and parsed on the callback thread, so only the finished
                        // BackBean crosses to the main thread in message 1.
                        BackBean backBean = gson.fromJson(response.body().string(),BackBean.class);
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = backBean;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }


    //注册
    private void register(String number,String confirmCode,String password){
        // Checks run in a fixed order and stop at the first failure, each with its own toast:
        // empty number, bad format, empty code, empty password, then a password under 5
        // characters. A 4-character password is rejected and a 5-character one passes on to
        // doRegister.
        if(number.equals("") || number == null){
            ToastUtil.showToast_S(this,"没有填写手机号");
        }else{
            if(!CheckNumberUtil.checkPhoneNumber(number)){
                ToastUtil.showToast_S(this,"手机号码格式错误，请检查后输入！");
            }else{
                if(confirmCode.equals("") || confirmCode == null){
                    ToastUtil.showToast_S(this,"没有填写验证码");
                }else{
                    if(password.equals("") || password == null){
                        ToastUtil.showToast_S(this,"没有填写密码");
                    }else{
                        if(password.length() < 5){
                            ToastUtil.showToast_S(this,"密码长度必须大于5");
                        }else{
                            // doRegister takes the password before the code, the reverse of this
                            // method's parameter order.
                            doRegister(number,password,confirmCode);
                        }
                    }
                }
            }
        }
    }



    //实际的注册请求
    private void doRegister(final String mobile, final String pwd, final String verifycode){
        new Thread(){
            @Override
            public void run() {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("mobile",mobile)
                        .add("pwd",pwd)
                        .add("verifycode",verifycode)
                        .build();
                Request request = new Request.Builder().post(body)
                        .url(stringUtil.getRegister())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Message 2 carries the register reply; the handler closes the screen only
                        // if its code is 0.
                        BackBean backBean = gson.fromJson(response.body().string(),BackBean.class);
                        Message message = handler.obtainMessage();
                        message.what = 2;
                        message.obj = backBean;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only emptiness is checked here; getConfirmNumber then checks the format before
            // anything is sent.
            case R.id.tv_get_Security_Code:
                String number = et_number.getText().toString();
                if(number.equals("") || number == null){
                    ToastUtil.showToast_S(this,"请输入手机号码！");
                }else{
                    getConfirmNumber(v,number);
                }
                break;
            // Closing and the login link both just finish this activity, returning to the screen
            // that started it.
            case R.id.img_close:
                finish();
                break;
            case R.id.btn_register:
                //注册操作
                register(et_number.getText().toString(),et_confirmNumber.getText().toString(),et_password.getText().toString());
                break;
            case R.id.tv_login:
                finish();
                break;
        }
    }

}
