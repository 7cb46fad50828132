/*
 * Loads a profile form from the server, lets the user fill it in, and posts it back. On start it
 * reads the bundled address tree into parallel lists for a three-level picker, then requests the
 * form with the access token. OkHttp callbacks pass results to a main-thread Handler by message
 * code, which builds list_data rows: a profile header (type 14), text rows (type 0) and address
 * rows (type 9). The adapter shares list_data, so row beans hold what is typed or picked. Saving
 * checks the required rows, then sends every text and address row as memberdata form fields.
 */
package com.example.administrator.me.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.me.ComplateDataEntity.ComplateDataEntity;
import com.example.administrator.me.ComplateDataEntity.ComplateData_Bean0;
import com.example.administrator.me.ComplateDataEntity.ComplateData_Bean9;
import com.example.administrator.me.ComplateDataEntity.ComplateData_BeanUserIcon;
import com.example.administrator.me.R;
import com.example.administrator.me.adapter.ComplateDataAdapter;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.usercenter_entity.AreaBean;
import com.example.administrator.me.usercenter_entity.BackBean;
import com.example.administrator.me.usercenter_entity.CityBean;
import com.example.administrator.me.usercenter_entity.ProvinceBean;
import com.example.administrator.me.utils.AniUtil;
import com.example.administrator.me.utils.MyLinearLayoutManager;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplateDataActivity extends Activity implements View.OnClickListener {
    private Context context = ComplateDataActivity.this;
    private ImageView img_back;
    private TextView tv_title;
    private RecyclerView recyclerView;
    //网络请求
    private OkHttpClient client = new OkHttpClient();
    /**
     * Used only to turn the submit reply into a BackBean.
     */
    private Gson gson = new Gson();
    //布局管理器
    private MyLinearLayoutManager layoutManager;
    //适配器
    private ComplateDataAdapter adapter;
    //数据适配器
    private List<ComplateDataEntity> list_data = new ArrayList<>();
    //令牌
    private String token = "";
    private Button btn_save;
    private LinearLayout ll_waiting;
    private LinearLayout ll_network;
    private TextView tv_network;

    //选择所在地址
    private List<ProvinceBean> list_province = new ArrayList<>();
    /**
     * list_city.get(i) holds the cities of list_province.get(i), and list_area.get(i).get(k) holds
     * the areas of city k in that province. parseAddress grows all three together, so picker
     * indices map straight back to beans.
     */
    private List<List<CityBean>> list_city = new ArrayList<>();
    private List<List<List<AreaBean>>> list_area = new ArrayList<>();

    /**
     * These label lists mirror the bean lists entry for entry, so a position chosen among the
     * labels is also a valid index into the bean lists.
     */
    private List<String> list_provinceStr = new ArrayList<>();
    private List<List<String>> list_cityStr = new ArrayList<>();
    private List<List<List<String>>> list_areaStr = new ArrayList<>();
    /**
     * Supplies the form URL and the submit URL.
     */
    private StringUtil stringUtil = new StringUtil();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_complate_data);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        //获取令牌
        token = getIntent().getStringExtra("access_token");
        // The token read above is sent with every request from here on; a missing extra leaves it
        // null.
        initView();
    }

    /**
     * Registers for events, binds views, and shows the waiting state. It then ties the adapter to
     * list_data, fills the address lists, and starts the first form request, in that order.
     */
    private void initView() {
        EventBus.getDefault().register(this);
        //初始化控件
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        recyclerView = findViewById(R.id.rv_ComplateData);
        btn_save = findViewById(R.id.btn_submit_ComplateData);
        ll_waiting = findViewById(R.id.ll_waiting);
        ll_network = findViewById(R.id.ll_network);
        tv_network = findViewById(R.id.tv_network);
        // The waiting view stays up until the handler switches to the list (code 1) or to the
        // network-error view (code 0).
        waitinState();

        //绑定控件值
        tv_title.setText("合伙人资料完善");
        //布局局
        layoutManager = new MyLinearLayoutManager(context, OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        //适配器
        adapter = new ComplateDataAdapter(list_data, context);
        // The adapter is given list_data itself, so later adds and clears followed by
        // notifyDataSetChanged are what update the screen.
        recyclerView.setAdapter(adapter);
        //设置点击
        adapter.setOnItemChildClickListener(childClickListener);

        img_back.setOnClickListener(ComplateDataActivity.this);
        btn_save.setOnClickListener(this);
        tv_network.setOnClickListener(this);

        //初始化选择地址框
        initProvinceData();
        // The address lists are already filled here, because initProvinceData reads the resource
        // on this thread before the request is sent.
        getTableData(token);
    }

    //请求资料列表
    private void getTableData(final String access_token) {
        new Thread() {
            public void run() {
                super.run();
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .build();
                final Request request = new Request.Builder()
                        .post(formBody)
                        .url(stringUtil.getComplateDataTable())
                        .build();
                // enqueue returns at once and the callbacks run on OkHttp's threads, so results
                // reach the views only through handler messages.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //网络不通
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any reply that arrives, error pages included, comes here and is passed
                        // on as text. parseData then decides whether it yields rows; if it does
                        // not, normalState still shows the list unchanged.
                        String json = response.body().string();
                        //发送消息给主线程
                        Message message = handler.obtainMessage();
                        // Code 1 carries the raw form JSON.
                        message.what = 1;
                        message.obj = json;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    //解析数据
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler was built on the main thread, so these cases run there. Code 0 means the
            // form load failed, 1 means form JSON arrived, 2 means the submit failed or its reply
            // was unreadable, and 3 means a parsed submit reply arrived.
            switch (msg.what) {
                case 0:
                    //网络未连接
                    netDonotWork();
                    break;
                case 1:
                    //成功返回资料列表
                    String json = (String) msg.obj;
                    // Rows are added before the list is made visible, so the first frame shows the
                    // loaded form.
                    parseData(json);
                    normalState();
                    break;
                case 2:
                    //提交信息时服务器连接失败或返回的不是数据
                    ToastUtil.showToast_S(context, "检查网络连接");
                    break;
                case 3:
                    //提交资料日志
                    BackBean backBean = (BackBean) msg.obj;
                    // The server's message is shown whatever the code is.
                    if (backBean.getCode() == 0) {
                        ToastUtil.showToast_S(context, backBean.getMessage());

                    } else {
                        ToastUtil.showToast_S(context, backBean.getMessage());
                    }
                    break;
            }
        }
    };

    /**
     * Receives RefreshEvent while registered, that is between initView and onDestroy. It empties
     * list_data and loads the form again.
     */
    @Subscribe
    public void onEventMain(RefreshEvent refreshEvent) {
        // With no thread mode given, this runs on the thread that posts the event. The waiting
        // state is not shown again, so the empty list stays visible until the reply comes.
        list_data.clear();
        adapter.notifyDataSetChanged();
        getTableData(token);
    }

    /**
     * 判断所有必填项是否已经赋值,全部赋值返回true,没有全部赋值返回false
     *
     * @return
     */
    private boolean getAllData() {
        // Returns false at the first required field that is empty, and true for an empty list.
        // Rows are checked through their beans, which also hold the rows scrolled out of view: text
        // rows through the text the adapter keeps as it is typed, address rows through the province
        // that checkAddressPicker sets.
        for (int i = 0; i < list_data.size(); i++) {
            // Rows of other types, including the type 14 profile row, are never checked.
            if (list_data.get(i).getItemType() == 0) {
                //单行文本
                String text = ((ComplateData_Bean0) list_data.get(i).getData()).getText_data();
                //判断必填
                if (((ComplateData_Bean0) list_data.get(i).getData()).getTp_must() == 1) {
                    //必填的情况下,值为空,则返回false判断结束
                    if (text == null || text.trim().length() == 0) {
                        return false;
                    }
                }
            } else if (list_data.get(i).getItemType() == 9) {
                //所在地址
                String province = ((ComplateData_Bean9) list_data.get(i).getData()).getProvince();
                //判断必填
                if (((ComplateData_Bean9) list_data.get(i).getData()).getTp_must() == 1) {
                    if (province == null || province.trim().length() == 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private void saveData() {
        // Nothing is sent unless every required text and address row has a value.
        if (getAllData()) {
            //1值不是空
            doSubmit(token);
        } else {
            ToastUtil.showToast_S(context, "请填写完善信息");
        }
    }

    /**
     * The form body is built on a new thread that reads list_data directly. The reply reaches the
     * views through handler codes 2 and 3.
     */
    private void doSubmit(final String access_token) {
        new Thread() {
            public void run() {
                super.run();
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                formBodyBuilder.add("access_token", access_token);
                // Fields are added in list_data order; the type 14 profile row contributes
                // nothing.
                for (int i = 0; i < list_data.size(); i++) {
                    if (list_data.get(i).getItemType() == 0) {
                        String data;
                        String key;
                        //第一个是单行文本，值取自适配器随输入保存的数据，行不在屏幕上也有
                        data = ((ComplateData_Bean0) list_data.get(i).getData()).getText_data();
                        key = ((ComplateData_Bean0) list_data.get(i).getData()).getKey();
                        // For example, key name with text Li becomes memberdata[name]=Li.
                        // Appending "" turns a null text into the string null.
                        formBodyBuilder.add("memberdata[" + key + "]", data + "");
                    } else if (list_data.get(i).getItemType() == 9) {
                        String key = ((ComplateData_Bean9) list_data.get(i).getData()).getKey();
                        String province = ((ComplateData_Bean9) list_data.get(i).getData()).getProvince();
                        String city = ((ComplateData_Bean9) list_data.get(i).getData()).getCity();
                        String area = ((ComplateData_Bean9) list_data.get(i).getData()).getArea();
                        String value = ((ComplateData_Bean9) list_data.get(i).getData()).getValue();
                        // For key addr this sends memberdata[addr][province], [city], [area] and
                        // [value]. An address never picked keeps the empty strings set in
                        // parseFields.
                        formBodyBuilder.add("memberdata[" + key + "][province]", province + "");
                        formBodyBuilder.add("memberdata[" + key + "][city]", city + "");
                        formBodyBuilder.add("memberdata[" + key + "][area]", area + "");
                        formBodyBuilder.add("memberdata[" + key + "][value]", value + "");
                    }
                }
                FormBody formBody = formBodyBuilder.build();
                final Request request = new Request.Builder()
                        .post(formBody)
                        .url(stringUtil.getSubmitDataTable())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //检查网络连接
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Gson returns null for an empty body and throws on text that is not JSON;
                        // both cases end in code 2 below.
                        String jsonBack = response.body().string();
                        BackBean backBean = null;
                        try {
                            backBean = gson.fromJson(jsonBack, BackBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //返回的不是数据（错误页或空），同请求失败处理
                        if (backBean == null) {
                            handler.sendEmptyMessage(2);
                            return;
                        }
                        //切换到主线程去处理
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = backBean;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    //初始化城市数据
    private void initProvinceData() {
        // Reads the raw address resource synchronously on the main thread and hands the whole text
        // to parseAddress.
        InputStream inputStream = getResources().openRawResource(R.raw.address);
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String str;
            StringBuffer stringBuffer = new StringBuffer("");
            try {
                // Lines are joined with their newlines dropped. If reading fails partway, nothing
                // is parsed and the picker lists stay empty.
                while ((str = bufferedReader.readLine()) != null) {
                    //读取地址数据
                    stringBuffer.append(str);
                }
                parseAddress(stringBuffer.toString().trim());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //解析所在市地址
    private void parseAddress(String jsonStr) {
        try {
            // Expects an object whose address array holds provinces, each with text, value and a
            // children array of cities, which in turn hold children areas. A missing key throws
            // and stops parsing at that point.
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObject.getJSONArray("address");
            //省份循环
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject provinceObject = (JSONObject) jsonArray.get(i);
                String provinceText = provinceObject.getString("text");
                String provinceValue = provinceObject.getString("value");
                //初始化省份数据
                ProvinceBean provinceBean = new ProvinceBean(provinceText, provinceValue);
                list_province.add(provinceBean);
                list_provinceStr.add(provinceText);

                //当前省份的城市数据
                List<CityBean> list_cityItem = new ArrayList<>();
                List<String> list_citysItem = new ArrayList<>();
                //当前城市的地区
                List<List<AreaBean>> list_areaItem = new ArrayList<>();
                List<List<String>> list_areasItemStr = new ArrayList<>();
                JSONArray cityArray = provinceObject.getJSONArray("children");
                //城市循环
                for (int k = 0; k < cityArray.length(); k++) {
                    JSONObject cityObject = (JSONObject) cityArray.get(k);
                    String cityText = cityObject.getString("text");
                    String cityValue = cityObject.getString("value");
                    //初始化城市数据
                    CityBean cityBean = new CityBean(cityText, cityValue);
                    list_cityItem.add(cityBean);
                    list_citysItem.add(cityText);
                    //当前城市的地区
                    List<AreaBean> areatemp = new ArrayList<>();
                    List<String> areasTemp = new ArrayList<>();
                    JSONArray areaArray = cityObject.getJSONArray("children");
                    //地区循环
                    for (int z = 0; z < areaArray.length(); z++) {
                        JSONObject areaObject = (JSONObject) areaArray.get(z);
                        String areaText = areaObject.getString("text");
                        String areaValue = areaObject.getString("value");
                        //初始化地区数据
                        AreaBean areaBean = new AreaBean(areaText, areaValue);
                        areatemp.add(areaBean);
                        areasTemp.add(areaText);
                    }
                    list_areaItem.add(areatemp);
                    list_areasItemStr.add(areasTemp);
                }
                // Each province's city and area lists are added right after it, which keeps index
                // i the same across all six lists.
                list_city.add(list_cityItem);
                list_cityStr.add(list_citysItem);

                list_area.add(list_areaItem);
                list_areaStr.add(list_areasItemStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //选择所在地市
    private void checkAddressPicker(final TextView tv_city, final int p) {
        // p is the clicked adapter position and is used directly as the index into list_data. The
        // chosen names and codes are written into that row's Bean9, and the joined names go into
        // tv_city.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String proviceStr = list_province.get(options1).getProvince();
                String proviceValue = list_province.get(options1).getValue();
                String cityStr = list_city.get(options1).get(options2).getCity();
                String cityValue = list_city.get(options1).get(options2).getValue();
                String areaStr = list_area.get(options1).get(options2).get(options3).getArea();
                // The stored value is the three codes joined with no separator, so codes P, C and
                // A give PCA.
                String areaValue = list_area.get(options1).get(options2).get(options3).getValue();

                //省
                ((ComplateData_Bean9) list_data.get(p).getData()).setProvince(proviceStr);
                //市
                ((ComplateData_Bean9) list_data.get(p).getData()).setCity(cityStr);
                //地区
                ((ComplateData_Bean9) list_data.get(p).getData()).setArea(areaStr);
                //拼接成最终的value
                ((ComplateData_Bean9) list_data.get(p).getData()).setValue(proviceValue + cityValue + areaValue);

                //设置控件
                tv_city.setText(proviceStr + cityStr + areaStr);
            }
        }).setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("请选择所在城市")
                .setSubCalSize(14)//确定和取消文字大小
                .setTitleSize(16)//标题文字大小
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.BLACK)//确定按钮文字颜色
                .setCancelColor(Color.BLACK)//取消按钮文字颜色
                .setContentTextSize(14)
                .setLinkage(true)
                .setCyclic(false, false, false)//三级都不循环滚动
                .setSelectOptions(0, 0, 0)
                .setOutSideCancelable(false)
                .isDialog(false)
                .build();
        // The picker opens only after the address resource has been parsed into at least one
        // province. Each time it opens, it starts on the first entry of every level.
        if (list_provinceStr.size() > 0 && list_cityStr.size() > 0 && list_areaStr.size() > 0) {
            pvOptions.setPicker(list_provinceStr, list_cityStr, list_areaStr);
            pvOptions.show();
        } else {
            ToastUtil.showToast_S(context, "没有选择可以选");
        }
    }

    /**
     * Handles taps inside rows: the address text opens the picker, the profile row opens
     * UserMessageActivity, and its change-mobile text opens BindMobileActivity. Both screens
     * receive the token.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.tv_ComplateData_type9_province:
                    //选择省市
                    final TextView tv_city = (TextView) adapter.getViewByPosition(recyclerView, position, R.id.tv_ComplateData_type9_province);
                    checkAddressPicker(tv_city, position);
                    break;
                case R.id.ll_ComplateData_typeIcon:
                    //跳转页面完善合伙人基本信息
                    Intent intent = new Intent(context, UserMessageActivity.class);
                    intent.putExtra("access_token", token);
                    startActivity(intent);
                    break;
                case R.id.tv_ComplateData_typeIcon_changeMobile:
                    //更换手机号
                    Intent intent2Mobile = new Intent(context, BindMobileActivity.class);
                    intent2Mobile.putExtra("access_token", token);
                    startActivity(intent2Mobile);
                    break;
            }
        }
    };

    /**
     * The list, the network-error view and the waiting view are shown one at a time; each of these
     * three methods makes exactly one of them visible.
     */
    private void netDonotWork() {
        recyclerView.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
    }

    private void waitinState() {
        recyclerView.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
    }

    private void normalState() {
        recyclerView.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Back finishes the screen, submit runs the required-field check, and the network text
        // retries the load.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_submit_ComplateData:
                //保存所有数据
                saveData();
                break;
            case R.id.tv_network:
                //重新请求所有数据
                AniUtil.forView(tv_network, 100, 2);
                // A retry sends the request again without clearing list_data and without showing
                // the waiting view.
                getTableData(token);
                break;
        }
    }

    //解析数据的方法
    private void parseData(String json) {
        // A JSONException anywhere here stops parsing: the rows added before it stay in list_data,
        // and the rest are skipped.
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A nonzero code shows the server message and adds no rows.
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            if (code == 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                //member,diyform(f_data,fields)
                JSONObject member = data.getJSONObject("member");
                JSONObject diyform = data.getJSONObject("diyform");
                JSONObject f_data = diyform.getJSONObject("f_data");
                JSONObject fields = diyform.getJSONObject("fields");
                //昵称,实名,手机号码,微信号,生日,所在地区,手机认证标识,头像地址
                String nickname = member.getString("nickname");
                String realname = member.getString("realname");
                String mobile = member.getString("mobile");
                String weixin = member.getString("weixin");
                String birthday = member.getString("birthday");
                String city = member.getString("city");
                String mobileverify = member.getString("mobileverify");
                String avatar = member.getString("avatar");
                ComplateData_BeanUserIcon complateData_beanUserIcon = new ComplateData_BeanUserIcon(nickname, realname, mobile, weixin, birthday, city, mobileverify, avatar);
                // The profile row is always added first, ahead of every form field.
                ComplateDataEntity complateDataEntity = new ComplateDataEntity(complateData_beanUserIcon, 14);
                list_data.add(complateDataEntity);
                adapter.notifyDataSetChanged();
                //处理fields对象
                Iterator<String> keys = fields.keys();
                // Fields are added in the order fields.keys() yields them. Each key is parsed on
                // its own, so one bad field does not stop the others.
                while (keys.hasNext()) {
                    String key = keys.next();
                    parseFields(fields, key, f_data);
                }
            } else {
                ToastUtil.showToast_S(context, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one row from the definition fields[key] and the saved value f_data[key]. Only
     * data_type 0 (text) and 9 (address) add a row; other types are skipped.
     */
    private void parseFields(JSONObject fields, String key, JSONObject f_data) {
        try {
            JSONObject itemFields = fields.getJSONObject(key);
            //获取key 对应的数据
            String data_type = itemFields.getString("data_type");
            String tp_name = itemFields.getString("tp_name");
            // getString or getInt throws when a key is missing, and the field is then skipped.
            int tp_must = itemFields.getInt("tp_must");
            //判断数据是不是一个空对象
            boolean isNull = f_data.isNull(key);
            if (data_type.equals("0")) {
                //单行文本
                String tp_default = "";
                if (isNull) {
                    //数据是一个空对象
                    tp_default = "";
                } else {
                    //数据是一个正常的字符串
                    tp_default = f_data.getString(key);//有默认值
                }
                String placeholder = "";
                if (itemFields.isNull("placeholder")) {
                    //是一个空对象
                    placeholder = "";
                } else {
                    //是一个正常数据
                    placeholder = itemFields.getString("placeholder");
                }
                // The saved value becomes the row's starting text, so an unchanged row submits
                // what the server sent.
                ComplateData_Bean0 entity_0 = new ComplateData_Bean0(data_type, tp_name, tp_must, placeholder, tp_default, key);
                ComplateDataEntity data_entity = new ComplateDataEntity(entity_0, 0);
                list_data.add(data_entity);
                adapter.notifyDataSetChanged();
            } else if (data_type.equals("9")) {
                //如果是9就是所在地址的省市县
                //没有保存过地址时数据是一个空对象，各项为空
                JSONObject jsonObject = isNull ? new JSONObject() : f_data.getJSONObject(key);
                // getJSONObject above throws when the saved value is not an object, which skips
                // the row. optString fills any missing part with an empty string.
                String province = jsonObject.optString("province");
                String city = jsonObject.optString("city");
                String area = jsonObject.optString("area");
                String value = jsonObject.optString("value");
                ComplateData_Bean9 entity_9 = new ComplateData_Bean9(data_type, tp_name, tp_must, province, city, area, value, key);
                ComplateDataEntity data_entity = new ComplateDataEntity(entity_9, 9);
                list_data.add(data_entity);
                adapter.notifyDataSetChanged();
            }
            //可以添加去处理其他type的方式
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in initView; after this the activity no longer receives
        // RefreshEvent.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
