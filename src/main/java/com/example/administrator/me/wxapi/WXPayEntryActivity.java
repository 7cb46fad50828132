/*
 * The pay SDK starts this activity with an Intent that carries the pay result. onCreate creates
 * the api object and hands that Intent to handleIntent, which calls back into onResp. onResp posts
 * the event and closes the screen. The api must be created in onCreate before onNewIntent can use
 * it.
 */
package com.example.administrator.me.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.example.administrator.me.event.CheckIsPayEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调：收到支付结果后通知 PayOrderActivity 向服务器查询支付状态，并关闭本页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //与 PayOrderActivity 注册的 APPID 一致
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A reused activity gets a later result through onNewIntent, so the new Intent replaces
        // the old one and is handled again.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            //支付结果以服务器查询为准
            EventBus.getDefault().post(new CheckIsPayEvent());
        }
        // finish runs for every response type, not only for payments, so the screen never stays
        // open after a result.
        finish();
    }
}
