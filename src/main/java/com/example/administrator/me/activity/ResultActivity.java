/*
 * Shows a scanned exchange code and lets the user redeem it, using the code ("data") and an access
 * token passed in the starting intent. Six panels (waiting, empty, network error, normal result,
 * unusable, success) are switched by the state methods, each of which shows one panel and hides
 * the other five. Both requests POST the token and code as a form from a new thread. Their OkHttp
 * callbacks forward the raw reply string to the main-thread handler, which parses it and picks the
 * panel. A missing token shows the empty panel, and tapping the empty or network panel reloads.
 */
package com.example.administrator.me.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.example.administrator.me.utils.AniUtil;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView img_back;
    private TextView tv_title,tv_code,tv_count,tv_money,tv_network,tv_empty,tv_nouse_reson;
    private Button btn_change,btn_back,btn_nouse_back,btn_succeed_back;

    private RelativeLayout rl_result;
    private LinearLayout ll_waiting,ll_network,ll_empty,ll_nouse,ll_exchange_succeed;

    private Context context = this;
    private OkHttpClient client = new OkHttpClient();
    /**
     * Replaced in onCreate by the intent's "data" extra, which is null when the extra is absent.
     * It is sent as "key" in both requests and shown in tv_code.
     */
    private String exChangeCode = "";
    /**
     * Replaced by the "access_token" extra; a null token skips loading and shows the empty panel.
     */
    private String token = "";

    /**
     * 0 is a network failure or an unreadable reply, 1 is the page data reply and 2 is the
     * exchange reply. Raw JSON strings are passed in, so parsing happens on the main thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    netDonotWork();
                    break;
                case 1:
                    String jsonStr = (String) msg.obj;
                    parsePageData(jsonStr);
                    break;
                case 2:
                    String exjsonStr = (String) msg.obj;
                    parseExchangeResult(exjsonStr);
                    break;
            }
        }
    };
    private StringUtil stringUtil = new StringUtil();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_scan_result);
        StatusBarCompat.setStatusBarColor(ResultActivity.this,Color.WHITE);
        // The AppCompat action bar is hidden, and the title is set on tv_head in initView instead.
        getSupportActionBar().hide();
        Intent intent = getIntent();
        exChangeCode = intent.getStringExtra("data");
        token = intent.getStringExtra("access_token");
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        tv_code = findViewById(R.id.tv_code);
        tv_count = findViewById(R.id.tv_count);
        tv_money = findViewById(R.id.tv_money);
        btn_change = findViewById(R.id.btn_change);
        btn_back = findViewById(R.id.btn_back);

        rl_result = findViewById(R.id.rl_result);
        ll_waiting = findViewById(R.id.ll_waiting);
        ll_network = findViewById(R.id.ll_network);
        ll_empty = findViewById(R.id.ll_empty);
        tv_network = findViewById(R.id.tv_network);
        tv_empty = findViewById(R.id.tv_empty);
        ll_nouse = findViewById(R.id.ll_nouse);
        tv_nouse_reson = findViewById(R.id.tv_nouse_reson);
        btn_nouse_back = findViewById(R.id.btn_nouse_back);
        ll_exchange_succeed = findViewById(R.id.ll_exchange_succeed);
        btn_succeed_back = findViewById(R.id.btn_succeed_back);

        tv_title.setText("兑换中心");
        img_back.setOnClickListener(this);
        btn_change.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_nouse_back.setOnClickListener(this);
        btn_succeed_back.setOnClickListener(this);
        tv_empty.setOnClickListener(this);
        tv_network.setOnClickListener(this);

        // The waiting panel stays until the handler picks another one. Only the token is checked
        // before loading; the code is sent as it is.
        waitinState();
        if(token != null){
            getPageData(token,exChangeCode);
        }else{
            emptyState();
        }
    }

    /**
     * Repeats initView's load step without first showing the waiting panel, so the tapped panel
     * stays visible until the reply arrives.
     */
    private void doRefresh(){
        if(token != null){
            getPageData(token,exChangeCode);
        }else{
            emptyState();
        }
    }

    /**
     * All four back controls just finish. btn_change starts a redeem without changing panels, and
     * a tap on the empty or network text plays AniUtil's effect on it and reloads.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_nouse_back:
                finish();
                break;
            case R.id.btn_succeed_back:
                finish();
                break;
            case R.id.btn_change:
                doExChange(token,exChangeCode);
                break;
            case R.id.tv_empty:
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
     * Shown for request failures and for replies the parse methods cannot read; its tv_network
     * text reloads when tapped.
     */
    private void netDonotWork() {
        rl_result.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
        ll_nouse.setVisibility(View.GONE);
        ll_exchange_succeed.setVisibility(View.GONE);
    }

    //正在加载过程
    private void waitinState(){
        rl_result.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
        ll_nouse.setVisibility(View.GONE);
        ll_exchange_succeed.setVisibility(View.GONE);
    }

    //空状态
    private void emptyState(){
        rl_result.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
        ll_nouse.setVisibility(View.GONE);
        ll_exchange_succeed.setVisibility(View.GONE);
    }

    //正常状态
    private void normalState(){
        rl_result.setVisibility(View.VISIBLE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
        ll_nouse.setVisibility(View.GONE);
        ll_exchange_succeed.setVisibility(View.GONE);
    }

    //不可用状态
    private void noUseState(){
        rl_result.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
        ll_nouse.setVisibility(View.VISIBLE);
        ll_exchange_succeed.setVisibility(View.GONE);
    }

    //兑换成功状态
    private void exChangeSucceedState(){
        rl_result.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
        ll_nouse.setVisibility(View.GONE);
        ll_exchange_succeed.setVisibility(View.VISIBLE);
    }


    //执行兑换的网络请求
    private void doExChange(final String access_token,final String key){
        // Follows the same pattern as getPageData, but the reply goes out as message 2 and is
        // handled by parseExchangeResult.
        new Thread(){
            @Override
            public void run() {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("key",key)
                        .build();
                Request request = new Request.Builder()
                        .url(stringUtil.getDoExChange())
                        .post(body)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here, off the main thread, and only the finished string
                        // is handed to the handler for parsing.
                        String str = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 2;
                        message.obj = str;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }



    //进到此页面就执行的网络请求
    private void getPageData(final String access_token,final String key){
        // Sends the same token and key form as doExChange to a different URL; its reply goes out
        // as message 1 and is handled by parsePageData.
        new Thread(){
            @Override
            public void run() {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("key",key)
                        .build();
                Request request = new Request.Builder()
                        .url(stringUtil.getGetCodeMsg())
                        .post(body)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String str = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = str;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * On code 0 the success view replaces the result. Otherwise only the toast appears and the
     * result view stays, so the user can try again. A reply without "code" or "message" is logged
     * and handled as the request's onFailure: the network view, whose tap reloads.
     */
    private void parseExchangeResult(String jsonStr){
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            if(code == 0){
                ToastUtil.showToast_S(context,message);
                exChangeSucceedState();
            }else{
                ToastUtil.showToast_S(context,message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(0);
        }
    }

    //解析页面数据
    private void parsePageData(String jsonStr){
        // Code 0 leads to the normal panel filled from the first element of "data". Any other code
        // shows the unusable panel with the server message as the reason, e.g.
        // {"code":1,"message":"X"} shows ll_nouse with "X".
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            if(code == 0){
                // The normal view is shown before "data" is read. If the array is empty or a field
                // is missing, the JSON exception is logged and the catch shows the network view.
                normalState();
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                JSONObject obj = (JSONObject) jsonArray.get(0);
                int has = obj.getInt("has");
                String type = obj.getString("type");
                String val = obj.getString("val");
                String count = obj.getString("count");
                String key = obj.getString("key");
                setPageData(has,type,val,count,key);
            }else{
                noUseState();
                tv_nouse_reson.setText("" + message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The same message as the request's onFailure: the network view, whose tap reloads.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Fills the three result texts. The code shown is exChangeCode from the intent, not the
     * reply's "key"; with count "3" and val "10" the texts read "此兑换码已查询3次" and "面值10元".
     */
    private void setPageData(int has,String type,String val,String count,String key){
        tv_code.setText("兑换码：" + exChangeCode);
        tv_count.setText("此兑换码已查询" + count + "次");
        tv_money.setText("面值" + val + "元");
    }
}
