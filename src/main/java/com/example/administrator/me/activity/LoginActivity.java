/*
 * Logs in with a phone number and password through a form POST made on OkHttp threads. The JSON
 * reply is parsed on the UI thread via the Handler. When the code is 0, the access token is saved
 * in SpUtils, a RefreshEvent is posted so subscribers such as GoodsDetailActivity reload with the
 * new token, and the screen closes. The logo, close icon and button colours follow the
 * "currentMall" preference.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.utils.SpUtils;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

//登录界面
public class LoginActivity extends Activity implements View.OnClickListener {
    private ImageView img_close,img_login_icon;
    private EditText et_UserNsme,et_Password;
    private Button btn_login;
    private TextView tv_forgetPassword;

    private Context context=this;
    private OkHttpClient client=new OkHttpClient();

    private String userName_str="";
    private String psd_str="";

    private StringUtil stringUtil=new StringUtil();

    /**
     * Built on the main thread, so parseMsg and toasts run on the UI thread. what 0 means a
     * network failure and 1 carries the reply text in obj.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0://网络连接失败
                    ToastUtil.showToast_S(context,"检查网络连接");
                    break;
                case 1:
                    String resultJson= (String) msg.obj;
                    parseMsg(resultJson);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        initView();
    }

    private void initView() {
        img_close=findViewById(R.id.img_close);
        img_login_icon=findViewById(R.id.img_login_icon);
        et_UserNsme=findViewById(R.id.et_UserName);
        et_Password=findViewById(R.id.et_Password);
        btn_login=findViewById(R.id.btn_login);
        tv_forgetPassword=findViewById(R.id.tv_forget_password);

        // The default "A" means that when no mall has been stored, the first set of images and
        // colours is used.
        if(((String) SpUtils.get(context,"currentMall","A")).equals("A")){
            img_login_icon.setImageResource(R.drawable.register_wgd);
            img_close.setImageResource(R.drawable.register_close);
            tv_forgetPassword.setTextColor(getResources().getColor(R.color.green));
            btn_login.setBackgroundResource(R.drawable.bg_btn_register);
        }else {
            img_login_icon.setImageResource(R.drawable.login_logo);
            img_close.setImageResource(R.drawable.register_close2);
            tv_forgetPassword.setTextColor(Color.parseColor("#408fb5"));
            btn_login.setBackgroundResource(R.drawable.bg_btn_register2);
        }

        img_close.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_forgetPassword.setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
    }

    /**
     * Stops before any request when a field is null or empty. If both are empty, only the username
     * message appears, because mobile is checked first.
     */
    public void login(final String mobile, final String pwd){
        if(mobile==null||mobile.equals("")
                ||pwd==null||pwd.equals("")){
            if(mobile==null||mobile.equals("")){
                ToastUtil.showToast_S(this,"用户名不能为空");
            }else {
                ToastUtil.showToast_S(this,"密码不能为空");
            }
            return;
        }
        new Thread(){
            @Override
            public void run() {
                super.run();
                //把传递的参数封装进body
                RequestBody body=new FormBody.Builder()
                        .add("mobile",mobile)
                        .add("pwd",pwd)
                        .build();
                //请求体
                Request request=new Request.Builder()
                        .post(body)
                        .url(stringUtil.getLogin_tel())
                        .build();
                //执行
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        //json格式的返回数据
                        String resultJson=response.body().string();
                        Message message=handler.obtainMessage();
                        message.what=1;
                        message.obj=resultJson;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }


    @Override
    public void onClick(View view) {
        // Both fields are read on every click, including close and register, so the
        // forgot-password branch sees the current number.
        userName_str=et_UserNsme.getText().toString();
        psd_str=et_Password.getText().toString();
        int id=view.getId();
        switch (id){
            case R.id.img_close://关闭界面
                finish();
                break;
            case R.id.btn_login://登录
                login(userName_str,psd_str);
                break;
            case R.id.tv_forget_password://忘记密码
                // getText().toString() gives "" for an empty field. Only a non-empty number is
                // passed on as "telnumber", and this screen is finished.
                if(userName_str!=null&&!userName_str.equals("")) {
                    //转到忘记密码根据手机登录界面
                    Intent intent = new Intent(this, ForgetPasswordActivity.class);
                    intent.putExtra("telnumber",userName_str);
                    startActivity(intent);
                    finish();
                }else {
                    ToastUtil.showToast_S(this,"请先输入手机号");
                }
                break;
            case R.id.tv_register://注册
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    /**
     * Expects "code" and "message", plus "data.access_token" when code is 0. A missing key or
     * invalid JSON throws JSONException, which is only printed, so the user sees no message. A
     * non-zero code shows the server's message and keeps the screen open.
     */
    private void parseMsg(String resultJson) {
        try {
            JSONObject jsonObject=new JSONObject(resultJson);
            int code=jsonObject.getInt("code");
            String message=jsonObject.getString("message");
            if(code==0){
                String token=jsonObject.getJSONObject("data").getString("access_token");
                ToastUtil.showToast_S(context,message);
                //修改sp里面的token
                SpUtils.put(context,"access_token",token);
                //发送更新事件
                EventBus.getDefault().post(new RefreshEvent());
                finish();
            }else {
                ToastUtil.showToast_S(context,message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
