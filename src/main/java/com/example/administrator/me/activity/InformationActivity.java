/*
 * Shows one image full screen, loaded by GlideImageLoader from the "url" intent extra. Its button
 * opens MainActivity and closes this screen, so pressing back does not return here.
 */
package com.example.administrator.me.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.me.MainActivity;
import com.example.administrator.me.R;
import com.example.administrator.me.utils.GlideImageLoader;
import com.githang.statusbar.StatusBarCompat;

public class InformationActivity extends Activity implements View.OnClickListener {
    private ImageView imageView;
    private TextView tv_information_know;
    private Context context=this;
    private GlideImageLoader imageLoader=new GlideImageLoader();

    private String url="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_information);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        //全屏，隐藏状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        url=getIntent().getStringExtra("url");

        initView();

    }

    private void initView() {
        imageView=findViewById(R.id.img_information);
        tv_information_know=findViewById(R.id.tv_information_know);

        tv_information_know.setOnClickListener(this);

        imageLoader.displayImage(context,url,imageView);

    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch (id){
            case R.id.tv_information_know:
                //直接跳转到首页
                startActivity(new Intent(context, MainActivity.class));
                finish();
                break;
        }
    }
}
