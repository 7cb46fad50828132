/*
 * Runs the app's main screen: four bottom tabs that swap fragments in one container, a badge with
 * the shopping-cart count, and a button that switches the app between the "A" and "B" malls.
 * Network reads go through get(), which hands each response body to handler; handler sends message
 * 1 to parseData to update the badge and message 2 to parseStartPic to open the start picture.
 * Other components drive the screen over EventBus, which can switch tabs, refresh the badge or
 * open the install-permission settings, and permission and settings results are sent back out as
 * events. The token and the current mall are kept in SpUtils preferences and reread whenever the
 * badge is refreshed. Registration with EventBus in initView is balanced by unregistering in
 * onDestroy.
 */
package com.example.administrator.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.administrator.me.activity.InformationActivity;
import com.example.administrator.me.app.App;
import com.example.administrator.me.event.ChangePageEvent;
import com.example.administrator.me.event.DotnumEvent;
import com.example.administrator.me.event.DownLoadEvent;
import com.example.administrator.me.event.InstallEvent;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.event.PermissionEvent;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.event.ToShopCarEvent;
import com.example.administrator.me.fragment.Fragment_AllSort;
import com.example.administrator.me.fragment.Fragment_HomePage;
import com.example.administrator.me.fragment.Fragment_ShopingCar;
import com.example.administrator.me.fragment.Fragment_UserCenter;
import com.example.administrator.me.utils.SpUtils;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {


    /**
     * ll_bottom_change and its img_change/tv_change show the mall that a tap would switch to, not
     * the current one.
     */
    private LinearLayout ll_HomePage, ll_SecondPage, ll_ThreedPage, ll_FourPage, ll_bottom_change;
    private FragmentManager fragmentManager;
    private ImageView img_first, img_second, img_three, img_four, img_change;
    private TextView tv_first, tv_second, tv_three, tv_four, tv_dotnum, tv_change;
    /**
     * Each fragment is created lazily on its tab's first selection and afterwards only hidden or
     * shown, so it keeps its state across tab switches.
     */
    private Fragment_HomePage fg_HomePage;
    private Fragment_AllSort fg_AllSort;
    private Fragment_ShopingCar fg_ShopingCar;
    private Fragment_UserCenter fg_UserCenter;
    /**
     * True only within 2000 ms of a first back press; a second press in that window finishes the
     * activity.
     */
    private boolean mIsExit;
    private Context context = this;
    /**
     * One client is shared by every get() call.
     */
    private OkHttpClient client = new OkHttpClient();
    private MaterialDialog dialog_change;
    //选中、未选中颜色
    private String checkedColor = "#fd5454";
    private String uncheckedColor = "#000000";

    /**
     * An empty string means not logged in. It is read from preferences in initView and on each
     * badge refresh, and cleared when the mall changes.
     */
    private String token = "";

    /**
     * Supplies the request URLs for the cart count and the start picture.
     */
    private StringUtil stringUtil = new StringUtil();


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Carries the cart-count response body sent by getDotnum.
                case 1:

                    String dotnum = (String) msg.obj;
                    parseData(dotnum);

                    break;
                // Carries the start-picture response body requested in onCreate.
                case 2:
                    parseStartPic((String) msg.obj);
                    break;
            }
        }
    };


    /**
     * The network result arrives on an OkHttp worker thread, so it is passed here to reach the
     * views on the main thread. Only what 1 (a response body) and what 2 (the start picture's)
     * are handled; the what 0 sent on failure is ignored, leaving the badge as it was.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);

        initView();


        // Must be assigned before setTabSelection, which opens its transaction on this manager.
        fragmentManager = getFragmentManager();

        //默认显示首页
        setTabSelection(0);
        //获取头图
        get(stringUtil.getStart_pic(), 2);

    }

    //根据传入的index切换页面
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // -1 means the new intent carried no "index" extra, so the current tab stays selected.
        int index = getIntent().getIntExtra("index", -1);
        if (index != -1) {
            setTabSelection(index);
        }
    }


    private void initView() {
        // Reading the token first lets the badge be requested or hidden at the end of initView.
        token = (String) SpUtils.get(context, "access_token", "");
        // Registered here and unregistered in onDestroy; until then all @Subscribe methods below
        // receive events.
        EventBus.getDefault().register(this);
        ll_HomePage = findViewById(R.id.ll_bottom_HomePage); //首页
        ll_SecondPage = findViewById(R.id.ll_bottom_SecondPage); //分类
        ll_ThreedPage = findViewById(R.id.ll_bottom_ThreedPage); //购物车
        ll_FourPage = findViewById(R.id.ll_bottom_FourPage); //个人中心

        img_first = findViewById(R.id.img_HomePage);
        img_second = findViewById(R.id.img_SecondPage);
        img_three = findViewById(R.id.img_ThreedPage);
        img_four = findViewById(R.id.img_FourPage);

        tv_first = findViewById(R.id.tv_HomePage);
        tv_second = findViewById(R.id.tv_SecondPage);
        tv_three = findViewById(R.id.tv_ThreedPage);
        tv_four = findViewById(R.id.tv_FourPage);

        tv_dotnum = findViewById(R.id.tv_dotnum_shapcar);
        ll_bottom_change = findViewById(R.id.ll_bottom_change);
        img_change = findViewById(R.id.img_change);
        tv_change = findViewById(R.id.tv_change);
        ll_HomePage.setOnClickListener(this);
        ll_SecondPage.setOnClickListener(this);
        ll_ThreedPage.setOnClickListener(this);
        ll_FourPage.setOnClickListener(this);
        ll_bottom_change.setOnClickListener(this);

        // With no stored value the default "A" applies, so the button offers the "B" side.
        if (((String) SpUtils.get(context, "currentMall", "A")).equals("A")) {
            img_change.setImageResource(R.drawable.bottom_5g);
            tv_change.setText("变现系统");
        } else {
            img_change.setImageResource(R.drawable.bottom_me);
            tv_change.setText("微光电系统");
        }

        // With no token the badge is hidden and no count request is made.
        if (token != null && !token.equals("")) {
            getDotnum(token);
        } else {
            tv_dotnum.setVisibility(View.GONE);
        }

    }

    /**
     * Appends the token as a query parameter to the cart-count URL; the reply arrives as handler
     * message 1.
     */
    private void getDotnum(final String access_token) {
        get(stringUtil.getGetShopCarCount() + "&access_token=" + access_token, 1);
    }

    /** GETs url on a worker thread; the body reaches the handler as message what, a failure as message 0. */
    private void get(final String url, final int what) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                Request request = new Request.Builder()
                        .url(url)
                        .build();
                // enqueue runs the call and its callbacks on OkHttp's own threads, which is why
                // results go through handler.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // The body is forwarded whatever the HTTP status; a body that is not the
                        // expected JSON fails later in the parser and is caught there.
                        String body = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = what;
                        message.obj = body;
                        handler.sendMessage(message);

                    }
                });


            }
        }.start();
    }


    //有头图时全屏显示
    private void parseStartPic(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing "code" throws JSONException and is caught below; a nonzero code or an
            // absent "thumb" yields "", and nothing is shown.
            String thumb = jsonObject.getInt("code") == 0 ? jsonObject.getJSONObject("data").optString("thumb") : "";
            if (!thumb.equals("")) {
                // Opens InformationActivity with the thumb as its "url" extra.
                Intent intent = new Intent(context, InformationActivity.class);
                intent.putExtra("url", thumb);
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //下方按钮点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_bottom_HomePage:
                //首页
                setTabSelection(0);
                break;
            case R.id.ll_bottom_SecondPage:
                //分类
                setTabSelection(1);
                break;
            case R.id.ll_bottom_ThreedPage:
                //购物车
                setTabSelection(2);
                break;
            case R.id.ll_bottom_FourPage:
                //个人中心
                setTabSelection(3);
                break;

            case R.id.ll_bottom_change:

                // The mall is reread from preferences at tap time, so the dialog reflects the
                // latest switch.
                showChangDialog((String) SpUtils.get(context, "currentMall", "A"));

                break;
            default:
                break;
        }
    }

    //设置全部显示为未选中状态
    private void clearSelection() {
        // Resets all four icons and labels, so setTabSelection can mark exactly one afterwards.
        img_first.setImageResource(R.drawable.homepage);
        tv_first.setTextColor(Color.parseColor(uncheckedColor));
        img_second.setImageResource(R.drawable.all_sort);
        tv_second.setTextColor(Color.parseColor(uncheckedColor));
        img_three.setImageResource(R.drawable.shop_car);
        tv_three.setTextColor(Color.parseColor(uncheckedColor));
        img_four.setImageResource(R.drawable.user_center);
        tv_four.setTextColor(Color.parseColor(uncheckedColor));
    }

    //隐藏所有Fragment
    private void hideFragments(FragmentTransaction fT) {
        // Fragments not yet created are skipped; only existing ones are hidden.
        if (fg_HomePage != null) {
            fT.hide(fg_HomePage);
        }
        if (fg_AllSort != null) {
            fT.hide(fg_AllSort);
        }
        if (fg_ShopingCar != null) {
            fT.hide(fg_ShopingCar);
        }
        if (fg_UserCenter != null) {
            fT.hide(fg_UserCenter);
        }
    }

    //根据点击的按钮切换显示
    private void setTabSelection(int index) {
        //切换按钮前首先将按钮全部设为未选中状态
        clearSelection();
        //开启FragmentTransaction事务
        FragmentTransaction fT = fragmentManager.beginTransaction();
        //由于所有的Fragment都有可能显示，所以全部隐藏
        hideFragments(fT);

        // An index outside 0 to 3 matches no case, so the committed transaction leaves every
        // fragment hidden and every tab unselected.
        switch (index) {
            case 0:

                img_first.setImageResource(R.drawable.homepage_c);
                tv_first.setTextColor(Color.parseColor(checkedColor));
                if (fg_HomePage == null) {
                    fg_HomePage = new Fragment_HomePage();
                    //向fT中添加一条Fragment
                    fT.add(R.id.Fragment, fg_HomePage, "tab_Homepage");
                } else {
                    //显示已有的Fragment
                    fT.show(fg_HomePage);
                }
                break;
            case 1:

                img_second.setImageResource(R.drawable.all_sort_c);
                tv_second.setTextColor(Color.parseColor(checkedColor));
                if (fg_AllSort == null) {
                    fg_AllSort = new Fragment_AllSort();
                    fT.add(R.id.Fragment, fg_AllSort, "fg_AllSort");
                } else {
                    fT.show(fg_AllSort);
                }
                break;
            case 2:

                img_three.setImageResource(R.drawable.shop_car_c);
                tv_three.setTextColor(Color.parseColor(checkedColor));
                if (fg_ShopingCar == null) {
                    fg_ShopingCar = new Fragment_ShopingCar();
                    fT.add(R.id.Fragment, fg_ShopingCar, "fg_ShopingCar");
                } else {
                    fT.show(fg_ShopingCar);
                }
                break;
            case 3:

                img_four.setImageResource(R.drawable.user_center_c);
                tv_four.setTextColor(Color.parseColor(checkedColor));
                if (fg_UserCenter == null) {
                    fg_UserCenter = new Fragment_UserCenter();
                    fT.add(R.id.Fragment, fg_UserCenter, "fg_UserCenter");
                } else {
                    fT.show(fg_UserCenter);
                }
                break;
        }

        // Hiding the old fragment and adding or showing the new one are committed together.
        fT.commit();

    }

    //切换页面
    @Subscribe
    public void changePage(ChangePageEvent event) {

        // Lets any component pick a tab by index, with the same 0 to 3 meaning as onClick.
        setTabSelection(event.getPage());
    }

    //跳转购物车
    @Subscribe
    public void goToShopCar(ToShopCarEvent event) {

        setTabSelection(event.getWhichPage());
    }


    //刷新购物车数量
    @Subscribe
    public void doRefreshDotnum(RefreshEvent event) {
        // The token is reread instead of reusing the field, because login, logout or a mall switch
        // may have changed the stored value.
        token = (String) SpUtils.get(context, "access_token", "");
        if (token != null && !token.equals("")) {
            getDotnum(token);
        } else {
            tv_dotnum.setVisibility(View.GONE);
        }
    }

    //刷新购物车数量
    @Subscribe
    public void doRefreshDotnum(DotnumEvent event) {
        token = (String) SpUtils.get(context, "access_token", "");
        if (token != null && !token.equals("")) {
            getDotnum(token);
        } else {
            tv_dotnum.setVisibility(View.GONE);
        }
    }

    //退出登录后刷新购物车数量
    @Subscribe
    public void doRefreshDotnum(LogoutEvent event) {
        // A logout shares the DotnumEvent path; with the token now empty the badge is hidden.
        doRefreshDotnum(new DotnumEvent());
    }

    //显示切换对话框
    private void showChangDialog(final String currentMall) {


        // With autoDismiss(false) the dialog stays open after a button press unless the callback
        // dismisses it, which each branch does.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title("切换")
                .customView(R.layout.dialog_updata, true)
                .autoDismiss(false)
                .negativeText("取消")
                .negativeColor(Color.parseColor("#000000"))
                .positiveText("确定")
                .positiveColor(Color.parseColor("#000000"));

        builder.onAny(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (which == DialogAction.NEUTRAL) {
                    dialog.dismiss();
                } else if (which == DialogAction.POSITIVE) {
                    dialog.dismiss();
                    //切换
                    changeMall(currentMall);

                } else if (which == DialogAction.NEGATIVE) {
                    dialog.dismiss();
                }

            }
        });
        dialog_change = builder.build();

        // dialog_updata must contain tv_updata_release, or tv is null and setText throws.
        TextView tv = dialog_change.getView().findViewById(R.id.tv_updata_release);
        if (currentMall.equals("A")) {
            tv.setText("是否切换到5G变现大系统");
        } else {
            tv.setText("是否切换到微光电系统");
        }


        dialog_change.show();
    }


    private void changeMall(String currentMall) {
        // Clearing the token both here and in preferences means the RefreshEvent posted below
        // reaches doRefreshDotnum(RefreshEvent) with an empty token, which hides the badge.
        token = "";
        SpUtils.put(context, "access_token", "");
        // "A" switches to "B" with URL_Copy as the base URL; any other value switches back to "A"
        // with URL, and the button then offers the opposite side.
        if (currentMall.equals("A")) {
            //切换到B
            ((App) getApplication()).setBaseUrl(StringUtil.URL_Copy);
            SpUtils.put(context, "baseUrl", StringUtil.URL_Copy);
            SpUtils.put(context, "currentMall", "B");
            img_change.setImageResource(R.drawable.bottom_me);
            tv_change.setText("微光电系统");
        } else {
            ((App) getApplication()).setBaseUrl(StringUtil.URL);
            SpUtils.put(context, "baseUrl", StringUtil.URL);
            SpUtils.put(context, "currentMall", "A");
            img_change.setImageResource(R.drawable.bottom_5g);
            tv_change.setText("变现系统");
        }
        //通知刷新
        EventBus.getDefault().post(new RefreshEvent());

    }


    //接收通知
    @Subscribe
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void setInstallPermission(PermissionEvent event) {
        // Only callable on API 26 and up, as marked by @RequiresApi.
        startInstallPermissionSettingActivity();
    }

    //打开允许安装未知来源应用的设置页面

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // The request code is checked again in onActivityResult to recognise this settings
        // screen's result.
        startActivityForResult(intent, 10086);


    }

    //安装权限设置返回值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10086) {
            //获取到了安装设置的权限
            if (resultCode == RESULT_OK) {

                // A RESULT_OK from the settings screen is rebroadcast as InstallEvent; any other
                // result only shows a toast.
                EventBus.getDefault().post(new InstallEvent());

            } else {
                ToastUtil.showToast_S(MainActivity.this, "安装失败，请先允许安装权限");
            }


        }
    }


    //权限申请成功后通知下载
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled, and only its first grant result is checked; a grant is
        // rebroadcast as DownLoadEvent.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //下载

                EventBus.getDefault().post(new DownLoadEvent());
            } else {
                ToastUtil.showToast_S(MainActivity.this, "下载失败，请先允许文件读取权限");
            }
        }
    }

    /**
     * 监听退出键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back press trace: first press shows the toast and sets mIsExit; a second press before
        // the 2000 ms reset finishes the activity, and a later one starts the cycle again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsExit) {
                finish();
            } else {
                ToastUtil.showToast_S(context, "再按一次退出");
                mIsExit = true;
                // 利用handler延迟发送更改状态信息
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mIsExit = false;
                    }

                }, 2000);
            }
            // Returning true consumes the back key, so the default back handling never runs.
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Without the super call outState stays empty, so no view or fragment state is saved and a
     * recreated activity starts again from onCreate with tab 0.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps EventBus from holding and calling into a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void parseData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A nonzero code leaves the badge as it was; only code 0 reads data.cartcount.
            if (jsonObject.getInt("code") == 0) {
                int dotnum = jsonObject.getJSONObject("data").getInt("cartcount");
                // Count mapping: 0 hides the badge, 5 shows "5", 150 shows "99".
                if (dotnum == 0) {
                    tv_dotnum.setVisibility(View.GONE);
                } else if (dotnum > 0 && dotnum <= 99) {
                    tv_dotnum.setVisibility(View.VISIBLE);
                    tv_dotnum.setText(dotnum + "");
                } else {
                    tv_dotnum.setVisibility(View.VISIBLE);
                    tv_dotnum.setText("99");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
