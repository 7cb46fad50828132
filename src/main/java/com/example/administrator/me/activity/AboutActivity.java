/*
 * Shows a static About screen with a title, the app name from string resources and the installed
 * version name from AppUtils. onCreate sets the layout and a white status bar before initView
 * runs. initView must run after setContentView because it looks up the views. The back arrow is
 * the only click handled, and it closes the activity.
 */
package com.example.administrator.me.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.example.administrator.me.utils.AppUtils;
import com.githang.statusbar.StatusBarCompat;

//关于界面：显示应用名称和当前版本
public class AboutActivity extends Activity implements View.OnClickListener {
    private Context context = this;
    private ImageView img_back;
    private TextView tv_title;
    private TextView tv_about_name;
    private TextView tv_about_version;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        tv_about_name = findViewById(R.id.tv_about_name);
        tv_about_version = findViewById(R.id.tv_about_version);

        tv_title.setText("关于我们");
        tv_about_name.setText(getString(R.string.app_name));
        // The text shows whatever AppUtils.getVersionName returns for this context at runtime;
        // nothing is cached.
        tv_about_version.setText("当前版本 " + AppUtils.getVersionName(context));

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
