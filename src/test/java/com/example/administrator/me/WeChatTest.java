/*
 * Feeds WXEntryActivity replies the way the WeChat SDK delivers them: MMessageActV2.send builds an
 * intent and starts it, and Robolectric records that start instead of running it. Each test then
 * builds the activity from the recorded intent. The tests check that a log-in reply logs its code,
 * that a mini-program payment reply opens the paid or the unpaid screen, and that every reply
 * finishes the screen. A hand-made intent without the SDK's marks must leave the screen open.
 */
package com.example.administrator.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.administrator.me.activity.PayOrderActivity;
import com.example.administrator.me.activity.PaySucceedActivity;
import com.example.administrator.me.activity.WeiXinLoginActivity;
import com.example.administrator.me.app.App;
import com.example.administrator.me.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The WeChat reply screen run with the SDK's reply intents (WeChat itself cannot be had), and the WeChat log-in layout. */
public class WeChatTest extends ShopTest {

    /**
     * The intent WeChat's reply arrives in, built by the SDK's own channel as WeChat would send it (with the SDK's
     * checksum); the SDK refuses an intent without WeChat's token (handleIntent: "intent not from weixin msg").
     */
    private static Intent reply(BaseResp resp) {
        // toBundle writes the reply's fields into the bundle, and the token is added so the SDK
        // takes the message as WeChat's.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // Targets the app's own WXEntryActivity, and send adds the checksum extras the SDK checks
        // on arrival.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = App.getInstance().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG;
        args.bundle = bundle;
        MMessageActV2.send(App.getInstance(), args);
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        // Fails the test if send refused the arguments and started nothing.
        assertNotNull(intent);
        return intent;
    }

    private static WXEntryActivity run(BaseResp resp) {
        // setup runs onCreate, where the activity passes the intent to the SDK, so onResp has run
        // before this returns.
        return Robolectric.buildActivity(WXEntryActivity.class, reply(resp)).setup().get();
    }

    @Test
    public void logInReplyGivesTheAuthCode() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The code is arbitrary: the expected log line is "onResp: " followed by this code, under
        // the tag "TAG".
        resp.code = "0a1b2c";
        WXEntryActivity a = run(resp);
        assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.equals("onResp: 0a1b2c")));
        assertTrue(a.isFinishing());  // no blank screen left behind
        // A log-in reply that carries the transaction "share" and no code must finish the screen
        // too.
        SendAuth.Resp other = new SendAuth.Resp();
        other.transaction = "share";
        assertTrue(run(other).isFinishing());
    }

    @Test
    public void miniProgramPaymentReplyOpensTheResultScreen() {
        WXLaunchMiniProgram.Resp paid = new WXLaunchMiniProgram.Resp();
        // The extMsg "true" leads to the success toast and PaySucceedActivity, while "false" leads
        // to the unpaid toast and PayOrderActivity.
        paid.extMsg = "true";
        WXEntryActivity a = run(paid);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(PaySucceedActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        WXLaunchMiniProgram.Resp unpaid = new WXLaunchMiniProgram.Resp();
        unpaid.extMsg = "false";
        WXEntryActivity b = run(unpaid);
        assertEquals("未支付！", ShadowToast.getTextOfLatestToast());
        assertEquals(PayOrderActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertTrue(b.isFinishing());
    }

    @Test
    public void cancelledOrDeniedRepliesCloseTheScreen() {
        // Each of the three error codes must finish the screen.
        for (int err : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_UNSUPPORT}) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = err;
            assertTrue(run(resp).isFinishing());
        }
        SendAuth.Resp shared = new SendAuth.Resp();
        shared.transaction = "barginType";
        assertTrue(run(shared).isFinishing());

        // a cancel reply that WeChat did not send is refused by the SDK: onResp never runs, the screen stays
        Intent forged = new Intent(App.getInstance(), WXEntryActivity.class);
        Bundle bundle = new Bundle();
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancel.toBundle(bundle);
        // The intent carries the reply's fields but neither the WeChat token nor the checksum.
        forged.putExtras(bundle);
        assertFalse(Robolectric.buildActivity(WXEntryActivity.class, forged).setup().get().isFinishing());
    }

    @Test
    public void weiXinLoginShowsItsLayout() {
        WeiXinLoginActivity a = Robolectric.buildActivity(WeiXinLoginActivity.class).setup().get();
        // The content frame's first child is the layout root, and its first child is expected to
        // be the title.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("微信登录", ((TextView) root.getChildAt(0)).getText().toString());
    }
}
