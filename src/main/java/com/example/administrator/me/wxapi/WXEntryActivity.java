/*
 * Receives callbacks from the WeChat SDK in an activity the SDK opens; onCreate hands the
 * launching intent to the API, which then calls onResp on this instance. A mini-program payment
 * result decides whether to open the success screen or go back to the order screen, passing along
 * the token and order id read from SpUtils. Any other response is only logged by its error code.
 * Every branch of onResp finishes the activity.
 */
package com.example.administrator.me.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.example.administrator.me.activity.PayOrderActivity;
import com.example.administrator.me.activity.PaySucceedActivity;
import com.example.administrator.me.utils.SpUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    public String TAG = "TAG";

    public WXEntryActivity() {
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument asks the SDK to check the app signature.
        this.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // This must run after the api is created, because handleIntent dispatches the response to
        // this handler.
        this.api.handleIntent(this.getIntent(), this);

    }

    public void onReq(BaseReq baseReq) {
    }

    public void onResp(BaseResp resp) {
        // Result returned from the launched mini program payment
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // extMsg is the text the mini program returned; only a case-insensitive "true" counts
            // as paid, so null or any other value takes the unpaid branch.
            String extra = ((WXLaunchMiniProgram.Resp) resp).extMsg;
            // Both values default to an empty string when nothing is stored, so the next screen
            // may get empty extras.
            String token = (String) SpUtils.get(this, "access_token", "");
            String orderId = (String) SpUtils.get(this, "orderId", "");
            if ("true".equalsIgnoreCase(extra)) {
                Toast.makeText(this, "支付成功！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, PaySucceedActivity.class);
                // The extra key is "orderid", while the stored key is "orderId"; the target
                // screens read the lowercase name.
                intent.putExtra("access_token", token).putExtra("orderid", orderId).putExtra("paytype", "微信支付");
                startActivity(intent);

            } else {
                Toast.makeText(this, "未支付！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, PayOrderActivity.class);
                intent.putExtra("access_token", token).putExtra("orderid", orderId);
                startActivity(intent);
            }
            // Finishing takes this callback activity off the back stack, and the return skips the
            // error-code switch.
            finish();
            return;
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                String transaction = resp.transaction;
                // A null transaction is taken to mean a login response, whose authorization code
                // is read from SendAuth.Resp and only logged.
                if (transaction == null) {
                    String code = ((SendAuth.Resp) resp).code;
                    Log.e(TAG, "onResp: " + code);
                }
                finish();
                break;
            // Cancel, denial, unsupported and unknown codes differ only in their log text; each
            // one closes the activity.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.e(TAG, "onResp: ERR_USER_CANCEL---2");
                finish();
                break;

            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.e(TAG, "onResp: ERR_AUTH_DENIED---4");
                finish();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Log.e(TAG, "onResp: ERR_UNSUPPORT---5");
                finish();
                break;
            default:
                Log.e(TAG, "onResp: unknow--");
                finish();
                break;
        }
    }
}
