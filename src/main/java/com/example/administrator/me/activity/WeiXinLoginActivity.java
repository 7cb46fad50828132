/*
 * Inflates layout_weixin_login as its whole content view when created; the activity adds no
 * listeners, state or behavior of its own.
 */
package com.example.administrator.me.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.example.administrator.me.R;

public class WeiXinLoginActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_weixin_login);
    }
}
