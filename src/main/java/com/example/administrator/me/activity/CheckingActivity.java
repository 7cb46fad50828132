/*
 * Shows a fixed notice that a partner application is under review, with the back arrow as the only
 * action. Nothing is loaded or polled. The title and message are hard-coded strings set once in
 * initView, and the back arrow only finishes the activity.
 */
package com.example.administrator.me.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.githang.statusbar.StatusBarCompat;

//合伙人申请审核中界面
public class CheckingActivity extends Activity implements View.OnClickListener {
    private ImageView img_back;
    private TextView tv_title;
    private TextView tv_checking;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_checking);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        tv_checking = findViewById(R.id.tv_checking);

        tv_title.setText("申请审核");
        // Overrides whatever text the layout declares for this view.
        tv_checking.setText("您的申请正在审核中，请耐心等待");

        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }
}
