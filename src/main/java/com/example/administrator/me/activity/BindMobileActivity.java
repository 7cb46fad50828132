/*
 * Binds a phone number to the account given by the access token through a three-step form: a
 * locally drawn image captcha, an SMS code requested from the server, and the final bind request.
 * The typed captcha is compared on the device with CaptchaImageView's current code before either
 * request may start. Each request is built on a new thread and enqueued with OkHttp; its callback
 * parses the body with Gson into BackBean and posts a Message to handler, which updates the UI on
 * the main thread. A 60-second CountDownTimer locks the SMS button after a code is sent, and a
 * successful bind posts a RefreshEvent and closes the screen.
 */
package com.example.administrator.me.activity;

import android.annotation.SuppressLint;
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
import com.example.administrator.me.event.RefreshEvent;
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

import org.greenrobot.eventbus.EventBus;

import test.jinesh.captchaimageviewlib.CaptchaImageView;

/**
 * 绑定手机号
 */

public class BindMobileActivity extends Activity implements View.OnClickListener
{
    /**
     * Used for toasts inside the handler and timer, where this would not mean the activity.
     */
    private Context context = this;
    /**
     * One client is shared by the SMS and the bind requests.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * Both callbacks use it to turn response bodies into BackBean objects.
     */
    private Gson gson = new Gson();
    /**
     * Replaced in onCreate by the access_token extra, which is null if the caller did not put it.
     */
    private String token = "";

    private StringUtil stringUtil = new StringUtil();

    //标题栏
    private ImageView img_back;
    private TextView tv_title;

    /**
     * Before submitting, spaces are removed from the mobile and the SMS code.
     */
    private EditText et_mobile,		//手机号
            et_imgCode,			//图形验证码
            et_Code;			//短信验证码

    /**
     * Draws the image captcha and keeps its current answer. The et_imgCode text must equal it
     * exactly, so case and spaces count.
     */
    private CaptchaImageView imgCode;
    /**
     * Doubles as the countdown display. It is disabled from the moment an SMS request starts until
     * that request fails or the countdown ends.
     */
    private TextView tv_getCode;
    private Button btn_bind;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bind_mobile);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);

        //获取token
        token = getIntent().getStringExtra("access_token");

        //初始化
        initView();
    }

    private void initView()
    {
        //标题栏
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);

        //入口配置
        et_mobile = findViewById(R.id.et_bindMobile_mobile);
        et_imgCode = findViewById(R.id.et_bindMobile_imgCode);
        et_Code = findViewById(R.id.et_bindMobile_code);
        imgCode = findViewById(R.id.bindMobile_getImgCode);
        tv_getCode = findViewById(R.id.tv_bindMobile_getCode);
        btn_bind = findViewById(R.id.btn_bindMobile);

        //设置图形验证码类型
        imgCode.setCaptchaType(2);

        //设置页面
        tv_title.setText("绑定手机号");

        //点击事件
        imgCode.setOnClickListener(this);
        tv_getCode.setOnClickListener(this);
        btn_bind.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    /**
     * Gate for the SMS request: the mobile must be filled in and pass checkIsPhone, and the typed
     * captcha must match. A wrong captcha clears the field and draws a new image, so the user has
     * to read a fresh one instead of retrying the old answer.
     */
    private void isOk_beforeGetCode()
    {
        //点击获取短信验证码之前
        if(CheckNumberUtil.checkEditTextIsNull(et_mobile))
        {
            if(CheckNumberUtil.checkIsPhone(et_mobile))
            {
                //手机号填写正确
                if(CheckNumberUtil.checkEditTextIsNull(et_imgCode))
                {
                    //判断图形验证码是否正确
                    if(et_imgCode.getText().toString().equals(imgCode.getCaptchaCode()))
                    {
                        //验证码正确，获取短信认证码
                        tv_getCode.setEnabled(false);
                        // The button is disabled just before this call, so repeated taps cannot
                        // start a second request while the first is pending.
                        getCode(et_mobile.getText().toString());
                    }
                    else
                    {
                        //验证码错误
                        et_imgCode.setText("");
                        imgCode.regenerate();
                        ToastUtil.showToast_S(context,"图形验证码输入错误");
                    }
                }
                else
                {
                    ToastUtil.showToast_S(context,"请输入图形验证码");
                }
            }
            else
            {
                ToastUtil.showToast_S(context,"请输入正确的手机号");
            }
        }
        else
        {
            ToastUtil.showToast_S(context,"请填写手机号");
        }
    }

    /**
     * Posts the mobile to the SMS endpoint with fixed imgcode and temp values; the captcha itself
     * is not sent. A failure or an unparseable body posts message 0, and a parsed BackBean posts
     * message 1.
     */
    private void getCode(final String mobile)
    {
        //加载数据
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("mobile", mobile)
                        .add("imgcode", "0")
                        .add("temp", "sms_bind").build();
                Request request = new Request.Builder().post(body)
                        .url(stringUtil.getGetMsg()).build();
                client.newCall(request).enqueue(new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        String responseString = response.body().string();
                        BackBean backBean = null;
                        try
                        {
                            // Gson throws on malformed JSON, which is caught below, and returns
                            // null for an empty body, so the null test covers both cases.
                            backBean = gson.fromJson(responseString, BackBean.class);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        //返回的不是数据（错误页或空），同请求失败处理
                        if (backBean == null)
                        {
                            handler.sendEmptyMessage(0);
                            return;
                        }

                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = backBean;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Gate for the bind request. It repeats the mobile and captcha checks of isOk_beforeGetCode
     * and then requires the SMS code field to be filled in.
     */
    private void isOk_beforeGetSubmit()
    {
        //点击绑定按钮之前
        if(CheckNumberUtil.checkEditTextIsNull(et_mobile))
        {
            if(CheckNumberUtil.checkIsPhone(et_mobile))
            {
                //手机号填写正确
                if(CheckNumberUtil.checkEditTextIsNull(et_imgCode))
                {
                    //判断图形验证码是否正确
                    if(et_imgCode.getText().toString().equals(imgCode.getCaptchaCode()))
                    {
                        //验证码正确，判断短信验证码是否已输入
                        if(CheckNumberUtil.checkEditTextIsNull(et_Code))
                        {
                            // Spaces are stripped from both values, e.g. a code typed as "12 34"
                            // is sent as "1234".
                            doSubmit(token,et_mobile.getText().toString().replace(" ",""),
                                    et_Code.getText().toString().replace(" ",""));
                        }
                        else
                        {
                            ToastUtil.showToast_S(context,"请输入短信验证码");
                        }
                    }
                    else
                    {
                        //验证码错误
                        et_imgCode.setText("");
                        imgCode.regenerate();
                        ToastUtil.showToast_S(context,"图形验证码输入错误");
                    }
                }
                else
                {
                    ToastUtil.showToast_S(context,"请输入图形验证码");
                }
            }
            else
            {
                ToastUtil.showToast_S(context,"请输入正确的手机号");
            }
        }
        else
        {
            ToastUtil.showToast_S(context,"请填写手机号");
        }
    }

    /**
     * Posts the token, mobile and SMS code to the bind endpoint. Messages 2 and 3 play the roles
     * that 0 and 1 play for getCode, and an unparseable body again counts as a network failure.
     */
    private void doSubmit(final String access_token,
                          final String mobile,
                          final String verifycode)
    {
        //提交绑定手机号
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("mobile", mobile)
                        .add("verifycode", verifycode).build();
                Request request = new Request.Builder().post(body)
                        .url(stringUtil.getBindMobile()).build();
                client.newCall(request).enqueue(new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        String responseString = response.body().string();
                        BackBean backBean = null;
                        try
                        {
                            backBean = gson.fromJson(responseString,BackBean.class);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        //返回的不是数据（错误页或空），同请求失败处理
                        if (backBean == null)
                        {
                            handler.sendEmptyMessage(2);
                            return;
                        }

                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = backBean;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }
    /**
     * 实现点击事件
     * @param view
     */
    @Override
    public void onClick(View view)
    {
        // Dispatches on view id; only the SMS text and the bind button lead to network requests,
        // each after its own validation.
        int id = view.getId();
        if(id == R.id.bindMobile_getImgCode)
        {
            //获取图形验证码
            imgCode.regenerate();
        }
        else if(id == R.id.tv_bindMobile_getCode)
        {
            //获取短信验证码
            isOk_beforeGetCode();
        }
        else if(id == R.id.btn_bindMobile)
        {
            //绑定手机号
            isOk_beforeGetSubmit();
        }
        else if(id == R.id.img_back)
        {
            //返回
            finish();
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so it runs on the main
     * looper, where toasts, the button state and the timer are handled. Messages 0 and 1 belong to
     * the SMS request, 2 and 3 to the bind request.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                {
                    ToastUtil.showToast_S(context,"获取验证码失败，检查网络连接");
                    // Re-enabling lets the user try again at once, since no countdown was started.
                    tv_getCode.setEnabled(true);
                    break;
                }
                case 1:
                {
                    BackBean backBean = (BackBean) msg.obj;
                    if(backBean.getCode() == 0)
                    {
                        //页面销毁后计时器已释放
                        if(timer != null)
                        {
                            // The button stays disabled while the timer runs; only onFinish or a
                            // later failure makes it usable again.
                            timer.start();
                        }
                        ToastUtil.showToast_S(context,backBean.getMessage());
                    }
                    else
                    {
                        ToastUtil.showToast_S(context,backBean.getMessage());
                        tv_getCode.setEnabled(true);
                    }
                    break;
                }
                case 2:
                {
                    // Nothing is re-enabled here, because the bind button is never disabled.
                    ToastUtil.showToast_S(context,"绑定失败，请检查网络连接");
                    break;
                }
                case 3:
                {
                    BackBean backBean = (BackBean) msg.obj;
                    if(backBean.getCode() == 0)
                    {
                        // The server message is shown first; then a RefreshEvent goes to EventBus
                        // subscribers before this screen finishes.
                        ToastUtil.showToast_S(context,backBean.getMessage());

                        //刷新上一个页面的数据
                        EventBus.getDefault().post(new RefreshEvent());

                        //提交完成之后，关闭当前页面
                        finish();
                    }
                    else
                    {
                        ToastUtil.showToast_S(context,backBean.getMessage());
                    }
                    break;
                }

            }
        }
    };


    //短信验证码倒计时
    private CountDownTimer timer = new CountDownTimer(1000 * 60, 1000)
    {
        @Override
        public void onTick(long millisUntilFinished)
        {
            // Integer division drops the remainder, e.g. 45999 ms left shows as 45 seconds.
            tv_getCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish()
        {
            // Restores the button and relabels it so a new code can be requested.
            tv_getCode.setEnabled(true);
            tv_getCode.setText("重新发送验证码");
        }
    };

    /**
     * Cancelling stops the countdown callbacks from touching the views of a finished screen.
     * Nulling the field means a late message 1 cannot start the timer again.
     */
    @Override
    protected void onDestroy()
    {
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
