/*
 * Runs the refund application screen for one order, where the user asks for a refund only, a
 * return with refund, or an exchange. On creation it reads the token and order id from the intent,
 * shows the loading dialog and posts a request for the largest refundable amount and any images
 * already on file. The user picks a type and a reason from popups, types an amount and a
 * description, and adds pictures from the gallery; each picture is compressed and uploaded at
 * once, and the URL the server returns is kept in the image list. Submit posts every field
 * together with those URLs. Each OkHttp reply reaches the main thread as a Handler message code
 * from 0 to 4, and every code dismisses the loading dialog.
 */
package com.example.administrator.me.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.me.R;
import com.example.administrator.me.adapter.SubmitImgAdapter;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.usercenter_entity.BackBean;
import com.example.administrator.me.usercenter_entity.SubmitImgEntity;
import com.example.administrator.me.utils.CheckNumberUtil;
import com.example.administrator.me.utils.FileUtil;
import com.example.administrator.me.utils.ImageUtil;
import com.example.administrator.me.utils.MyGridLayoutManager;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener itself, so the form buttons and the popup items built later all
 * route into onClick.
 */
public class RebateActivity extends Activity implements View.OnClickListener {

    private ImageView img_back;
    private TextView tv_title, tv_Rebate_dealType, tv_Rebate_reason, tv_Rebate_cancle, tv_Rebate_submit, tv_Rebate_maxrebate;
    private EditText et_Rebate_reasonDetail, et_Rebate_price;
    private RecyclerView rv_RebateImages;
    /**
     * One client is shared by the page-data, image-upload and submit requests.
     */
    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();
    private Context context = this;
    /**
     * Entities of type 1 hold an uploaded image URL and the single type-0 entity is the add
     * button; images are inserted at index 0, so the add entry stays last and the list holds at
     * most six entries.
     */
    private List<SubmitImgEntity> list_imgs = new ArrayList<>();
    private SubmitImgAdapter adapter;
    private MyGridLayoutManager layoutManager;
    private PopupWindow pop_dealType, pop_reason;
    /**
     * Both come from the intent extras and are sent with every request; if an extra is missing the
     * field becomes null.
     */
    private String token = "", orderId = "";
    /**
     * Request code given to the gallery picker and checked again in onActivityResult.
     */
    private int IMAGE = 100;
    /**
     * actualImage is the file obtained from the picked uri, and compressedImage is the smaller
     * copy that actually gets uploaded.
     */
    private File actualImage, compressedImage;//用来接收Bitmap的文件
    /**
     * Filled from data.price in parsePageData and only shown in tv_Rebate_maxrebate.
     */
    private int maxPrice = 0;
    private StringUtil stringUtil = new StringUtil();
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 0 and 1 come from getPageData, 3 from submitPicture, 4 from submitApply, and 2
            // from a failed upload, a failed submit, or a submit reply that could not be parsed.
            switch (msg.what) {
                case 0:
                    //请求页面数据失败
                    waiting_dialog.dismiss();
                    ToastUtil.showToast_S(context, "检查网络连接");
                    break;
                case 1:
                    //获取页面数据成功
                    waiting_dialog.dismiss();
                    parsePageData((String) msg.obj);
                    break;
                case 2:
                    //网络请求失败
                    waiting_dialog.dismiss();
                    ToastUtil.showToast_S(context, "检查网络连接");
                    break;
                case 3:
                    //上传图片成功
                    waiting_dialog.dismiss();
                    parsePictureData((String) msg.obj);
                    break;
                case 4:
                    //提交申请返回值
                    waiting_dialog.dismiss();
                    // Never null here, because submitApply sends code 2 instead whenever parsing
                    // gives no BackBean.
                    BackBean backBean = (BackBean) msg.obj;
                    // Code 0 means the server accepted the request; its message is shown whether
                    // or not the request was accepted.
                    if (backBean.getCode() == 0) {
                        ToastUtil.showToast_S(context, backBean.getMessage());
                        //刷新订单详情页面
                        EventBus.getDefault().post(new RefreshEvent());
                        finish();
                    } else {
                        ToastUtil.showToast_S(context, backBean.getMessage());
                    }
                    break;
            }
        }
    };
    /**
     * Handles taps on the delete icon of an image cell and on the add cell inside the grid
     * adapter.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.img_item_submitImg_del:
                    // A full list of six may hold no add entry, so after the removal one is
                    // appended. For example, six images minus one leaves five, isExit is false,
                    // and the add entry makes six again. With five images plus the add entry,
                    // removal just leaves five entries.
                    if (list_imgs.size() == 6) {
                        list_imgs.remove(position);
                        if (!isExit(list_imgs)) {
                            SubmitImgEntity entity = new SubmitImgEntity(0, null);
                            list_imgs.add(entity);
                        }
                    } else {
                        //只是删除
                        list_imgs.remove(position);
                    }
                    // A full refresh is used because removing from the middle shifts the position
                    // of every later entry.
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.item_img_add:
                    Intent intent = new Intent();
                    /* 开启Pictures画面Type设定为image */
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    /* 取得相片后返回本画面 */
                    startActivityForResult(intent, IMAGE);
                    break;
            }
        }
    };
    private ZLoadingDialog waiting_dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_rebate);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        // Keys "access_token" and "orderid" must match what the starting activity puts into the
        // intent.
        token = getIntent().getStringExtra("access_token");
        orderId = getIntent().getStringExtra("orderid");
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        tv_title.setText("退款申请");
        tv_Rebate_dealType = findViewById(R.id.tv_Rebate_dealType);
        tv_Rebate_reason = findViewById(R.id.tv_Rebate_reason);
        et_Rebate_reasonDetail = findViewById(R.id.et_Rebate_reasonDetail);
        et_Rebate_price = findViewById(R.id.et_Rebate_price);
        et_Rebate_price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);//单独设置只能输入数字的软键盘
        rv_RebateImages = findViewById(R.id.rv_RebateImages);
        tv_Rebate_maxrebate = findViewById(R.id.tv_Rebate_maxrebate);
        tv_Rebate_cancle = findViewById(R.id.tv_Rebate_cancle);
        tv_Rebate_submit = findViewById(R.id.tv_Rebate_submit);
        //初始化等待框
        initDialog();
        // Shown before the page request is made; the handler dismisses it whichever code the
        // request ends with.
        waiting_dialog.show();
        layoutManager = new MyGridLayoutManager(context, 3);
        rv_RebateImages.setLayoutManager(layoutManager);
        //先给list中添加一个添加按钮实体类
        SubmitImgEntity baseEntity = new SubmitImgEntity(0, null);
        // Added before any image so that every image later inserted at index 0 lands ahead of it.
        list_imgs.add(0, baseEntity);
        adapter = new SubmitImgAdapter(list_imgs, context);
        rv_RebateImages.setAdapter(adapter);
        adapter.setOnItemChildClickListener(childClickListener);
        img_back.setOnClickListener(this);
        tv_Rebate_dealType.setOnClickListener(this);
        tv_Rebate_reason.setOnClickListener(this);
        tv_Rebate_cancle.setOnClickListener(this);
        tv_Rebate_submit.setOnClickListener(this);
        //请求页面数据
        getPageData(token, orderId);
    }

    private void initDialog() {
        waiting_dialog = new ZLoadingDialog(context);
        waiting_dialog.setLoadingBuilder(Z_TYPE.LEAF_ROTATE)//设置类型
                .setLoadingColor(Color.RED)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小 dp
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                .setDurationTime(0.5) // 设置动画时间百分比 - 0.5倍
                .setDialogBackgroundColor(Color.parseColor("#CC111111")); // 设置背景色

    }

    /**
     * Posts the token and the order id as a form; the raw reply text reaches parsePageData through
     * message code 1, and a network failure sends code 0.
     */
    private void getPageData(final String access_token, final String id) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody requestBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("id", id)
                        .build();
                final Request request = new Request.Builder()
                        .post(requestBody)
                        .url(stringUtil.getGetRebateData())
                        .build();
                // enqueue does not block, so these callbacks run on an OkHttp worker thread and
                // hand their results to the handler instead of touching views.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read as a string here, on the worker thread, before it is
                        // passed on as the message object.
                        String s = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = s;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Type "2" inflates the three-choice layout (refund only, return and refund, exchange), and
     * any other value inflates the single refund-only layout; onClick always passes "2".
     */
    private void showPopupwindow_dealType(String type) {
        View popView;
        if (type.equals("2")) {
            //退款、退货退款、换货
            popView = LayoutInflater.from(context).inflate(R.layout.deal_type2_popupwindow, null);
            TextView type2_1 = popView.findViewById(R.id.pop_type2_1);
            TextView type2_2 = popView.findViewById(R.id.pop_type2_2);
            TextView type2_3 = popView.findViewById(R.id.pop_type2_3);
            type2_1.setOnClickListener(this);
            type2_2.setOnClickListener(this);
            type2_3.setOnClickListener(this);
        } else {
            //只退款
            popView = LayoutInflater.from(context).inflate(R.layout.deal_type1_popupwindow, null);
            TextView type1_1 = popView.findViewById(R.id.pop_type1_1);
            type1_1.setOnClickListener(this);
        }
        popView.setBackgroundResource(R.drawable.bg_btn_buy);// 设置popupWindow背景
        // The final true makes the popup focusable, so it takes touch and key events while it is
        // shown.
        pop_dealType = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, // 设置popupWindow的宽高，这里使用包裹内容的宽高
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background together with outside touchability lets a tap outside the popup
        // close it.
        pop_dealType.setBackgroundDrawable(new BitmapDrawable()); // 设置背景
        pop_dealType.setOutsideTouchable(true); // 设置外层是否可以点击

        // The field is replaced on every open, so the dismiss calls in onClick close the most
        // recently shown popup.
        pop_dealType.showAsDropDown(tv_Rebate_dealType);
    }

    private void showPopupwindow_Reason() {
        View popView = LayoutInflater.from(context).inflate(R.layout.reson_popupwindow, null);
        TextView reason1 = popView.findViewById(R.id.pop_reason_1);
        TextView reason2 = popView.findViewById(R.id.pop_reason_2);
        TextView reason3 = popView.findViewById(R.id.pop_reason_3);
        TextView reason4 = popView.findViewById(R.id.pop_reason_4);
        reason1.setOnClickListener(this);
        reason2.setOnClickListener(this);
        reason3.setOnClickListener(this);
        reason4.setOnClickListener(this);
        popView.setBackgroundResource(R.drawable.bg_btn_buy);// 设置popupWindow背景
        // Built fresh each time the reason field is tapped, in the same way as the type popup;
        // each of the four items sets its own fixed text in onClick.
        pop_reason = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, // 设置popupWindow的宽高，这里使用包裹内容的宽高
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop_reason.setBackgroundDrawable(new BitmapDrawable()); // 设置背景
        pop_reason.setOutsideTouchable(true); // 设置外层是否可以点击
        pop_reason.showAsDropDown(tv_Rebate_reason);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 用户未选择任何文件，直接返回
        if (data == null) {
            return;
        }
        if (requestCode == IMAGE) {
            Uri uri = data.getData();
            ImageUtil.getImageAbsolutePath(RebateActivity.this, uri);
            //压缩图片======
            try {
                // An IOException while getting the file is only printed, so no upload starts and
                // the user sees no message.
                actualImage = FileUtil.from(context, uri);
                compressImage();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compresses actualImage and starts the upload; with no file it shows a toast and makes no
     * request.
     */
    public void compressImage() {
        if (actualImage == null) {
            ToastUtil.showToast_S(RebateActivity.this, "没有选择图片");
        } else {
            // Compress image in main thread
            try {
                // Compressor runs with default settings and blocks the UI thread until the file is
                // written.
                compressedImage = new Compressor(context).compressToFile(actualImage);
                //显示等待动画
                waiting_dialog.show();
                //上传照片
                submitPicture(token, compressedImage);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the image as multipart form data with the token; the reply goes to parsePictureData as
     * code 3, and a failure sends code 2.
     */
    private void submitPicture(final String access_token, final File file) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The body is read from the compressedImage field while the file parameter only
                // supplies the part name; compressImage passes that same field, so both refer to
                // one file.
                RequestBody requestBody = RequestBody.create(
                        MediaType.parse("image/png"), compressedImage);
                //设置类型
                RequestBody requestBody1 = new MultipartBody.Builder()
                        //设置成 MultipartBody.FORM
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("access_token", access_token)
                        .addFormDataPart("file", file.getName(), requestBody)
                        .build();
                // The target URL comes from the StringUtil getter named here.
                Request request = new Request.Builder().post(requestBody1)
                        .url(stringUtil.getSubmitAvater()).build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String s = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = s;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();

    }

    /**
     * Gathers the form values on the UI thread and starts the submit.
     */
    private void getAllData() {
        // The submit goes ahead only when this check returns true; otherwise a toast asks for the
        // refund amount.
        if (CheckNumberUtil.checkEditTextIsNull(et_Rebate_price)) {
            int rtype = 0;
            String deal_type = tv_Rebate_dealType.getText().toString();//退款类型
            String reason_type = tv_Rebate_reason.getText().toString();
            String detail = et_Rebate_reasonDetail.getText().toString();//原因描述
            String price = et_Rebate_price.getText().toString();
            // The server type is chosen by matching the exact text set in onClick: refund only
            // gives 0, return and refund gives 1, exchange gives 2. Any other text, such as the
            // untouched label, leaves rtype at 0.
            if (deal_type.equals("退款(仅退款不退货)")) {
                rtype = 0;
            } else if (deal_type.equals("退货退款")) {
                rtype = 1;
            } else if (deal_type.equals("换货")) {
                rtype = 2;
            }
            waiting_dialog.show();
            // The live image list is passed on and then read on the background thread, after the
            // dialog is shown.
            submitApply(token, orderId, rtype, reason_type, price, detail, list_imgs);
        } else {
            ToastUtil.showToast_S(context, "请输入退款金额");
        }


    }

    /**
     * Builds one form with the fields and the image URLs, posts it, and turns the JSON reply into
     * a BackBean for message code 4.
     */
    private void submitApply(final String access_token, final String id, final int rtype, final String reason, final String price, final String content, final List<SubmitImgEntity> list) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody.Builder form = new FormBody.Builder();
                form.add("access_token", access_token)
                        .add("id", id)
                        .add("rtype", "" + rtype)
                        .add("reason", reason)
                        .add("price", price)
                        .add("content", content);
                // The key index is the list position and the add entry is skipped. Because images
                // sit before the add entry, five images give the keys images[0] through images[4]
                // with no gaps.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getItemType() == 1) {
                        form.add("images[" + i + "]", list.get(i).getData());
                    }
                }

                FormBody requestBody = form.build();

                final Request request = new Request.Builder()
                        .post(requestBody)
                        .url(stringUtil.getSubmitRebateData())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String s = response.body().string();
                        // An error page or an empty body is answered as a failed submit.
                        BackBean backBean = null;
                        try {
                            backBean = gson.fromJson(s, BackBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (backBean == null) {
                            handler.sendEmptyMessage(2);
                            return;
                        }
                        Message message = handler.obtainMessage();
                        message.what = 4;
                        message.obj = backBean;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // Routes the form buttons and the popup items; each popup item writes its fixed text into
        // its field and then closes its popup.
        switch (v.getId()) {
            case R.id.tv_Rebate_dealType:
                // Always asks for the three-choice layout, so pop_type1_1 is reached only when the
                // single-choice layout is shown.
                showPopupwindow_dealType("2");
                break;
            case R.id.tv_Rebate_reason:
                showPopupwindow_Reason();
                break;
            // Writes the same text as pop_type2_1, so getAllData maps it to rtype 0 as well.
            case R.id.pop_type1_1:
                //只退款
                tv_Rebate_dealType.setText("退款(仅退款不退货)");
                pop_dealType.dismiss();
                break;
            case R.id.pop_type2_1:
                //只退款
                tv_Rebate_dealType.setText("退款(仅退款不退货)");
                pop_dealType.dismiss();
                break;
            case R.id.pop_type2_2:
                //退货退款
                tv_Rebate_dealType.setText("退货退款");
                pop_dealType.dismiss();
                break;
            case R.id.pop_type2_3:
                //换货
                tv_Rebate_dealType.setText("换货");
                pop_dealType.dismiss();
                break;
            case R.id.pop_reason_1:
                //不想要了
                tv_Rebate_reason.setText("不想要了");
                pop_reason.dismiss();
                break;
            case R.id.pop_reason_2:
                //卖家缺货
                tv_Rebate_reason.setText("卖家缺货");
                pop_reason.dismiss();
                break;
            case R.id.pop_reason_3:
                //拍错了
                tv_Rebate_reason.setText("拍错了/订单信息错误");
                pop_reason.dismiss();
                break;
            case R.id.pop_reason_4:
                //其它
                tv_Rebate_reason.setText("其它");
                pop_reason.dismiss();
                break;
            case R.id.tv_Rebate_cancle:
                finish();
                break;
            case R.id.tv_Rebate_submit:
                //下一步提交申请
                getAllData();
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Reads the upload reply; on code 0 it adds data.url as a new image entry, and otherwise it
     * shows the server message. A reply that is not JSON is only printed.
     */
    private void parsePictureData(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("message");
            if (code == 0) {
                JSONObject obj2 = jsonObject.getJSONObject("data");
                String img_url = obj2.getString("url");
                SubmitImgEntity entity = new SubmitImgEntity(1, img_url);
                // Inserting at 0 keeps the add entry last. The cap trims index 6; with five images
                // and the add entry, the new image makes seven entries, and dropping index 6
                // removes the add entry, leaving six images.
                list_imgs.add(0, entity);
                if (list_imgs.size() > 6) {
                    list_imgs.remove(6);
                }
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.showToast_S(context, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the page data; on code 0 it shows the largest refundable amount and loads any earlier
     * refund images, and otherwise it shows the server message.
     */
    private void parsePageData(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("message");
            if (code == 0) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                //最大退款金额
                maxPrice = jsonObject1.getInt("price");
                tv_Rebate_maxrebate.setText("" + maxPrice);
                //退款图片
                String imgs = jsonObject1.getString("refund");
                // The literal "false" means there is no earlier refund, and the image list then
                // keeps only the add entry.
                if (!imgs.equals("false")) {
                    parseRefund(imgs);
                }
            } else {
                ToastUtil.showToast_S(context, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Expects an object whose "imgs" array holds URL strings and adds each one as an image entry.
     */
    private void parseRefund(String s) {
        try {
            JSONObject json = new JSONObject(s);
            JSONArray jsonArray = json.getJSONArray("imgs");

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String imgPath = (String) jsonArray.get(i);
                    SubmitImgEntity entity = new SubmitImgEntity(1, imgPath);
                    // Each URL is inserted at index 0, so the order is reversed: [a, b, c] becomes
                    // c, b, a and then the add entry.
                    list_imgs.add(0, entity);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //判断列表中是否存在添加按钮
    private boolean isExit(List<SubmitImgEntity> list) {
        // Returns true at the first entity of type 0, that is, the add entry; an empty list
        // returns false.
        boolean flag = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getItemType() == 0) {
                flag = true;
                break;
            }
        }
        return flag;
    }


}
