/*
 * Takes a redemption code from typed text, a camera scan or a picture picked from the gallery, and
 * opens ResultActivity with that code as "data" plus the "access_token" read in onCreate. Typed
 * codes go through isInput and then searchCode. The scan icon goes through ButtonOnClickListener
 * and cameraTask, which checks the camera permission before the private onClick() starts
 * ScanCodeActivty. Scan and gallery replies come back through onActivityResult, which picks its
 * branch by request code. Permission replies are passed on to EasyPermissions, which then calls
 * onPermissionsGranted or onPermissionsDenied and reruns cameraTask.
 */
package com.example.administrator.me.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.example.administrator.me.utils.CheckNumberUtil;
import com.example.administrator.me.utils.ImageUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PastCodeActivity extends Activity implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks {

    private Context context = this;
    /**
     * Set once in onCreate and copied unchanged into every ResultActivity launch; stays null if
     * the starting intent carried no "access_token" extra.
     */
    private String token = "";

    /**
     * The three request codes let onActivityResult tell the replies apart; 101 also labels the
     * settings dialog, so coming back from settings lands in the REQUEST_CAMERA_PERM branch.
     */
    public static final int REQUEST_CAMERA_PERM = 101;//摄像权限请求码
    public static final int REQUEST_CODE = 111;//扫描二维码请求码
    public static final int REQUEST_IMAGE = 112;//图片二维码请求码

    private ImageView img_back, img_scan;
    private TextView tv_title, tv_album;
    private EditText et_pastCode;
    private Button btn_pastCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_past_code);
        StatusBarCompat.setStatusBarColor(PastCodeActivity.this, Color.WHITE);

        token = getIntent().getStringExtra("access_token");

        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);

        et_pastCode = findViewById(R.id.et_pastCode);
        btn_pastCode = findViewById(R.id.btn_pastCode);
        img_scan = findViewById(R.id.img_scan);
        tv_album = findViewById(R.id.tv_album);

        tv_title.setText("兑换码查询");
        img_back.setOnClickListener(this);
        // Uses its own listener rather than this activity's onClick(View), so a tap on the scan
        // icon always passes the permission check in cameraTask first.
        img_scan.setOnClickListener(new ButtonOnClickListener());
        btn_pastCode.setOnClickListener(this);
        tv_album.setOnClickListener(this);
    }

    /**
     * 判断输入框是否有内容
     */
    private void isInput(EditText editText) {
        //判断是否输入了兑换码
        if (CheckNumberUtil.checkEditTextIsNull(editText)) {
            // A code is searched only when checkEditTextIsNull returns true; otherwise the toast
            // below asks for input and nothing is launched.
            searchCode(token, editText.getText().toString());
        } else {
            ToastUtil.showToast_S(context, "请先输入兑换码");
        }
    }

    /**
     * 查询兑换码
     */
    private void searchCode(String token, String data) {
        // The typed path, the camera path and the gallery path all use the same two extra keys, so
        // ResultActivity receives the same shape of intent from each source.
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("access_token", token);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back://返回
                finish();
                break;
            case R.id.btn_pastCode://搜索
                isInput(et_pastCode);
                break;
            case R.id.tv_album://相册
                // Picks any image type; the chosen image's Uri comes back in onActivityResult
                // under REQUEST_IMAGE.
                Intent getImage = new Intent();
                getImage.setAction(Intent.ACTION_PICK);
                getImage.setType("image/*");
                startActivityForResult(getImage, REQUEST_IMAGE);
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        ToastUtil.showToast_S(context, "获取权限成功");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        ToastUtil.showToast_S(context, "获取权限失败");

        /**
         * 若是在权限弹窗中，用户勾选了'NEVER ASK AGAIN.'或者'不在提示'，且拒绝权限。
         * 这时候，需要跳转到设置界面去，让用户手动开启。
         */
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // The dialog carries REQUEST_CAMERA_PERM, so the return from the system settings
            // screen is reported to onActivityResult with that code.
            new AppSettingsDialog.Builder(this, "当前App需要申请camera权限,需要打开设置页面么?")//
                    .setTitle("权限申请")//
                    .setPositiveButton("确认")//
                    .setNegativeButton("取消", null)//
                    .setRequestCode(REQUEST_CAMERA_PERM)//
                    .build()
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描二维码结果
        if (requestCode == REQUEST_CODE) {
            // A scanner reply with no intent or no extras is dropped without any message.
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // Any result_type other than the two CodeUtils constants falls through with no action.
            if (bundle.getInt("result_type") == CodeUtils.RESULT_SUCCESS) {
                String string = bundle.getString("result_string");
                Intent intent = new Intent(context, ResultActivity.class);
                intent.putExtra("data", string);
                intent.putExtra("access_token", token);
                startActivity(intent);
            } else if (bundle.getInt("result_type") == CodeUtils.RESULT_FAILED) {
                ToastUtil.showToast_S(context, "解析二维码失败");
            }
        } else if (requestCode == REQUEST_IMAGE) {// 解析所选图片中的二维码
            if (data != null) {
                Uri uri = data.getData();
                try {
                    // The Uri is turned into a file path by ImageUtil, and CodeUtils decodes the
                    // QR code from that file; a success is forwarded exactly like a camera scan.
                    // An exception from either step is only printed, so the user sees no toast.
                    CodeUtils.analyzeBitmap(ImageUtil.getImageAbsolutePath(this, uri), new CodeUtils.AnalyzeCallback() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                            Intent intent = new Intent(context, ResultActivity.class);
                            intent.putExtra("data", result);
                            intent.putExtra("access_token", token);
                            startActivity(intent);
                        }

                        @Override
                        public void onAnalyzeFailed() {
                            ToastUtil.showToast_S(context, "解析二维码失败");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_CAMERA_PERM) {
            // The permission is not checked again here, so the user has to tap the scan icon again
            // to open the scanner.
            ToastUtil.showToast_S(context, "从设置页面返回...");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this hand-off, EasyPermissions would never call onPermissionsGranted,
        // onPermissionsDenied or the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, PastCodeActivity.this);
    }

    /**
     * EasyPermissions calls this again once every permission in a REQUEST_CAMERA_PERM request is
     * granted, so the scanner opens without a second tap.
     */
    @AfterPermissionGranted(REQUEST_CAMERA_PERM)
    public void cameraTask() {
        if (EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA)) {
            // Calls the private no-argument onClick, not the View click handler.
            onClick();
        } else {
            //没有权限，进行权限请求
            EasyPermissions.requestPermissions(this, "需要请求camera权限", REQUEST_CAMERA_PERM, Manifest.permission.CAMERA);
        }
    }

    class ButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            //请求扫描二维码权限
            cameraTask();
        }
    }

    /**
     * Starts the scanner for a result; its answer is handled under REQUEST_CODE in
     * onActivityResult.
     */
    private void onClick() {
        //打开扫描二维码界面
        Intent intent = new Intent(context, ScanCodeActivty.class);
        startActivityForResult(intent, REQUEST_CODE);
    }
}
