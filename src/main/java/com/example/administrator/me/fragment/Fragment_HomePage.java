/*
 * Shows the shop home page: it loads the page JSON in the background, builds a flat list of typed
 * rows from it, and shows them through HomePageAdapter in a two-column grid. Network callbacks
 * never touch views; they post numbered messages to the main-thread Handler, which parses the
 * reply or falls back to the copy cached under "homePageData". After the first successful load it
 * asks the server for the current version once and may offer an update dialog. EventBus events
 * from elsewhere trigger a reload, an APK download or an install. Four view states (waiting,
 * network error, empty, normal) are switched so that exactly one is visible.
 */
package com.example.administrator.me.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.me.R;
import com.example.administrator.me.activity.GoodsDetailActivity;
import com.example.administrator.me.activity.LoginActivity;
import com.example.administrator.me.activity.MyCollectActivity;
import com.example.administrator.me.activity.NewsListActivity;
import com.example.administrator.me.activity.OnlineEducationActivity;
import com.example.administrator.me.activity.StoreActivity;
import com.example.administrator.me.adapter.HomePageAdapter;
import com.example.administrator.me.app.App;
import com.example.administrator.me.event.DownLoadEvent;
import com.example.administrator.me.event.InstallEvent;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.homepage_entity.BannerEntity;
import com.example.administrator.me.homepage_entity.GoodsEntity;
import com.example.administrator.me.homepage_entity.HomePageEntity;
import com.example.administrator.me.homepage_entity.MenuEntity;
import com.example.administrator.me.homepage_entity.NoticeEntity;
import com.example.administrator.me.homepage_entity.PictureEntity;
import com.example.administrator.me.homepage_entity.TitleEntity;
import com.example.administrator.me.homepage_entity.VersionBean;
import com.example.administrator.me.utils.AniUtil;
import com.example.administrator.me.utils.AppUtils;
import com.example.administrator.me.utils.DownloadUtils;
import com.example.administrator.me.utils.MyGridLayoutManager;
import com.example.administrator.me.utils.SpUtils;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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

public class Fragment_HomePage extends Fragment implements View.OnClickListener {

    public static final int REQUEST_CODE = 111;
    public static final int REQUEST_IMAGE = 112;
    /**
     * Host activity saved in onAttach. It is used as the Context for preferences, dialogs, toasts
     * and the adapter, so it must be set before initView runs.
     */
    protected Activity context;

    private ImageView img_back;
    private TextView tv_title;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyGridLayoutManager layoutManager;
    private LinearLayout ll_waiting;
    private LinearLayout ll_network;
    private LinearLayout  ll_empty;
    private TextView tv_network;
    private TextView tv_empty;
    private HomePageAdapter adapter;
    private TextView tv_changeMall;
    /**
     * One shared client serves both the home page and the version request.
     */
    private OkHttpClient client = new OkHttpClient();
    private Gson gson =new Gson();
    /**
     * Cached access token. It is re-read from preferences before most uses so that a login made
     * after the page loaded is picked up.
     */
    private String token = "";
    /**
     * Backing list that the adapter was built on. It is cleared and rebuilt on every load, and
     * each parser appends rows to it in document order.
     */
    private List<HomePageEntity> list_data =new ArrayList<>();
    private MaterialDialog dialog_change;
    private MaterialDialog dialog_updata;
    /**
     * Guard so that the version check runs only after the first successful page load of this
     * fragment instance; it is set to 1 and never reset.
     */
    private int count=0;
    /**
     * Snapshot of the cached page JSON, read once in initView. Later successful loads write new
     * data to preferences but do not update this field.
     */
    private String spHompageData="";
    private DownloadUtils downloadUtils;
    /**
     * Filled by setVersionMsg from the version reply and read by the download paths; it stays
     * empty until a version reply with code 0 arrives.
     */
    private String downloadUrl="";
    private String release="";
    private StringUtil stringUtil = new StringUtil();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This older onAttach(Activity) overload is where the context field gets its value.
        context = activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the fragment manager adds the returned view
        // itself.
        View view =inflater.inflate(R.layout.fg_homepage,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // SpUtils.get returns an Object, so the value is cast. The default "" is used when no
        // token has been stored.
        token = (String) SpUtils.get(context, "access_token", "");
        // Registration here is matched by the unregister call in onDestroy. It lets this fragment
        // receive RefreshEvent, DownLoadEvent and InstallEvent.
        EventBus.getDefault().register(this);
        img_back = view.findViewById(R.id.img_back);
        tv_changeMall = view.findViewById(R.id.tv_changeMall);
        tv_changeMall.setVisibility(View.GONE);
        tv_title = view.findViewById(R.id.tv_head);
        refreshLayout= view.findViewById(R.id.refresh_homepage);
        recyclerView = view.findViewById(R.id.rv_homepage);
        ll_waiting = view.findViewById(R.id.ll_waiting);
        ll_network = view.findViewById(R.id.ll_network);
        ll_empty = view.findViewById(R.id.ll_empty);
        tv_network = view.findViewById(R.id.tv_network);
        tv_empty = view.findViewById(R.id.tv_empty);
        img_back.setVisibility(View.GONE);
        layoutManager= new MyGridLayoutManager(context,2);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares list_data and also receives the handler, so it can post message 2 (a
        // menu tap) back to this fragment.
        adapter =new HomePageAdapter(R.layout.homepage_group_item,R.layout.homgpage_head_item,list_data,context,handler);
        recyclerView.setAdapter(adapter);
        // The stored "currentMall" flag picks the title. A missing value defaults to "A".
        if (((String)SpUtils.get(context,"currentMall","A")).equals("A")){
            tv_title.setText("ME微光电");
        }else {
            tv_title.setText("5G变现大系统");
        }
        spHompageData = (String) SpUtils.get(context,"homePageData","");
        // Shows the waiting panel until the first reply (or failure) reaches the handler.
        waitinState();
        adapter.setOnItemChildClickListener(childClickListener);
        tv_empty.setOnClickListener(this);
        tv_network.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Keeps the spinner showing until the handler clears it in case 0 or case 1.
                refreshLayout.setRefreshing(true);
                doRefresh();
            }
        });
        getHomePageData(token);

    }

    /**
     * Reloads the page with whatever token is stored now, for example an empty one right after a
     * mall switch.
     */
    private void doRefresh() {
        token = (String) SpUtils.get(context, "access_token", "");
        // Guards against a null from storage so that the URL never contains the text "null" as the
        // token.
        if (token==null){
            token="";
        }
        getHomePageData(token);

    }

    /**
     * Runs on the posting thread (default EventBus mode), so it must be posted from the main
     * thread because it changes tv_title. doChangeMall posts it from a dialog click, which
     * satisfies this.
     */
    @Subscribe
    public void onEventMian(RefreshEvent refreshEvent){
        if (((String)SpUtils.get(context,"currentMall","A")).equals("A")){
            tv_title.setText("微光电系统");
        }else {
            tv_title.setText("5G变现大系统");
        }
        doRefresh();
    }

    /**
     * Builds a confirmation dialog for switching malls. currentMall is the value before the
     * switch, and it decides both the prompt text and the direction of doChangeMall.
     */
    private void showChangDialog(final String currentMall){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title("切换")
                .customView(R.layout.dialog_updata,true)
                .autoDismiss(false)
                .negativeText("取消")
                .negativeColor(Color.parseColor("#000000"))
                .positiveText("确定")
                .positiveColor(Color.parseColor("#000000"));
        // Because autoDismiss is off, each branch dismisses the dialog itself. Only the positive
        // button performs the switch.
        builder.onAny(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (which== DialogAction.NEUTRAL){
                    dialog.dismiss();
                }else if (which ==DialogAction.POSITIVE){
                    dialog.dismiss();
                    doChangeMall(currentMall);
                }else if (which == DialogAction.NEGATIVE){
                    dialog.dismiss();
                }
            }
        });
        dialog_change = builder.build();
        TextView tv_updata_version = dialog_change.getView().findViewById(R.id.tv_updata_release);
        if (currentMall.equals("A")){
            tv_updata_version.setText("是否切换到5G变现大系统");
        }else {
            tv_updata_version.setText("是否切换到微光电系统");
        }
        dialog_change.show();
    }

    /**
     * Logs the user out (the token is cleared in the field and in storage) and flips between the
     * two server base URLs. Example: with "A" stored, the app moves to URL_Copy and stores "B".
     * The RefreshEvent posted at the end reaches this fragment's own subscriber, which reloads the
     * page without a token.
     */
    private void doChangeMall(String currentMall){
        token="";
        SpUtils.put(context,"access_token","");
        if (currentMall.equals("A")){
            ((App)context.getApplication()).setBaseUrl(StringUtil.URL_Copy);
            SpUtils.put(context,"baseUrl",StringUtil.URL_Copy);
            SpUtils.put(context,"currentMall","B");
            tv_title.setText("5G变现大系统");
        }else {
            ((App)context.getApplication()).setBaseUrl(StringUtil.URL);
            SpUtils.put(context,"baseUrl",StringUtil.URL);
            SpUtils.put(context,"currentMall","A");
            tv_title.setText("微光电系统");
        }
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * Offers the update described by the release text. On confirm it opens a fixed update page in
     * the browser and finishes the host activity, leaving the app.
     */
    private void showUpdataDialog(){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title("应用有更新 是否立即更新")
                .customView(R.layout.dialog_updata,true)
                .autoDismiss(false)
                .negativeText("取消")
                .negativeColor(Color.parseColor("#000000"))
                .positiveText("确定")
                .positiveColor(Color.parseColor("#000000"));
        builder.onAny(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (which== DialogAction.NEUTRAL){
                    dialog.dismiss();
                }else if (which ==DialogAction.POSITIVE){
                    dialog.dismiss();
                    Uri uri= Uri.parse("http://update.shop.example/");
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(intent);
                    // getActivity() is the same activity as context here. Finishing it after
                    // startActivity leaves the browser in front.
                    getActivity().finish();
                }else if (which == DialogAction.NEGATIVE){
                    dialog.dismiss();
                }
            }
        });
        dialog_updata = builder.build();
        TextView tv_updata_version = dialog_updata.getView().findViewById(R.id.tv_updata_release);
        tv_updata_version.setText(""+release);
        dialog_updata.show();
    }

    /**
     * A null or empty address does nothing. Otherwise a new DownloadUtils replaces the field, so a
     * later InstallEvent installs the most recently started download.
     */
    private void downloadApk(String apkUrl){
        if (apkUrl==null || apkUrl.equals("")){

        }else {
            downloadUtils = new DownloadUtils(context);
            downloadUtils.setSetting(false);
            downloadUtils.downloadAPK(apkUrl,"ME微光电.apk");
        }
    }

    @Subscribe
    public void downloadApk(DownLoadEvent downLoadEvent){
        downloadApk(downloadUrl);
    }

    @Subscribe
    public void intallApk(InstallEvent installEvent){
        long id = downloadUtils.getDownloadId();
        downloadUtils.installAPK(id);
    }



    /**
     * 申请相机权限的requestCode
     */
    public static final int REQUEST_CAMERA_PERM = 101;


    /**
     * Starts the APK download only when write access to storage is already granted. Otherwise it
     * either asks the user to enable the permission in settings (when a rationale should be shown)
     * or requests read and write access with request code 1. This method does not itself start the
     * download after a grant.
     */
    public void requestAllPower() {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ToastUtil.showToast_S(context,"请去设置里面允许读写权限");
            } else {
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                ToastUtil.showToast_S(context,"请允许权限申请");
            }
        } else {
            downloadApk(downloadUrl);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_changeMall:
                // Passes the mall stored before the switch; "A" is the default when none is
                // stored.
                showChangDialog((String) SpUtils.get(context, "currentMall","A"));
                break;
            case R.id.tv_empty:
                // Both retry panels animate the tapped text and then reload. The token is read
                // again, so the retry uses any new login.
                AniUtil.forView(tv_empty,100,2);
                doRefresh();
                break;
            case R.id.tv_network:
                AniUtil.forView(tv_network,100,2);
                doRefresh();
                break;
        }
    }

    private void restartApplication(){
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Each of these four state methods sets all four containers, so exactly one of list, empty,
     * network error or waiting is visible at a time.
     */
    private void netDonotWork(){
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
    }

    private void waitinState(){
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
    }

    private void emptyState(){
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    private void normalState(){
        refreshLayout.setVisibility(View.VISIBLE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    /**
     * The URL uses the access_token argument, not the field refreshed just below; a caller passing
     * "" fetches the page as a guest. Results return only through the handler: what=0 on I/O
     * failure, what=1 with the body text otherwise.
     */
    private void getHomePageData(final String access_token){
        token = (String) SpUtils.get(context, "access_token", "");
        new Thread(){
            @Override
            public void run() {
                super.run();
                Request request = new Request.Builder()
                        .url(
                                stringUtil.getHomePageMsg()+"&access_token="+access_token
                        )
                        .build();
                // enqueue runs the call on OkHttp's own threads. The callbacks run off the main
                // thread, which is why they only post messages.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any reply that has a body, including error statuses, is passed on as
                        // what=1. parseHomePageData then decides from the JSON "code" field.
                        String data = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what=1;
                        message.obj=data;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Posts mobiletype=android to the version endpoint. A reply that parses into VersionBean is
     * sent as what=3. A network failure, or any exception while reading or parsing, is sent as
     * what=4.
     */
    private void getVersionData(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                FormBody build = new FormBody.Builder()
                        .add("mobiletype", "android")
                        .build();
                Request request = new Request.Builder()
                        .post(build)
                        .url(
                                stringUtil.getGetVersion()
                        )
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try{
                            String data = response.body().string();
                            VersionBean versionBean = gson.fromJson(data, VersionBean.class);
                            Message message = handler.obtainMessage();
                            message.what=3;
                            message.obj=versionBean;
                            handler.sendMessage(message);
                        }catch (Exception e){
                            handler.sendEmptyMessage(4);
                        }

                    }
                });

            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    refreshLayout.setRefreshing(false);
                    // Without a cached page there is nothing to show, so the network error panel
                    // appears. With a cache, the last good page is rebuilt and a toast asks the
                    // user to check the connection.
                    if (spHompageData==null || spHompageData.equals("")){
                        netDonotWork();
                    }else {
                        ToastUtil.showToast_S(context,"检查网络连接");
                        normalState();
                        list_data.clear();
                        parseHomePageData(spHompageData);
                    }
                    break;
                case 1:
                    // The old rows are dropped before parsing so that a refresh does not append
                    // duplicates. normalState may still be replaced by emptyState if the body is
                    // empty.
                    list_data.clear();
                    refreshLayout.setRefreshing(false);
                    normalState();
                    String data = (String)msg.obj;
                    parseHomePageData(data);
                    // The version check is chained to the first successful page load. Later
                    // refreshes skip it because count is already 1.
                    if (count==0){
                        count=1;
                        getVersionData();
                    }
                    break;
                case 2:
                    // Message 2 is not sent anywhere in this class; its obj must be a MenuEntity,
                    // or the cast fails.
                    MenuEntity menuEntity = (MenuEntity) msg.obj;
                    String linkurl = menuEntity.getLinkurl();
                    String text = menuEntity.getText();
                    clickResult(linkurl,text);
                    break;
                case 3:
                    VersionBean mVersionBean = (VersionBean)msg.obj;
                    if (mVersionBean==null){

                    }else {
                        // Only a reply with code 0 is compared. Any other code, or a null bean, is
                        // ignored silently.
                        if (mVersionBean.getCode()==0){
                            setVersionMsg(mVersionBean);
                        }
                    }
                    break;
                case 4:
                    ToastUtil.showToast_S(context,"获取版本信息失败");
                    break;
            }
        }

    };

    /**
     * The adapter position is used directly as an index into list_data, the list the adapter was
     * built on. Header-style goods rows (type 3) carry their GoodsEntity in headData, while grid
     * rows carry it in t.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()){
                case R.id.rl_type3:
                    GoodsEntity headData = (GoodsEntity) list_data.get(position).getHeadData();
                    showGoodsDetail(headData.getGid());
                    break;
                case R.id.item_group:
                    GoodsEntity model = (GoodsEntity) list_data.get(position).t;
                    showGoodsDetail(model.getGid());
                    break;
            }
        }
    };

    /**
     * Opens the goods detail screen for gid and passes the current stored token along with it.
     */
    private void showGoodsDetail(String gid){
        token = (String) SpUtils.get(context, "access_token", "");
        Intent intent = new Intent(getActivity(),GoodsDetailActivity.class);
        intent.putExtra("id",gid);
        intent.putExtra("access_token",token);
        startActivity(intent);

    }

    /**
     * Stores the download address and release text for later, then compares the server version
     * with the installed one. The update dialog appears only when the server version is strictly
     * higher.
     */
    private void setVersionMsg(VersionBean versionBean){
        String version = versionBean.getData().getVersion();
        String version2 = AppUtils.getVersionName(context);
        Log.i("version1",version);
        Log.i("version2",version2);
        downloadUrl = versionBean.getData().getUrl();
        release = versionBean.getData().getRelease();
        //逐段比较数字，每段只取开头的数字（1.10 新于 1.9，2 新于 1.0，1.1b 按 1.1）
        String[] parts = version.split("\\."), parts2 = version2.split("\\.");
        Log.i("version1",version);
        Log.i("version2",version2);
        boolean b = true;
        for (int i = 0; i < Math.max(parts.length, parts2.length); i++) {
            // Each segment keeps only the first run of digits after any leading non-digits. The
            // "0" prefix lets a missing or digit-free segment count as zero instead of making
            // BigInteger fail on "". Example: "1b" becomes "01", which is 1, and the absent third
            // segment of "1.2" becomes 0.
            BigInteger n = new BigInteger("0" + (i < parts.length ? parts[i] : "").replaceAll("^\\D*(\\d*).*$", "$1"));
            BigInteger n2 = new BigInteger("0" + (i < parts2.length ? parts2[i] : "").replaceAll("^\\D*(\\d*).*$", "$1"));
            // The first segment that differs decides the result. Example: server "1.10" against
            // installed "1.9" is equal at index 0, then 10 against 9 gives b=false, so the dialog
            // is shown. Equal versions never leave the loop early, so b stays true and no dialog
            // appears.
            if (n.compareTo(n2) != 0) {
                b = n2.compareTo(n) > 0;
                break;
            }
        }
        if (!b){
            showUpdataDialog();
        }
    }

    /**
     * Routes a menu tap by substring tests on its link. The first match wins and a link that
     * matches none does nothing. Every branch except the goods branch sends a user without a token
     * to LoginActivity instead.
     */
    private void clickResult(String linkurl,String text){
        token = (String) SpUtils.get(context, "access_token", "");
       // Each of the two fixed article-list addresses opens the same web screen, with a different
       // screen title.
       if (linkurl.contains("http://eweicopy.shop.example/app/index.php?i=3&c=entry&m=ewei_shopv2&do=mobile&r=article.list")){
           if (token==null || token.equals("")){
               startActivity(new Intent(getActivity(),LoginActivity.class));
           }else {
               Intent intent = new Intent(getActivity(),OnlineEducationActivity.class);
               intent.putExtra("title","在线教育");
               intent.putExtra("url",linkurl);
               startActivity(intent);
           }
        }
        else if (linkurl.contains("http://ewei.shop.example/app/index.php?i=1&c=entry&m=ewei_shopv2&do=mobile&r=article.list")){
           if (token==null || token.equals("")){
               startActivity(new Intent(getActivity(),LoginActivity.class));
           }else {
               Intent intent = new Intent(getActivity(),OnlineEducationActivity.class);
               intent.putExtra("title","每新新闻");
               intent.putExtra("url",linkurl);
               startActivity(intent);
           }
        }else if (linkurl.contains("&r=order")){
            if (token==null || token.equals("")){
                startActivity(new Intent(getActivity(),LoginActivity.class));
            }else {
                Intent intent = new Intent(getActivity(),NewsListActivity.class);
                intent.putExtra("access_token",token);
                // Status 11 is passed unchanged to NewsListActivity together with the menu text.
                intent.putExtra("status",11);
                intent.putExtra("text",text);
                startActivity(intent);
            }
        }else if (linkurl.contains("&r=member.favorite")){
            if (token==null || token.equals("")){
                startActivity(new Intent(getActivity(),LoginActivity.class));
            }else {
                Intent intent = new Intent(getActivity(),MyCollectActivity.class);
                intent.putExtra("access_token",token);
                startActivity(intent);
            }
        }
        else if (linkurl.contains("&r=goods")){
            Intent intent = new Intent(getActivity(),StoreActivity.class);
            intent.putExtra("access_token","");
            startActivity(intent);
        }

    }

    /**
     * Turns one page reply into rows. Code 0 caches the raw text and walks the "items" blocks in
     * order; Android's JSONObject keeps keys in document order, so rows follow the server's
     * layout. Code 130 shows the message, clears stored preferences and reloads as a guest. Any
     * other code only shows the message. A JSONException stops the walk, and rows already added
     * stay visible.
     */
    private void parseHomePageData(String data){
        if (data==null || data.equals("")){
            emptyState();
        }else {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.getInt("code");
                String message = jsonObject.getString("message");
                if (code==0){
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    // The cache is written only for code 0, before the blocks are parsed, so
                    // handler case 0 can replay this exact reply later.
                    SpUtils.put(context, "homePageData",data);
                    JSONObject items = dataObj.getJSONObject("items");
                    Iterator<String> iterator = items.keys();
                    // Only the first "banner" block becomes a row; any later banner blocks are
                    // skipped.
                    boolean first=false;
                    while (iterator.hasNext()){
                        String next = iterator.next();
                        JSONObject jsonObject1 = items.getJSONObject(next);
                        String id = jsonObject1.getString("id");
                        switch (id){
                            case "picture":
                                // An empty block arrives as the text "[]" rather than an object.
                                // Testing it first avoids the JSONException that getJSONObject
                                // would throw on an array.
                                if (!jsonObject1.getString("data").equals("[]")){
                                    JSONObject dataObj1 = jsonObject1.getJSONObject("data");
                                    parsePicture(dataObj1);
                                }
                                break;
                            case "banner":
                                if (first==false){
                                    first=true;
                                    if (!jsonObject1.getString("data").equals("[]")){
                                        JSONObject dataObj1 = jsonObject1.getJSONObject("data");
                                        parseBanner(dataObj1);
                                    }
                                }
                                break;
                            case "blank":
                                parseBlank(jsonObject1);
                                break;
                            case "goods":
                                if (jsonObject1.getString("data").equals("[]")){
                                    // an empty goods block drops its title and the blank before it
                                    if (list_data.size()>0){
                                        // Type 2 is a title row and type 6 a blank row. Example:
                                        // rows ending in [blank, title] followed by an empty goods
                                        // block lose both, so no heading remains with nothing
                                        // under it. If the last row is not a title, nothing is
                                        // removed.
                                        if (list_data.get(list_data.size()-1).getType()==2){
                                            list_data.remove(list_data.size()-1);
                                            if (list_data.size()>0 && list_data.get(list_data.size()-1).getType()==6){
                                                list_data.remove(list_data.size()-1);
                                            }
                                        }
                                    }
                                }else {
                                    parseGoods(jsonObject1);
                                }

                                break;
                            case "title":
                                parseTitle(jsonObject1);
                                break;
                            case "search":
                                parseSearch(jsonObject1);
                                break;
                            case "menu":
                                if (!jsonObject1.getString("data").equals("[]")){
                                    JSONObject dataObj1 = jsonObject1.getJSONObject("data");
                                    parseMenu(dataObj1);
                                }
                                break;
                            case "audio":
                                parseAudio(jsonObject1);
                                break;
                            case "notice":
                                parseNotice(jsonObject1);
                                break;
                        }
                    }
                }else if (code==130){
                    // The reload passes an empty token. Its reply passes through this method
                    // again, so a second 130 would repeat the clear and reload.
                    ToastUtil.showToast_S(context,""+message);
                    SpUtils.clear(context);
                    getHomePageData("");
                }else {
                    ToastUtil.showToast_S(context,""+message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseAudio(JSONObject jsonObject){

    }

    /**
     * Collects every notice in the block into a single type-8 row. If the block has no entries, no
     * row is added. A missing "data", "title" or "linkurl" stops the block through the exception.
     */
    private void parseNotice(JSONObject jsonObject){
        try {
            JSONObject dataObj = jsonObject.getJSONObject("data");
            Iterator<String> iterator = dataObj.keys();
            List<NoticeEntity> noticeEntityList = new ArrayList<>();
            while (iterator.hasNext()){
                String next = iterator.next();
                JSONObject jsonObject1 = dataObj.getJSONObject(next);
                String  title = jsonObject1.getString("title");
                String linkurl = jsonObject1.getString("linkurl");
                NoticeEntity noticeEntity = new NoticeEntity();
                noticeEntity.setTitle(title);
                noticeEntity.setLinkurl(linkurl);
                noticeEntityList.add(noticeEntity);
            }
            if (noticeEntityList.size()>0){
                HomePageEntity homePageEntity = new HomePageEntity(true,null,8,noticeEntityList);
                list_data.add(homePageEntity);
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All menu entries of the block share one type-1 row. An object with no keys still adds an
     * empty row, because only "[]" is filtered out by the caller.
     */
    private void parseMenu(JSONObject jsonObject){
        try {
            List<MenuEntity> menuEntityList = new ArrayList<>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()){
                JSONObject jsonObject1 = jsonObject.getJSONObject(iterator.next());
                String imgurl = jsonObject1.getString("imgurl");
                String linkurl = jsonObject1.getString("linkurl");
                String text = jsonObject1.getString("text");
                MenuEntity menuEntity = new MenuEntity(imgurl,linkurl,text);
                menuEntityList.add(menuEntity);
            }
            HomePageEntity homePageEntity = new HomePageEntity(true,null,1,menuEntityList);
            list_data.add(homePageEntity);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the placeholder but adds no row, so search blocks never appear in the list.
     */
    private void parseSearch(JSONObject object){
        try{
            JSONObject params = object.getJSONObject("params");
            String placeholder = params.getString("placeholder");

        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * The link is optional and defaults to "". Titles that contain either the "more" marker text
     * or the HTML-escaped ">>" are not added, so such blocks produce no heading row.
     */
    private void parseTitle(JSONObject object) {
        try {
            JSONObject params = object.getJSONObject("params");
            String title = params.getString("title");
            String icon = params.getString("icon");
            String link = "";
            if (params.has("link")) {
                link = params.getString("link");
            }
            TitleEntity titleEntity =new TitleEntity(title,icon,link);
            if (!title.contains("更多") && !title.contains("&gt;&gt;")){
                HomePageEntity homePageEntity = new HomePageEntity(true,null,2,titleEntity);
                list_data.add(homePageEntity);
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every missing or null field defaults to "", so partial goods still produce a row. The
     * block's "style.liststyle" is read before the loop; if it is absent, the whole block is
     * dropped. An empty liststyle makes each item a type-3 header row, and any other value makes a
     * plain grid item.
     */
    private void parseGoods(JSONObject object){
        try {
            JSONObject style = object.getJSONObject("style");
            String listStyle = style.getString("liststyle");
            JSONObject dataObj = object.getJSONObject("data");
            Iterator<String> iterator = dataObj.keys();
            while (iterator.hasNext()){
                String next = iterator.next();
                JSONObject jsonObject = dataObj.getJSONObject(next);
                String thumb="";
                if (!jsonObject.isNull("thumb")){
                    thumb =jsonObject.getString("thumb");
                }
                String title ="";
                if (!jsonObject.isNull("title")){
                    title = jsonObject.getString("title");
                }
                String subtitle="";
                if (!jsonObject.isNull("subtitle")){
                    subtitle = jsonObject.getString("subtitle");
                }
                String price="";
                if (!jsonObject.isNull("price")){
                    price = jsonObject.getString("price");
                }
                String gid="";
                if (!jsonObject.isNull("gid")){
                    gid = jsonObject.getString("gid");
                }
                String total="";
                if (!jsonObject.isNull("total")){
                    total = jsonObject.getString("total");
                }
                String bargain="";
                if (!jsonObject.isNull("bargain")){
                    bargain = jsonObject.getString("bargain");
                }
                String productprice="";
                if (!jsonObject.isNull("productprice")){
                    productprice = jsonObject.getString("productprice");
                }
                String credit="";
                if (!jsonObject.isNull("credit")){
                    credit = jsonObject.getString("credit");
                }
                String ctype="";
                if (!jsonObject.isNull("ctype")){
                    ctype = jsonObject.getString("ctype");
                }
                String gtype="";
                if (!jsonObject.isNull("gtype")){
                    gtype = jsonObject.getString("gtype");
                }
                String sales="";
                if (!jsonObject.isNull("sales")){
                    sales = jsonObject.getString("sales");
                }
                GoodsEntity goodsEntity = new GoodsEntity(thumb,title,subtitle,price,gid,total,bargain,
                        productprice,credit,ctype,gtype,sales);
                if (listStyle.equals("")){
                    HomePageEntity homePageEntity = new HomePageEntity(true,null,3,goodsEntity);
                    list_data.add(homePageEntity);
                    adapter.notifyDataSetChanged();
                }else {
                    HomePageEntity homePageEntity = new HomePageEntity(goodsEntity);
                    list_data.add(homePageEntity);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a type-6 spacer row. The height is read only to require it: if style.height is absent,
     * the exception skips the row.
     */
    private void parseBlank(JSONObject object){
        try {
            JSONObject style = object.getJSONObject("style");
            String height = style.getString("height");
            HomePageEntity homePageEntity =new HomePageEntity(true,null,6,null);
            list_data.add(homePageEntity);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike banners and menus, each picture entry becomes its own type-7 row.
     */
    private void parsePicture(JSONObject object){
        try {
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()){
                String next = iterator.next();
                JSONObject jsonObject = object.getJSONObject(next);
                String imgurl = jsonObject.getString("imgurl");
                String linkurl = jsonObject.getString("linkurl");
                PictureEntity pictureEntity = new PictureEntity(imgurl,linkurl);
                HomePageEntity homePageEntity = new HomePageEntity(true,null,7,pictureEntity);
                list_data.add(homePageEntity);
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * All banner entries are gathered into one type-0 row. An exception on any entry drops the
     * whole banner row.
     */
    private void parseBanner(JSONObject object) {
        try {
            List<BannerEntity> list = new ArrayList<>();
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()){
                String next = iterator.next();
                JSONObject jsonObject = object.getJSONObject(next);
                String imgurl = jsonObject.getString("imgurl");
                String linkurl = jsonObject.getString("linkurl");
                BannerEntity bannerEntity =new BannerEntity(imgurl,linkurl);
                list.add(bannerEntity);
            }
            HomePageEntity homePageEntity = new HomePageEntity(true,null,0,list);
            list_data.add(homePageEntity);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

   @Override
    public void onDestroy() {
        // Matches the registration in initView, so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


}
