/*
 * Hosts a CaptureFragment from the zxing library inside fl_scan_container and returns its decode
 * outcome to the caller. initView attaches analyzeCallback to the fragment before adding it. Both
 * callback paths set RESULT_OK and finish, so the caller must tell success from failure by the
 * RESULT_TYPE int in the extras, not by the result code. The back button finishes without setting
 * any result.
 */
package com.example.administrator.me.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.githang.statusbar.StatusBarCompat;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * 扫描二维码界面：在 fl_scan_container 中显示扫描视图，扫描结果以 result_type / result_string 返回给调用者
 */
public class ScanCodeActivty extends Activity implements View.OnClickListener {
    private ImageView img_back;
    private TextView tv_title;
    private CaptureFragment captureFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_scan_code);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        tv_title.setText("扫一扫");
        img_back.setOnClickListener(this);

        captureFragment = new CaptureFragment();
        // The callback is attached before the fragment transaction, so the fragment already has it
        // when it starts decoding.
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getFragmentManager().beginTransaction().replace(R.id.fl_scan_container, captureFragment).commit();
    }

    //二维码解析回调
    private CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
            bundle.putString(CodeUtils.RESULT_STRING, result);
            resultIntent.putExtras(bundle);
            // RESULT_OK is used for success and failure alike; only RESULT_TYPE says which one
            // happened.
            setResult(RESULT_OK, resultIntent);
            finish();
        }

        @Override
        public void onAnalyzeFailed() {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED);
            // On failure RESULT_STRING is still put, as an empty string, so a caller reading it
            // gets an empty value rather than a missing key.
            bundle.putString(CodeUtils.RESULT_STRING, "");
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Finishing here sets no result, so the caller receives RESULT_CANCELED with no
                // data Intent.
                finish();
                break;
        }
    }
}
