/*
 * Shows the payment result screen with the "paytype" extra and offers two ways out: the order
 * list, or MainActivity with an "index" of 3. Both buttons finish this activity after starting the
 * next one, and the back arrow is hidden, so the buttons are the only way out shown on screen.
 */
package com.example.administrator.me.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.me.MainActivity;
import com.example.administrator.me.R;
import com.githang.statusbar.StatusBarCompat;

public class PaySucceedActivity extends Activity implements View.OnClickListener {

    private Context context = this;
    private String payType = "";

    private ImageView img_back;
    private TextView tv_title, tv_payType;
    private Button btn_orderDetail, btn_main;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pay_succeed);
        StatusBarCompat.setStatusBarColor(PaySucceedActivity.this, Color.WHITE);
        payType = getIntent().getStringExtra("paytype");
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        tv_payType = findViewById(R.id.tv_paySucceed_payType);
        btn_orderDetail = findViewById(R.id.btn_paySucceed_orderDetail);
        btn_main = findViewById(R.id.btn_paySucceed_main);

        tv_title.setText("支付结果");
        // An empty or missing pay type hides the label but keeps its space in the layout.
        if (TextUtils.isEmpty(payType)) {
            tv_payType.setVisibility(View.INVISIBLE);
        }
        // With a null pay type the concatenation gives the text "null", which stays hidden because
        // of the check above.
        tv_payType.setText("" + payType);

        img_back.setVisibility(View.INVISIBLE);

        img_back.setOnClickListener(this);
        btn_orderDetail.setOnClickListener(this);
        btn_main.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back://返回
                finish();
                break;
            case R.id.btn_paySucceed_orderDetail://查看订单
                startActivity(new Intent(context, OrderListActivity.class));
                // Finishing removes this result screen, so pressing back from the order list does
                // not return to it.
                finish();
                break;
            case R.id.btn_paySucceed_main://返回首页
                Intent intent = new Intent(context, MainActivity.class);
                // This screen always sends 3 as the "index" extra.
                intent.putExtra("index", 3);
                startActivity(intent);
                finish();
                break;
        }
    }
}
