/*
 * Collects an applicant's name, phone and optional invitation code and sends a partner application
 * to the server, checking the code first when one is typed. Each network call builds an OkHttp
 * request on a new thread and enqueues it. The callbacks only post a Message to handler, whose
 * what value picks the parser that runs on the main thread. The fields checkStatus and checkResult
 * are shared by click handling, the text watcher and parseCheck, and decide whether tapping apply
 * sends the application directly or runs the check and chains the application after it. An
 * accepted application opens CheckingActivity with the same token and closes this screen.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.example.administrator.me.utils.CheckNumberUtil;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请成为合伙人
 */

public class ApplyPartnerActivity extends Activity implements View.OnClickListener
{
    /**
     * Used as the Context for toasts and intents, including inside the handler, where this would
     * mean the Handler instead of the activity.
     */
    private Context context = this;
    /**
     * One client is shared by every request this screen sends.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * Replaced in onCreate by the access_token extra; getStringExtra gives null if the caller did
     * not put that extra.
     */
    private String token = "";
    /**
     * Besides the values noted here, it goes back to 0 when a check fails at the network (message
     * 4) or is refused by the server. parseCheck reads it to decide whether an accepted code
     * should go on to submit the application.
     */
    private int checkStatus = 0;		//0：默认值
    									//2：已点击申请按钮，校验成功后自动提交申请
    
    private int checkResult = 0;		//0：默认值；1：校验邀请码错误；2：校验邀请码成功
    
    /**
     * Its getters supply the URLs that the requests are built with.
     */
    private StringUtil stringUtil = new StringUtil();

    //标题栏
    private ImageView img_back;
    private TextView tv_title;


    /**
     * Tapping it runs a standalone check; after an accepted check its text is replaced with the
     * data string from the response.
     */
    private TextView tv_check;				//校验邀请码
    /**
     * The code text is sent as mid, both to the check and to the application.
     */
    private EditText et_code,				//填写邀请码
            et_name,				//填写姓名
            et_mobile,				//填写电话
            et_weixin;				//微信账户
    private Button btn_apply;				//申请合伙人

    /**
     * The token is read before initView, so every later request can use it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_apply_partner);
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
        tv_check = findViewById(R.id.tv_ApplyPartner_check);
        et_code = findViewById(R.id.et_ApplyPartner_code);
        et_name = findViewById(R.id.et_ApplyPartner_name);
        et_mobile = findViewById(R.id.et_ApplyPartner_mobile);
        et_weixin = findViewById(R.id.et_ApplyPartner_weixin);
        btn_apply = findViewById(R.id.btn_ApplyPartner);

        //设置页面
        tv_title.setText("申请成为合伙人");

        //点击事件
        img_back.setOnClickListener(this);
        // The back arrow, the check text and the apply button all share onClick, which tells them
        // apart by view id.
        tv_check.setOnClickListener(this);
        btn_apply.setOnClickListener(this);
        // An edited code has not been checked: apply checks it again.
        et_code.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // checkResult becomes 2 only in parseCheck on an accepted code and 1 on a refused one.
            // Any keystroke puts it back to 0, so getAllData cannot skip the check for text the
            // server never saw.
            public void onTextChanged(CharSequence s, int start, int before, int count) { checkResult = 0; }
            public void afterTextChanged(Editable s) {}
        });
    }

    private void getUserMsg(final String access_token)
    {
        //加载数据
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("access_token", access_token).build();
                Request request = new Request.Builder().post(body)
                        .url(stringUtil.getGetUserMsg()).build();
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
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = responseString;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Sends the code check as a GET request, the Request.Builder default, to the same URL that
     * applyPartner posts to, with the fields appended as query parameters. Both callers pass
     * realname and mobile as empty strings. A network failure posts message 4, and any response
     * body posts message 5 for parseCheck.
     */
    private void doCheck(final String access_token,
                         final String mid,
                         final String realname,
                         final String mobile)
    {
        //加载数据
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                Request request = new Request.Builder()
                        .url(stringUtil.getApplyPartner() +
                                "&access_token=" + access_token +
                                "&mid=" + mid +
                                "&realname=" + realname +
                                "&mobile=" + mobile).build();
                // enqueue already runs the call off the main thread, and OkHttp delivers its
                // callbacks on a background thread too, so results reach the views only through
                // handler.
                client.newCall(request).enqueue(new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        // The body is read here on the callback thread and handed over as a
                        // String; whether it is JSON is only found out later, in parseCheck.
                        String responseString = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 5;
                        message.obj = responseString;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Posts the application as a form body with the token, the code as mid, the name and the
     * mobile. Message 2 reports a network failure and message 3 carries the body to
     * parseApplyResult. getAllData passes an empty mid when no code was typed.
     */
    private void applyPartner(final String access_token,
                              final String mid,
                              final String realname,
                              final String mobile)
    {
        //加载数据
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("mid", mid)
                        .add("realname", realname)
                        .add("mobile", mobile).build();
                Request request = new Request.Builder().post(body)
                        .url(stringUtil.getApplyPartner()).build();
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
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = responseString;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Runs when apply is tapped. Name and then mobile must be filled in, each with its own toast
     * otherwise. An empty code sends the application at once; a typed code goes through the check
     * unless it already passed. Example: name and mobile are filled and the code is typed but
     * never checked, so checkResult is 0, checkStatus becomes 2 and doCheck runs. If the server
     * answers code 0, parseCheck sets checkResult to 2 and, seeing checkStatus 2, calls
     * applyPartner with the current field values.
     */
    private void getAllData()
    {
        if(CheckNumberUtil.checkEditTextIsNull(et_name))
        {
            if(CheckNumberUtil.checkEditTextIsNull(et_mobile))
            {
                if(CheckNumberUtil.checkEditTextIsNull(et_code))
                {
                    /*
                    * 逻辑：1、若验证结果是成功，则可以直接提交信息
                    *      2、若验证结果是失败或者为0（初始值），则点击申请按钮时，
                    *      需要先提交验证信息
                    */

                    checkStatus = 2;

                    // Once a check has succeeded and the code is unchanged since, it is not
                    // checked again and the application is sent at once. Otherwise the check runs
                    // first, and parseCheck goes on to the application if it succeeds.
                    if(checkResult == 2)
                    {
                        applyPartner(token,
                                et_code.getText().toString(),
                                et_name.getText().toString(),
                                et_mobile.getText().toString());
                    }
                    else
                    {
                        doCheck(token,
                                et_code.getText().toString(),
                                "",
                                "");
                    }
                }
                else
                {
                    // With no code, neither checkStatus nor checkResult is touched and no check
                    // request is made.
                    applyPartner(token,
                            "",
                            et_name.getText().toString(),
                            et_mobile.getText().toString());
                }

            }
            else
            {
                ToastUtil.showToast_S(context,"请填写手机号");
            }
        }
        else
        {
            ToastUtil.showToast_S(context,"请填写姓名");
        }
    }

    /**
     * 实现点击事件
     * @param view
     */
    @Override
    public void onClick(View view)
    {
        // The check text calls doCheck without setting checkStatus. Unless an earlier apply tap
        // left it at 2, an accepted result only updates the check text and checkResult.
        int id = view.getId();
        if(id == R.id.img_back)
        {
            //返回
            finish();
        }
        else if(id == R.id.tv_ApplyPartner_check)
        {
            //校验邀请码
            doCheck(token,
                    et_code.getText().toString(),
                    "",
                    "");
        }
        else if(id == R.id.btn_ApplyPartner)
        {
            //申请合伙人
            getAllData();
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so it is bound to the
     * main looper and handleMessage runs there. The what codes pair up per request: an even code
     * for a network failure and the next odd code for a response body.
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
                    ToastUtil.showToast_S(context,"检查网络连接");

                    break;
                }
                case 1:
                {
                    String responseString = (String) msg.obj;
                    ParseUsermsg(responseString);

                    break;
                }
                case 2:
                {
                    ToastUtil.showToast_S(context,"申请失败,检查网络连接");

                    break;
                }
                case 3:
                {
                    String responseString = (String) msg.obj;
                    parseApplyResult(responseString);

                    break;
                }

                case 4:
                {
                    // A check that fails at the network ends the apply attempt as well, so a later
                    // accepted check from the check text alone will not submit.
                    checkStatus = 0;
                    ToastUtil.showToast_S(context,"核对出错,检查网络连接");

                    break;
                }
                case 5:
                {
                    String responseString = (String) msg.obj;
                    parseCheck(responseString);

                    break;
                }

            }
        }
    };

    /**
     * Expects JSON with an int code and a string message; code 0 means accepted, and the server's
     * message is shown in both outcomes. A body that is not such JSON throws JSONException, which
     * is only printed, so the user sees no feedback.
     */
    private void parseApplyResult(String responseString)
    {
        try
        {
            JSONObject object = new JSONObject(responseString);
            int code = object.getInt("code");
            String message = object.getString("message");

            if(code == 0)
            {
                ToastUtil.showToast_S(context,message);

                // The token is passed on under the access_token key, the same key this screen
                // reads in onCreate; finish afterwards takes this form off the back stack.
                Intent intent = new Intent(context,CheckingActivity.class);
                intent.putExtra("access_token",token);
                startActivity(intent);

                //申请完成之后，关闭当前页面
                finish();
            }
            else
            {
                ToastUtil.showToast_S(context,message);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Interprets the code check reply. Code 0 marks the code accepted, shows the returned data on
     * the check text and, when the apply button started the check, submits the application. Any
     * other code marks the code refused, ends the apply attempt and shows the server's message.
     */
    private void parseCheck(String responseString)
    {
        try
        {
            JSONObject object = new JSONObject(responseString);
            int code = object.getInt("code");
            String message = object.getString("message");

            if(code == 0)
            {
                //校验结果成功
                checkResult = 2;
                String data = object.getString("data");
                tv_check.setText(data+"");

                //若是点击申请按钮触发的校验，则继续提交申请
                if(checkStatus == 2)
                {
                    // The fields are read again when the reply arrives, not when apply was tapped,
                    // so edits made while the check was pending are what gets sent.
                    applyPartner(token,
                            et_code.getText().toString(),
                            et_name.getText().toString(),
                            et_mobile.getText().toString());
                }
            }
            else
            {
                checkStatus = 0;
                checkResult = 1;
                ToastUtil.showToast_S(context,message);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void ParseUsermsg(String responseString)
    {
        try
        {
            JSONObject object = new JSONObject(responseString);
            int code = object.getInt("code");
            String message = object.getString("message");

            if(code == 0)
            {
                JSONObject data = object.getJSONObject("data");
                String nickname = data.getString("nickname");
                String mobile = data.getString("mobile");
                String weixin = data.getString("weixin");

                if(nickname != null && !nickname.equals(""))
                {
                    et_name.setText(nickname);
                }
                if(mobile != null && !mobile.equals(""))
                {
                    et_mobile.setText(mobile);
                }
                if(weixin != null && !weixin.equals(""))
                {
                    et_weixin.setText(weixin);
                }
            }
            else
            {
                ToastUtil.showToast_S(context,message);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


}
