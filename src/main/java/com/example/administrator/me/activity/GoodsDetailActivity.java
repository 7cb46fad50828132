/*
 * Shows a product page in a WebView and turns some of the page's link clicks into native actions.
 * The page address is built from the id and access token in the launching intent. A buy link opens
 * ConfirmOrderActivity with fields parsed from the link's query. Cart links post EventBus events,
 * and a login link opens LoginActivity. A RefreshEvent rebuilds the address from the token saved
 * in SpUtils and reloads the page. File-upload requests from the page open the system image
 * picker, and the result goes back through one of two callback fields.
 */
package com.example.administrator.me.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.example.administrator.me.event.DotnumEvent;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.event.ToShopCarEvent;
import com.example.administrator.me.utils.AniUtil;
import com.example.administrator.me.utils.SpUtils;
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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//商品详情界面
public class GoodsDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Points at the activity itself so the anonymous WebViewClient, Handler and Callback classes
     * can build intents, toasts and the dialog without qualifying this.
     */
    protected Activity context=this;
    private WebView webView;
    //不同视图状态
    private LinearLayout ll_waiting,ll_network,ll_empty;
    //加载等待窗口
    private ZLoadingDialog waiting_dialog;
    //返回
    private ImageView img_back;
    private TextView tv_title,tv_empty,tv_network;

    private OkHttpClient client=new OkHttpClient();
    //接收到的数据
    private String ID="";
    /**
     * Starts as the intent extra and is replaced by the value stored in SpUtils on each
     * RefreshEvent. It is forwarded to ConfirmOrderActivity and to the retry request.
     */
    private String token="";
    private String url="";

    /**
     * These five hold the values parsed from the most recent buy link. doJump passes them on, and
     * any key missing from the link stays as an empty string.
     */
    private String id="";
    private String optionid="";
    private String total="";
    private String gdid="";
    private String liveid="";

    private Uri imageUri=null;

    private StringUtil stringUtil=new StringUtil();

    /**
     * Returning true from shouldOverrideUrlLoading keeps the WebView from loading the link itself,
     * so the app handles it. Returning false lets the page navigate normally.
     */
    private WebViewClient webViewClient=new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Buy and cart actions are recognised only on the two mall hosts, by substring. A link
            // containing "&r=order.create" is tested first and goes to buyNoCustom.
            if(url.contains("http://mall.example/")||url.contains("http://mallcopy.example/")){
                //立即购买
                if(url.contains("&r=order.create")){
                    buyNoCustom(url);
                    return true;
                }
                //加入购物车 r=member.cart
                if(url.contains("&r=member.cart")){
                    //购物车界面是第三个，直接跳转,跳转到首页，再由首页跳转购物车页
                    EventBus.getDefault().post(new ToShopCarEvent(2));
                    // Finishing leaves this screen after the cart event has been posted with index
                    // 2.
                    finish();

                    return true;
                }
            }
            // The custom-scheme markers are matched anywhere in the URL, including the literal
            // "##//", so these checks run for any host.
            if(url.contains("app9vcom:##//getOrder/?")){
                buyCustom(url);
                return true;
            }
            if(url.contains("app9vcom:##//cartAdd/?")){
                //添加购物车成功刷新
                //刷新首页
                EventBus.getDefault().post(new RefreshEvent());
                EventBus.getDefault().post(new DotnumEvent());
                //刷新界面
                webView.loadUrl(GoodsDetailActivity.this.url);
                return true;
            }
            if(url.contains("app9vcom:##//getLogin/?")){
                Intent intent=new Intent(context,LoginActivity.class);
                startActivity(intent);
                return true;
            }
            // Any other link is loaded in the WebView as usual.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            //证书有误时取消加载
            super.onReceivedSslError(view, handler, error);
        }
    };
    /**
     * Built with the default constructor on the main thread, so handleMessage runs on the UI
     * thread. what 0 means the request failed and 1 means a reply arrived. Case 1 ignores msg.obj
     * and only shows the WebView again.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0://网络连接失败
                    ToastUtil.showToast_S(context,"检查网络连接");
                    netDonotWork();
                    break;
                case 1:
                    normalState();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if(webView!=null){
            // pauseTimers is process-wide, so it pauses JavaScript timers for every WebView, not
            // just this one. onResume reverses it with resumeTimers.
            webView.pauseTimers();//暂停网页中所有正在播放的内容
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(webView!=null){
            webView.resumeTimers();
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        // getStringExtra returns null for a missing extra, and string concatenation then writes
        // "null" into the address.
        ID=getIntent().getStringExtra("id");
        token=getIntent().getStringExtra("access_token");
        //拼接地址
        url=stringUtil.getGoodsDetail()+"&id="+ID+"&access_token="+token;
        initView();
    }

    private void initView() {
        // Paired with unregister in onDestroy. It is needed for OnEventMain to receive
        // RefreshEvent.
        EventBus.getDefault().register(this);
        img_back=findViewById(R.id.img_back);
        tv_title=findViewById(R.id.tv_head);
        webView=findViewById(R.id.web_goodsDetail);
        ll_waiting=findViewById(R.id.ll_waiting);
        ll_network=findViewById(R.id.ll_network);
        tv_network=findViewById(R.id.tv_network);
        ll_empty=findViewById(R.id.ll_empty);
        tv_empty=findViewById(R.id.tv_empty);

        //设置标题
        tv_title.setText("商品详情");
        //等待窗口
        waiting_dialog=new ZLoadingDialog(context);
        waiting_dialog.setLoadingBuilder(Z_TYPE.LEAF_ROTATE)
                .setLoadingColor(Color.RED)
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                .setDurationTime(0.5) // 设置动画时间百分比 - 0.5倍
                .setDialogBackgroundColor(Color.parseColor("#CC111111")); // 设置背景色
        // The dialog stays up until chromeClient reports progress 100.
        waiting_dialog.show();
        //支持js
        WebSettings settings=webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        //缩放至屏幕大小
        settings.setLoadWithOverviewMode(true);
        //保存表单数据
        settings.setSaveFormData(true);
        //开启小视频插件
        settings.setPluginState(WebSettings.PluginState.ON);
        //“wap”网页的页面宽高大于手机屏幕宽高
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        // LOAD_NO_CACHE makes every load, including reloads after cart or login events, fetch
        // fresh content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        //开启定位
        settings.setGeolocationEnabled(true);
        //设置DOM存储功能
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_ALWAYS_ALLOW only exists from API 21. Older versions keep their
            // default handling.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.requestFocus();
        // Shows the WebView and hides the three status layouts before the first load.
        normalState();
        //设置监听事件
        webView.setWebViewClient(webViewClient);
        //WebChromeClient可以处理js对话框，网站图标，网页标题及网页进度等
        webView.setWebChromeClient(chromeClient);
        //加载网页
        webView.loadUrl(url);

        //设置点击事件
        img_back.setOnClickListener(this);
        tv_network.setOnClickListener(this);
        tv_empty.setOnClickListener(this);

    }

    /**
     * With no threadMode, EventBus runs this on the posting thread. The posts in this document
     * come from the UI thread (LoginActivity's Handler and this WebViewClient), so loadUrl runs
     * there.
     */
    @Subscribe
    public void OnEventMain(RefreshEvent refreshEvent){
        // Falls back to "" when no token has been stored, which gives "access_token=" with an
        // empty value.
        token= (String) SpUtils.get(context,"access_token","");
        //拼接地址
        url=stringUtil.getGoodsDetail()+"&id="+ID+"&access_token="+token;
        webView.loadUrl(url);
    }
    //立即购买字段截取
    private void buyNoCustom(String url1){
        id=optionid=total=gdid=liveid="";//不带上次下单的字段
        // The "?" is escaped because split takes a regex. If the URL has no "?", the last element
        // is the whole URL.
        String[]url2=url1.split("\\?");
        String[]url3=url2[url2.length-1].split("&");
        for (int i=0;i<url3.length;i++){
            if(url3[i].contains("optionid=")){
                optionid=url3[i].substring(url3[i].indexOf("optionid=")+"optionid=".length());
            }else if(url3[i].contains("total=")){
                total=url3[i].substring(url3[i].indexOf("total=")+"total=".length());
            }else if(url3[i].contains("liveid=")){
                liveid=url3[i].substring(url3[i].indexOf("liveid=")+"liveid=".length());
            }else if(url3[i].contains("id=")){
                id=url3[i].substring(url3[i].indexOf("id=")+"id=".length());
            }
        }
        doJump(token, id, optionid, total, gdid, liveid);
    }
    //托管商品字段截取
    private void buyCustom(String url1){
        id=optionid=total=gdid=liveid="";//不带上次下单的字段
        String[]url2=url1.split("\\?");
        String[]url3=url2[url2.length-1].split("&");
        for (int i=0;i<url3.length;i++){
            if(url3[i].contains("gdid=")){
                gdid=url3[i].substring(url3[i].indexOf("gdid=")+"gdid=".length());
            }else if(url3[i].contains("optionid=")){
                optionid=url3[i].substring(url3[i].indexOf("optionid=")+"optionid=".length());
            }else if(url3[i].contains("total=")){
                total=url3[i].substring(url3[i].indexOf("total=")+"total=".length());
            }else if(url3[i].contains("liveid=")){
                liveid=url3[i].substring(url3[i].indexOf("liveid=")+"liveid=".length());
            }else if(url3[i].contains("id=")){
                id=url3[i].substring(url3[i].indexOf("id=")+"id=".length());
            }
        }
        doJump(token, id, optionid, total, gdid, liveid);
    }
    /**
     * Every field is sent as an extra, and unset ones arrive as empty strings rather than missing.
     */
    private void doJump(String token, String id, String optionid, String total, String gdid, String liveid) {
        Intent intent=new Intent(context,ConfirmOrderActivity.class);
        intent.putExtra("access_token",token);
        intent.putExtra("id",id);
        intent.putExtra("optionid",optionid);
        intent.putExtra("total",total);
        intent.putExtra("gdid",gdid);
        intent.putExtra("liveid",liveid);

        startActivity(intent);
    }

    //获取商品详情
    private void getGoodsDetai(String access_token, String id) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                //把传递的参数封装进body
                RequestBody body=new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("id",id)
                        .build();
                //请求体
                Request request=new Request.Builder()
                        .post(body)
                        .url(stringUtil.getGetGoodsDetail())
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

    /**
     * Dismisses the loading dialog when a page load reaches 100, so each reload reaches that call
     * again.
     */
    private WebChromeClient chromeClient=new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if(newProgress==100){
                waiting_dialog.dismiss();
            }
        }

        //Android 5.0以下调用这个方法
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Kept so onActivityResult can hand back the chosen image. This method has no
            // @Override because it is not part of the public WebChromeClient API, and older
            // WebViews find it by name.
            mUploadCallbackBelow = uploadMsg;
            //打开相册
            takePhoto();
        }
        // For Android 5.0+
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true commits the app to calling filePathCallback. chooseAbove does this on
            // every outcome, with null when nothing was picked.
            mUploadCallbackAboveL = filePathCallback;
            //打开相册
            takePhoto();
            return true;
        }
    };
    /**
     * Each state method shows exactly one of the WebView, ll_empty, ll_network and ll_waiting, and
     * hides the other three.
     */
    private void netDonotWork() {
        webView.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
    }

    private void waitinState() {
        webView.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
    }
    private void emptyState() {
        webView.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }
    private void normalState() {
        webView.setVisibility(View.VISIBLE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The empty and network views retry the same request with the current token and ID. The
        // animation numbers are passed straight to AniUtil.
        int id=view.getId();
        switch (id){
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_empty://刷新页面
                AniUtil.forView(tv_empty,100,2);
                getGoodsDetai(token,ID);
                break;
            case R.id.tv_network://刷新页面
                AniUtil.forView(tv_network,100,2);
                getGoodsDetai(token,ID);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so that no RefreshEvent can reach a destroyed WebView.
        EventBus.getDefault().unregister(this);
        if(webView!=null){
            // The page is blanked and the history cleared before the view is detached from its
            // parent and destroyed. Setting it to null afterwards makes the null checks in onPause
            // and onResume skip it.
            webView.loadDataWithBaseURL(null,"","text/html","utf-8",null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView=null;
        }
        super.onDestroy();
    }


    //以下为上传图片----------
    // 为了兼容5.0，定义两个上传文件回调
    private ValueCallback<Uri> mUploadCallbackBelow;
    /**
     * Each field is set when the page asks for a file and cleared once its result is delivered.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    private void takePhoto(){
        //激活系统图库，选择一张图片
        Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Request code 100 is the value onActivityResult matches. The chooser lists apps that can
        // return any image type.
        startActivityForResult(Intent.createChooser(intent,"选择图片"),100);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored. A result with neither callback set shows an
        // error toast.
        if(requestCode==100){
            if(mUploadCallbackBelow!=null){
                chooseBelow(resultCode,data);
            }else if(mUploadCallbackAboveL!=null){
                chooseAbove(resultCode,data);
            }else {
                ToastUtil.showToast_S(context,"发生错误");
            }
        }
    }

    private void chooseAbove(int resultCode, Intent data) {
        // On OK with a URI, the callback gets a one-element array. On OK with data but no URI, or
        // on cancel, it gets null, meaning nothing was chosen. On OK with no data, it gets an
        // array holding imageUri.
        if(Activity.RESULT_OK ==resultCode){
            updatePhotos();
            if(data!=null){
                Uri result=data.getData();
                if(result!=null){
                    Uri[]uris=new Uri[]{result};
                    mUploadCallbackAboveL.onReceiveValue(uris);
                }else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            }else {
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
            }
        }else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        // Cleared so the next chooser request starts fresh.
        mUploadCallbackAboveL=null;
    }
    //通知系统图库有更新
    private void updatePhotos() {
        // Sends a media-scan broadcast for imageUri. Both choose methods call it before delivering
        // an OK result.
        Intent intent1=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent1.setData(imageUri);
        //发送广播通知更新
        sendBroadcast(intent1);
    }
    private void chooseBelow(int resultCode, Intent data) {
        // Mirrors chooseAbove for the single-URI callback: the chosen URI, null, or imageUri, and
        // then the field is cleared.
        if(RESULT_OK ==resultCode){
            updatePhotos();
            if(data!=null){
                Uri result=data.getData();
                if(result!=null){
                    mUploadCallbackBelow.onReceiveValue(result);
                }else {
                    mUploadCallbackBelow.onReceiveValue(null);
                }
            }else {
                mUploadCallbackBelow.onReceiveValue(imageUri);
            }
        }else {
            mUploadCallbackBelow.onReceiveValue(null);
        }
        mUploadCallbackBelow=null;
    }
}
