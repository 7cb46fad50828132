/*
 * Shows and edits the signed-in user's profile. It fetches the avatar, nickname and mobile number
 * for the access token from the launching intent. The user can pick a new avatar image, which is
 * compressed and uploaded, and can post the nickname with the current avatar value to save. Each
 * request is enqueued with OkHttp, and its callback forwards the result to the main-thread handler
 * as a numbered message, so all view changes happen on the UI thread. avatar_submit links the
 * steps: the fetch sets it, a successful upload replaces it, and the save sends it.
 */
package com.example.administrator.me.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.usercenter_entity.BackBean;
import com.example.administrator.me.utils.AniUtil;
import com.example.administrator.me.utils.CheckNumberUtil;
import com.example.administrator.me.utils.FileUtil;
import com.example.administrator.me.utils.GlideImageLoader;
import com.example.administrator.me.utils.ImageUtil;
import com.example.administrator.me.utils.SpUtils;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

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
import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageActivity extends Activity implements View.OnClickListener {
    private Context context = this;
    private GlideImageLoader imageLoader = new GlideImageLoader();
    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();
    private String token = "";
    private ImageView img_back;
    private TextView tv_title;
    private LinearLayout ll_UserMessage;
    private ImageView img_userIcon;
    private EditText et_niceName;
    private TextView tv_mobile;
    private Button btn_save;
    private LinearLayout ll_waiting;
    private LinearLayout ll_network;
    private TextView tv_network;
    /**
     * Request code for the image picker; onActivityResult only acts on results that carry this
     * same value.
     */
    private int IMAGE = 100;
    /**
     * Avatar value sent by the save request. It stays empty until the profile fetch fills it from
     * the reply's avatar field. A successful upload then replaces it with the returned url, which
     * is displayed with StringUtil.URL_pic prepended, while the fetched value is displayed as is.
     */
    private String avatar_submit = "";
    private File actualImage;
    /**
     * Compressed copy of actualImage. submitAvatar reads this field for the upload body, so it
     * must be set before submitAvatar runs, as compressImage does.
     */
    private File compressedImage;
    private StringUtil stringUtil = new StringUtil();
    /**
     * Built on the main thread, so handleMessage runs there. The OkHttp callbacks post here by
     * what code: 0 fetch failed, 1 profile JSON, 2 upload or save failed, 3 upload JSON, 4 parsed
     * save reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //noInternet
                    ToastUtil.showToast_S(context, "检查网络连接");
                    netDonotWork();
                    break;
                case 1:
                    //用户信息
                    String user = (String) msg.obj;
                    parseUserData(user);
                    break;
                case 2:
                    //上传头像或保存失败
                    ToastUtil.showToast_S(context, "检查网络连接");
                    break;
                case 3:
                    //上传头像
                    String uploadAvatar = (String) msg.obj;
                    parseAvatarData(uploadAvatar);
                    break;
                case 4:
                    //保存
                    BackBean saveBean = (BackBean) msg.obj;
                    // Code 0 means saved: RefreshEvent tells other listeners to reload before this
                    // screen closes. Code 130 ends the session through LogoutEvent. Any other code
                    // only shows the server message and keeps the form open for another try.
                    if (saveBean.getCode() == 0) {
                        EventBus.getDefault().post(new RefreshEvent());
                        ToastUtil.showToast_S(context, saveBean.getMessage());
                        finish();
                    } else if (saveBean.getCode() == 130) {
                        ToastUtil.showToast_S(context, saveBean.getMessage());
                        EventBus.getDefault().post(new LogoutEvent());
                        finish();
                    } else {
                        ToastUtil.showToast_S(context, saveBean.getMessage());
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_message);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        Intent intent = getIntent();
        // getStringExtra gives null if the launcher did not set the extra; the value is reused for
        // every request made from this screen.
        token = intent.getStringExtra("access_token");
        initView();
    }


    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        ll_UserMessage = findViewById(R.id.ll_UserMessage);
        img_userIcon = findViewById(R.id.img_UserMessage_userIcon);
        et_niceName = findViewById(R.id.et_UserMessage_nickname);
        tv_mobile = findViewById(R.id.tv_UserMessage_mobile);
        btn_save = findViewById(R.id.btn_UserMessage_save);

        ll_waiting = findViewById(R.id.ll_waiting);
        ll_network = findViewById(R.id.ll_network);
        tv_network = findViewById(R.id.tv_network);

        tv_title.setText("用户资料");


        // The waiting view shows first; parseUserData or netDonotWork replaces it once the fetch
        // below answers.
        waitinState();
        img_back.setOnClickListener(this);
        tv_network.setOnClickListener(this);
        img_userIcon.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        getUserMessage(token);
    }

    private void getUserMessage(final String access_token) {
        // The thread only enqueues the call and then ends, since enqueue already runs the request
        // on OkHttp's own threads. The callbacks hand results to the handler rather than touching
        // views.
        new Thread() {
            @Override
            public void run() {
                super.run();
                RequestBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(stringUtil.getGetUserMsg())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read whatever the HTTP status, so an error page reaches
                        // parseUserData, whose JSONException branch shows the network view.
                        String user = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = user;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    private void submitAvatar(final String access_token, final File file) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
                // The part body comes from the compressedImage field, while the part name comes
                // from the file parameter; the only caller passes that same field, so both refer
                // to one file.
                RequestBody requestBody = RequestBody.create(MEDIA_TYPE_PNG, compressedImage);
                RequestBody requestBody2 = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("access_token", access_token)
                        .addFormDataPart("file", file.getName(), requestBody)
                        .build();
                Request request = new Request.Builder()
                        .post(requestBody2)
                        .url(stringUtil.getSubmitAvater())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Passed raw to parseAvatarData on the main thread, where a JSON error is
                        // only logged.
                        String user = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = user;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    private void saveUserMessage(final String access_token, final String avatar, final String nickname) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                RequestBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("avatar", avatar)
                        .add("nickname", nickname)
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(stringUtil.getSaveUserMessage())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String user = response.body().string();
                        // This reply is parsed here on the callback thread, unlike the other
                        // replies, which are parsed in the handler; message 4 therefore carries a
                        // BackBean, not a string.
                        BackBean backBean = null;
                        try {
                            backBean = gson.fromJson(user, BackBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //返回的不是数据（错误页或空），同请求失败处理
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without data there is no Uri to read, so the method returns. resultCode is not checked,
        // so any result with this request code and data is processed.
        if (data == null) {
            return;
        } else if (requestCode == IMAGE) {
            Uri selectedImage = data.getData();
            ImageUtil.getImageAbsolutePath(this, selectedImage);
            try {
                // If FileUtil.from throws, the exception is only logged, actualImage keeps its
                // previous value, and no upload starts.
                actualImage = FileUtil.from(context, data.getData());
                compressImage();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs after a pick: it compresses actualImage with Compressor's default settings on the
     * calling thread, then uploads the result.
     */
    public void compressImage() {
        // A null actualImage gets a toast instead of being passed to Compressor.
        if (actualImage == null) {
            ToastUtil.showToast_S(this, "没有选择图片");
        } else {
            // Compress image in main thread
            try {
                compressedImage = new Compressor(context).compressToFile(actualImage);
                submitAvatar(token, compressedImage);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each of the three state methods shows exactly one of the profile, network-error and waiting
     * layouts and hides the other two.
     */
    private void netDonotWork() {
        ll_UserMessage.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
    }

    private void waitinState() {
        ll_UserMessage.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
    }

    private void normalState() {
        ll_UserMessage.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_network:
                // Retry: the animation plays and the fetch is sent again. The network view stays
                // until the reply arrives, when parseUserData or another failure decides the
                // layout.
                AniUtil.forView(tv_network, 100, 2);
                getUserMessage(token);
                break;
            case R.id.img_UserMessage_userIcon://头像
                Intent getImage = new Intent();
                getImage.setAction(Intent.ACTION_PICK);
                getImage.setType("image/*");
                startActivityForResult(getImage, IMAGE);
                break;
            case R.id.btn_UserMessage_save:
                // A true result is treated as a filled-in nickname. The avatar sent is whatever
                // avatar_submit holds at this moment, so an upload still in flight is not waited
                // for.
                if (CheckNumberUtil.checkEditTextIsNull(et_niceName)) {
                    saveUserMessage(token, avatar_submit, et_niceName.getText().toString());
                } else {
                    ToastUtil.showToast_S(context, "请输入昵称信息");
                }
                break;
        }
    }


    /**
     * Reads the upload reply {code, message, data:{url}}. Code 0 stores url in avatar_submit and
     * shows it with StringUtil.URL_pic in front. Code 130 clears SpUtils storage, posts
     * LogoutEvent and closes. Other codes only show the message.
     */
    private void parseAvatarData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("message");
            if (code == 0) {
                ToastUtil.showToast_S(context, msg);
                JSONObject dataObject = jsonObject.getJSONObject("data");
                avatar_submit = dataObject.getString("url");
                imageLoader.displayImage(context, StringUtil.URL_pic + avatar_submit, img_userIcon);
            } else if (code == 130) {
                ToastUtil.showToast_S(context, msg);
                SpUtils.clear(context);
                EventBus.getDefault().post(new LogoutEvent());
                finish();
            } else {
                ToastUtil.showToast_S(context, msg);
            }
        } catch (JSONException e) {
            // A malformed body is only logged. The screen stays in its current layout.
            e.printStackTrace();
        }

    }

    /**
     * Reads the fetch reply {code, message, data:{avatar, nickname, mobile}}. Code 0 reveals the
     * profile layout and fills it. Code 130, with any message, shows it, clears SpUtils, posts
     * LogoutEvent and finishes. Any other code, or text that is not JSON, leaves the retry view
     * shown.
     */
    private void parseUserData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("message");
            if (code == 0) {
                normalState();
                JSONObject dataObject = jsonObject.getJSONObject("data");
                // Kept so that a save without a new upload sends the current avatar back
                // unchanged.
                avatar_submit = dataObject.getString("avatar");
                String nickName = dataObject.getString("nickname");
                String mobile = dataObject.getString("mobile");
                // Unlike the upload reply, the fetched avatar is displayed as given, without
                // URL_pic in front.
                imageLoader.displayImage(context, avatar_submit, img_userIcon);
                et_niceName.setText("" + nickName);
                tv_mobile.setText(mobile);
            } else if (code == 130) {
                ToastUtil.showToast_S(context, msg);
                SpUtils.clear(context);
                EventBus.getDefault().post(new LogoutEvent());
                finish();
            } else {
                ToastUtil.showToast_S(context, msg);
                //数据错误，显示可点击重试的网络页
                netDonotWork();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            netDonotWork();
        }
    }


}
