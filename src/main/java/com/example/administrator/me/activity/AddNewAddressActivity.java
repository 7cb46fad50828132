/*
 * Lets the user create a new shipping address or edit an existing one, then sends it to the
 * server. onCreate copies the intent extras into string fields, initView binds the views and
 * pre-fills them, and initData reads a bundled JSON region tree into parallel nested lists. The
 * three-level picker reads those lists, and a selection overwrites province, city, area and
 * datavalue. Save runs the checks in a fixed order, then posts a form with OkHttp. The response is
 * handed through the Handler to the main thread, which shows a toast and, on success, posts a
 * RefreshEvent and closes the screen.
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
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.example.administrator.me.R;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.usercenter_entity.AreaBean;
import com.example.administrator.me.usercenter_entity.BackBean;
import com.example.administrator.me.usercenter_entity.CityBean;
import com.example.administrator.me.usercenter_entity.ProvinceBean;
import com.example.administrator.me.utils.CheckNumberUtil;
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
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewAddressActivity extends Activity implements View.OnClickListener {
    private Context context=this;
    private ImageView img_back;
    private TextView tv_title;//标题
    private EditText et_collect;//收货人
    private EditText et_tel;//联系电话
    private TextView tv_province;//所在城市
    private EditText et_address;//详细地址
    private SwitchCompat switch_setDefault;//是否为默认地址
    private Button btn_save;//保存地址

    private OkHttpClient client=new OkHttpClient();
    private Gson gson=new Gson();//解析json
    /**
     * These six lists are kept index-aligned: entry i of list_province matches list_city.get(i)
     * and list_area.get(i), and each String list mirrors its bean list. The picker shows the
     * strings, while the selection listener reads the beans to get the value codes.
     */
    private List<ProvinceBean> list_province=new ArrayList<>();
    private List<List<CityBean>> list_city=new ArrayList<>();
    private List<List<List<AreaBean>>> list_area=new ArrayList<>();
    private List<String> list_provinceStr=new ArrayList<>();
    private List<List<String>> list_cityStr=new ArrayList<>();
    private List<List<List<String>>> list_areaStr=new ArrayList<>();
    //页面传递过来的值
    private String token="";
    private String realname="";
    private String mobile="";
    private String address="";
    private String province="";
    private String city="";
    private String area="";
    private String datavalue="";
    private String isdefault="";
    private String id="";

    private StringUtil stringUtil=new StringUtil();
    /**
     * Created on the main thread as an Activity field, so handleMessage runs on the UI thread.
     * what 0 means the network failed or the response could not be parsed; what 1 carries a
     * BackBean in obj.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    ToastUtil.showToast_S(context,"检查网络连接");
                    break;
                case 1:
                    BackBean result= (BackBean) msg.obj;
                    // A code of 0 is success; any other code shows the server's message and keeps
                    // the screen open so the user can retry.
                    if (result.getCode()==0){
                        ToastUtil.showToast_S(context,result.getMessage());
                        //给收货地址列表返回数据
                        EventBus.getDefault().post(new RefreshEvent());
                        finish();
                    }else {
                        ToastUtil.showToast_S(context,result.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_new_address);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        Intent intent=getIntent();
        // getStringExtra returns null for a missing extra, which is why initText checks for both
        // null and empty.
        token=intent.getStringExtra("access_token");
        realname=intent.getStringExtra("realname");
        mobile=intent.getStringExtra("mobile");
        address=intent.getStringExtra("address");
        province=intent.getStringExtra("province");
        city=intent.getStringExtra("city");
        area=intent.getStringExtra("area");
        datavalue=intent.getStringExtra("datavalue");
        isdefault=intent.getStringExtra("isdefault");
        id=intent.getStringExtra("id");
        initView();
    }

    private void initView() {
        img_back= findViewById(R.id.img_back);
        tv_title= findViewById(R.id.tv_head);
        et_collect= findViewById(R.id.et_address_collect);
        et_tel= findViewById(R.id.et_address_tel);
        tv_province= findViewById(R.id.tv_address_province);
        et_address= findViewById(R.id.et_address_address);
        switch_setDefault= findViewById(R.id.sw_address_default);
        btn_save= findViewById(R.id.btn_saveAddress);

        initText();

        img_back.setOnClickListener(this);
        tv_province.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        initData();
    }

    private void initText() {
        // A null or empty id means there is no record to update, so the screen is titled as a new
        // address.
        if (id==null||id.equals("")){
            tv_title.setText("新建地址");
        }else {
            tv_title.setText("编辑地址");
        }
        if (realname!=null&&!realname.equals(""))et_collect.setText(realname);
        if (mobile!=null&&!mobile.equals(""))et_tel.setText(mobile);
        // The three parts are joined with no separator. The label is filled if any one of them is
        // non-empty.
        if (!TextUtils.isEmpty(province)||!TextUtils.isEmpty(city)||!TextUtils.isEmpty(area)){
            tv_province.setText(province+city+area);
        }
        if (address!=null&&!address.equals(""))et_address.setText(address);
        // A null isdefault and "1" turn the switch on. Any other value ("0", or "" for a new
        // address) leaves the switch at its layout default, off.
        if (isdefault==null){
            switch_setDefault.setChecked(true);
        }else {
            if (isdefault.equals("1"))switch_setDefault.setChecked(true);
        }

    }

    private void initData() {
        // The raw resource is read line by line and joined without newlines. This is harmless for
        // JSON, where line breaks are only whitespace.
        InputStream inputStream=getResources().openRawResource(R.raw.address);
        InputStreamReader inputStreamReader;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer sb = new StringBuffer("");
            String line;

            try {
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }

                //sb就是获取到的json格式化后的数据
                parseAddress(sb.toString().trim());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
    //解析json
    private void parseAddress(String resultJson) {
        try {
            // Expected shape: an "address" array of provinces, each with "text", "value" and a
            // "children" array of cities, and each city with its own "children" array of areas. If
            // a JSONException stops the parse, the entries appended before it stay in the lists.
            JSONObject addressObject=new JSONObject(resultJson);
            JSONArray addressArray=addressObject.getJSONArray("address");
            for (int i=0;i<addressArray.length();i++){
                JSONObject provinceObject= (JSONObject) addressArray.get(i);
                String province=provinceObject.getString("text");
                String province_value=provinceObject.getString("value");
                ProvinceBean provinceBean=new ProvinceBean(province,province_value);
                list_province.add(provinceBean);
                list_provinceStr.add(province);
                // The city and area lists for one province are built in full and appended only
                // after its city loop ends. This keeps index i the same across all six top-level
                // lists.
                List<CityBean> cityBeanList=new ArrayList<>();
                List<String> city_list_str=new ArrayList<>();
                List<List<AreaBean>> areaList1=new ArrayList<>();
                List<List<String>> areaList2=new ArrayList<>();
                JSONArray cityArray=provinceObject.getJSONArray("children");
                for (int j=0;j<cityArray.length();j++){
                    JSONObject cityObject= (JSONObject) cityArray.get(j);
                    String city=cityObject.getString("text");
                    String city_value=cityObject.getString("value");
                    cityBeanList.add(new CityBean(city,city_value));
                    city_list_str.add(city);
                    List<AreaBean> areaBeanList=new ArrayList<>();
                    List<String> area_list_str=new ArrayList<>();
                    JSONArray areaArray=cityObject.getJSONArray("children");
                    for (int k=0;k<areaArray.length();k++){
                        JSONObject areaObject= (JSONObject) areaArray.get(k);
                        String area=areaObject.getString("text");
                        String area_value=areaObject.getString("value");
                        areaBeanList.add(new AreaBean(area,area_value));
                        area_list_str.add(area);
                    }
                    areaList1.add(areaBeanList);
                    areaList2.add(area_list_str);
                }

                list_city.add(cityBeanList);
                list_cityStr.add(city_list_str);
                list_area.add(areaList1);
                list_areaStr.add(areaList2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * 选择地址
     */
    private void checkAddressPicker() {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1, options2 and options3 are the wheel positions. They index the bean
                // lists directly, which only works because parseAddress builds the bean and string
                // lists in step.
                String province_str=list_province.get(options1).getProvince();
                String province_value=list_province.get(options1).getValue();

                String city_str=list_city.get(options1).get(options2).getCity();
                String city_value=list_city.get(options1).get(options2).getValue();

                String area_str=list_area.get(options1).get(options2).get(options3).getArea();
                String area_value=list_area.get(options1).get(options2).get(options3).getValue();
                province=province_str;
                city=city_str;
                area=area_str;
                // The three value codes are joined with no separator. Codes "1", "2" and "3" give
                // datavalue "123".
                datavalue=province_value+city_value+area_value;
                tv_province.setText(province_str+city_str+area_str);
            }
        }).setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("请选择所在城市")//标题
                .setSubCalSize(18)//确定和取消文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.BLACK)//确定按钮文字颜色
                .setCancelColor(Color.BLACK)//取消按钮文字颜色
                .setContentTextSize(18)//滚轮文字大小
                .setLinkage(true)//设置是否联动
                .setCyclic(false, false, false)//循环与否
                .setSelectOptions(5,0,0)
                .setOutSideCancelable(true)// 点击外部dismiss
                .isDialog(false)//是否显示为对话框样式
                .build();
        // Only the top-level lists are checked. An empty file or a parse that failed at the first
        // province leaves all three empty, and then the user gets a toast instead of the picker.
        if (list_provinceStr.size()>0&&list_cityStr.size()>0&&list_areaStr.size()>0){
            pvOptions.setPicker(list_provinceStr,list_cityStr,list_areaStr);
            pvOptions.show();
        }else {
            ToastUtil.showToast_S(context,"没有选择可以选");
        }
    }
    /**
     * 获取所有数据
     */
    private void getAllData() {
        // Each check runs only if the one before it passed, so only the first failure shows its
        // toast. The fields are read only after every check has passed. The phone text has to pass
        // both checkPhoneNumber and checkIsPhone, and both failures show the same message.
        if (CheckNumberUtil.checkEditTextIsNull(et_collect)){
            if (CheckNumberUtil.checkEditTextIsNull(et_tel)){
                if(CheckNumberUtil.checkPhoneNumber(et_tel.getText().toString())){
                    if (CheckNumberUtil.checkTextViewIsNull(tv_province)){
                        if (CheckNumberUtil.checkEditTextIsNull(et_address)){
                            if (CheckNumberUtil.checkIsPhone(et_tel)){
                                realname=et_collect.getText().toString();
                                // Spaces are removed so a number typed in groups is sent as one
                                // run of digits.
                                mobile=et_tel.getText().toString().replace(" ","");
                                address=et_address.getText().toString();
                                // Turns the switch state into the "1"/"0" flag the server takes.
                                // This replaces whatever isdefault came in with the intent.
                                if (switch_setDefault.isChecked())isdefault="1";else isdefault="0";
                                // province, city, area and datavalue are not taken from
                                // tv_province's text. They come from the intent extras or from the
                                // latest picker selection.
                                doSubmit(token,realname,mobile,address,province,city,area,datavalue,isdefault,id);
                            }else {
                                ToastUtil.showToast_S(context,"请输入正确的手机号码");
                            }
                        }else {
                            ToastUtil.showToast_S(context,"请输入详细地址");
                        }
                    }else {
                        ToastUtil.showToast_S(context,"请选择所在城市");
                    }
                }else {
                    ToastUtil.showToast_S(context,"请输入正确的手机号码");
                }
            }else {
                ToastUtil.showToast_S(context,"请输入联系电话");
            }
        }else {
            ToastUtil.showToast_S(context,"请输入收货人");
        }
    }
    /**
     * 保存地址
     */
    private void doSubmit(final String access_token, final String realname, final String mobile,
                                 final String address, final String province, final String city,
                                 final String area, final String datavalue, final String isdefault,
                                 final String id){
        new Thread(){
            @Override
            public void run() {
                super.run();
                RequestBody body=new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("addressdata[realname]",realname)
                        .add("addressdata[mobile]",mobile)
                        .add("addressdata[address]",address)
                        .add("addressdata[province]",province)
                        .add("addressdata[city]",city)
                        .add("addressdata[area]",area)
                        .add("addressdata[datavalue]",datavalue)
                        .add("addressdata[isdefault]",isdefault)
                        .add("id",id==null?"":id)
                        .build();
                Request request=new Request.Builder()
                        .post(body)
                        .url(stringUtil.getAddNewAddress())
                        .build();
                // enqueue runs the call asynchronously and calls back on an OkHttp worker thread.
                // Because of that, the results are sent to the handler and the views are never
                // touched here.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads the whole body and can only be called once per response.
                        String str_result=response.body().string();
                        // An error page or an empty body gets the same toast as a network failure.
                        BackBean result;
                        try{result=gson.fromJson(str_result,BackBean.class);}catch(Exception e){result=null;}
                        if (result==null){handler.sendEmptyMessage(0);return;}
                        // obtainMessage takes a Message from the shared pool rather than
                        // allocating a new one. what 1 tells handleMessage to cast obj to
                        // BackBean.
                        Message msg=handler.obtainMessage();
                        msg.what=1;
                        msg.obj=result;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // The back icon, the city label and the save button all share this listener and are told
        // apart by view id.
        switch (v.getId()){
            case R.id.img_back://返回
                finish();
                break;
            case R.id.tv_address_province://选择地址
                checkAddressPicker();
                break;
            case R.id.btn_saveAddress://保存地址
                getAllData();
                break;
            default:
                break;
        }
    }
}
