/*
 * Drives the app's payment screens against the test shop server (`server`, from ShopTest), one
 * scenario per test. Each test puts an unpaid order straight into a shop's order list with
 * order(). It then opens the cashier through cashier(), taps a pay type and follows the activities
 * the screens start with next(). WeChat cannot take requests here, so a WeChat hand-off is
 * confirmed from the SDK's log and WeChat's replies are replayed into the wxapi activities by
 * wechatReply(). Outcomes are read back from the shared Order and Member objects. Some tests swap
 * server routes to make a step fail, and some of them put the route back afterwards.
 */
package com.example.administrator.me;

import static com.example.administrator.me.AddressTest.CUT;
import static com.example.administrator.me.AddressTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.administrator.me.activity.OrderListActivity;
import com.example.administrator.me.activity.PayOrderActivity;
import com.example.administrator.me.activity.PaySucceedActivity;
import com.example.administrator.me.activity.WeiChatePayActivity;
import com.example.administrator.me.app.App;
import com.example.administrator.me.utils.SpUtils;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.wxapi.WXEntryActivity;
import com.example.administrator.me.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Objects;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import shopserver.Member;
import shopserver.Order;
import shopserver.Req;
import shopserver.Route;
import shopserver.Shop;

public class PayTest extends ShopTest {

    /** An unpaid order of the mall's member with this mobile, as order.create.submit keeps it. */
    private Order order(int mall, String mobile, int goodsid, int total) {
        // The order is added directly to the shop's list, so the app can only learn of it through
        // the server's API. The member must already exist: memberByMobile(...).id is read without
        // a check.
        Shop shop = server.shop(mall);
        Order o = new Order();
        o.id = shop.newId();
        o.memberid = shop.memberByMobile(mobile).id;
        // The order number is built from the new id, so each order created in a test gets a
        // distinct number that the screens can be matched against.
        o.ordersn = "SH2026" + o.id;
        Order.Item item = new Order.Item();
        item.goodsid = goodsid;
        item.total = total;
        item.price = shop.goods(goodsid).marketprice;
        o.goods.add(item);
        // Both the goods price and the payable price are unit price times quantity: goods 3 at one
        // piece gives the 49.00 the cashier test expects.
        o.goodsprice = o.price = item.price * total;
        // Seconds, not milliseconds, since the creation time is kept as a Unix timestamp.
        o.createtime = System.currentTimeMillis() / 1000;
        shop.orders.add(o);
        return o;
    }

    private Intent payIntent(Class<?> screen, String token, Order o) {
        // The order id travels as a string extra, which is how every screen built from this intent
        // receives it.
        return new Intent(App.getInstance(), screen).putExtra("access_token", token).putExtra("orderid", String.valueOf(o.id));
    }

    /** The cashier for the order, once it has answered. */
    private PayOrderActivity cashier(String token, Order o) throws Exception {
        return cashier(payIntent(PayOrderActivity.class, token, o));
    }

    private PayOrderActivity cashier(Intent intent) throws Exception {
        // The toast seen before opening is remembered, so a failure can be told apart from an
        // earlier test's toast.
        String toast = ShadowToast.getTextOfLatestToast();
        PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, intent).setup().get();
        // Returns on either outcome: the order number is filled in once the order loaded, and a
        // new toast means the load was refused. Tests such as orderIsPaidOnceAndOnlyByItsMember
        // rely on the second case.
        waitFor(() -> !text(pay, R.id.tv_PayOrder_ordersn).isEmpty() || !Objects.equals(toast, ShadowToast.getTextOfLatestToast()));
        // A waitFor whose condition already holds is used throughout this class to let the
        // screen's pending work settle before state is read.
        waitFor(() -> true);
        return pay;
    }

    /** Taps the pay type's row and, when asked, "确定". */
    private void choose(Activity pay, int row, boolean confirm) {
        pay.findViewById(row).performClick();
        // Only pay types that ask first open an AlertDialog. Passing true for a row that shows
        // none would read a stale or null dialog.
        if (confirm) ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A reply as WeChat hands it to a wxapi activity: built by the SDK's own channel, with the key WeChat adds. */
    private static Intent wechatReply(Class<?> screen, BaseResp resp) {
        // The SDK's own MMessageActV2 channel builds the reply, so the intent's extras are laid
        // out exactly as the wxapi activity's handler reads them.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = App.getInstance().getPackageName();
        args.targetClassName = screen.getName();
        args.token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG;
        args.bundle = new Bundle();
        // toBundle writes the response's fields, such as extMsg, into the bundle that send()
        // attaches.
        resp.toBundle(args.bundle);
        MMessageActV2.send(App.getInstance(), args);
        // send() only records a started activity on the shadow application. That intent is taken
        // from it, and the token key is added to it before the test launches the activity itself.
        return shadowOf(App.getInstance()).getNextStartedActivity()
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
    }

    /** The SDK was handed the request and found no WeChat to take it. */
    private static boolean sentToAbsentWeChat() {
        // Any logged message under the SDK's tag that starts with "sendReq failed" counts. The
        // loop stops at the first match and otherwise returns false.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) if (l.msg.startsWith("sendReq failed")) return true;
        return false;
    }

    private static Intent next(Activity a) throws Exception {
        // peek leaves the intent in place while polling; only the final get removes it, so the
        // next call sees the following activity.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void cashierShowsOrderAmountAndPayTypes() throws Exception {
        // Mall 1's member 13800000001 with one piece of goods 3. The seeded balance is the 200.00
        // shown in the credit row.
        Order o = order(1, "13800000001", 3, 1);
        PayOrderActivity pay = cashier(signIn(), o);
        assertEquals(o.ordersn, text(pay, R.id.tv_PayOrder_ordersn));
        assertEquals("￥49.00", text(pay, R.id.tv_PayOrder_price));
        assertEquals("￥200.00", text(pay, R.id.tv_PayType_credit_yu));
        for (int row : new int[]{R.id.item_PayType_wechat, R.id.item_PayType_alipay, R.id.item_PayType_cash})
            assertTrue(pay.findViewById(row) != null);
    }

    @Test
    public void balancePaysTheOrderAndLowersTheBalance() throws Exception {
        Order o = order(1, "13800000001", 3, 1);
        String token = signIn();
        PayOrderActivity pay = cashier(token, o);
        // The balance row asks for confirmation, hence true.
        choose(pay, R.id.item_PayType_credit, true);
        Intent done = next(pay);
        assertEquals(PaySucceedActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("余额支付", done.getStringExtra("paytype"));
        assertEquals(String.valueOf(o.id), done.getStringExtra("orderid"));
        assertEquals(token, done.getStringExtra("access_token"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertEquals(Order.PAID, o.status);
        // 200.00 less the 49.00 order leaves 151.00. The tolerance absorbs floating-point rounding
        // of money kept as a double.
        assertEquals(151.0, server.shop(1).memberByMobile("13800000001").money, 0.001);
    }

    @Test
    public void wechatMiniProgramInMallAReportsNothingAndItsReplyOpensTheOrder() throws Exception {
        // With the default mall (A) and no confirmation dialog, the WeChat row hands off to a mini
        // program, and nothing is reported until WeChat replies.
        Order o = order(1, "13800000001", 2, 1);
        String token = signIn();
        PayOrderActivity pay = cashier(token, o);
        choose(pay, R.id.item_PayType_wechat, false);
        waitFor(PayTest::sentToAbsentWeChat);
        // The order id is stored in SharedPreferences before the hand-off, so the reply can later
        // say which order it was about.
        assertEquals(String.valueOf(o.id), SpUtils.get(pay, "orderId", ""));
        // No toast and no new screen: an absent WeChat produces only the SDK log line.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(Order.UNPAID, o.status);

        // An extMsg other than "true" is treated as unpaid. The reply shows a toast and reopens
        // the cashier for the stored order.
        WXLaunchMiniProgram.Resp unpaid = new WXLaunchMiniProgram.Resp();
        unpaid.extMsg = "fail";
        WXEntryActivity reply = Robolectric.buildActivity(WXEntryActivity.class, wechatReply(WXEntryActivity.class, unpaid)).setup().get();
        assertEquals("未支付！", ShadowToast.getTextOfLatestToast());
        PayOrderActivity again = cashier(shadowOf(reply).getNextStartedActivity());  // the screen the reply starts
        assertEquals(o.ordersn, text(again, R.id.tv_PayOrder_ordersn));

        // extMsg "true" makes the reply start the success screen for the same stored order id.
        WXLaunchMiniProgram.Resp paid = new WXLaunchMiniProgram.Resp();
        paid.extMsg = "true";
        reply = Robolectric.buildActivity(WXEntryActivity.class, wechatReply(WXEntryActivity.class, paid)).setup().get();
        Intent started = shadowOf(reply).getNextStartedActivity();
        assertEquals(PaySucceedActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(String.valueOf(o.id), started.getStringExtra("orderid"));
        assertEquals("微信支付", started.getStringExtra("paytype"));
    }

    @Test
    public void wechatPayInMallBStaysUnpaidUntilTheOrderIsPaid() throws Exception {
        // Mall B needs both the stored mall choice and the matching base URL, since the app reads
        // them separately.
        SpUtils.put(App.getInstance(), "currentMall", "B");
        App.getInstance().setBaseUrl(StringUtil.URL_Copy);
        Shop b = server.shop(3);
        // A session is opened on shop 3 directly; signIn() serves mall 1's member.
        String token = b.newSession(b.memberByMobile("13900000003"));
        Order o = order(3, "13900000003", 102, 1);
        PayOrderActivity pay = cashier(token, o);
        // In mall B the WeChat row asks for confirmation first, unlike mall A.
        choose(pay, R.id.item_PayType_wechat, true);
        waitFor(PayTest::sentToAbsentWeChat);  // after order.pay.check and order.pay.weixinpay

        // The same empty PayResp is sent both times, so whether the reply counts as paid depends
        // only on the order's status on the server.
        Robolectric.buildActivity(WXPayEntryActivity.class, wechatReply(WXPayEntryActivity.class, new PayResp())).setup();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Order.UNPAID, o.status);

        o.status = Order.PAID;  // paid elsewhere: only the test can do this
        Robolectric.buildActivity(WXPayEntryActivity.class, wechatReply(WXPayEntryActivity.class, new PayResp())).setup();
        // The success screen is started by the cashier still waiting for the reply, not by
        // WXPayEntryActivity.
        Intent done = next(pay);
        assertEquals(PaySucceedActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("微信支付", done.getStringExtra("paytype"));
    }

    @Test
    public void alipayPageLoadsAndPollsUnpaidUntilTheOrderIsPaid() throws Exception {
        Order o = order(1, "13800000001", 4, 1);
        String token = signIn();
        PayOrderActivity pay = cashier(token, o);
        // Alipay leads to a separate web page screen, with paytype telling that screen which
        // method to load.
        choose(pay, R.id.item_PayType_alipay, true);
        Intent page = next(pay);
        assertEquals("alipay", page.getStringExtra("paytype"));

        // The controller is kept so the screen can be destroyed at the end, which ends its
        // polling.
        ActivityController<WeiChatePayActivity> c = Robolectric.buildActivity(WeiChatePayActivity.class, page).setup();
        WeiChatePayActivity web = c.get();
        WebView view = web.findViewById(R.id.web_pay);
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        String url = shadowOf(view).getLastLoadedUrl();
        // The loaded URL is fetched outside the WebView. The "\\A" delimiter makes next() return
        // the whole body in one token.
        try (Scanner in = new Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            String html = in.next();
            assertTrue(html.contains(o.ordersn) && html.contains("￥89.00") && html.contains("等待支付"));
        }
        for (int i = 0; i < 10; i++) waitFor(() -> true);  // polls answer unpaid
        assertNull(shadowOf(web).getNextStartedActivity());

        o.status = Order.PAID;  // paid elsewhere: only the test can do this
        // Once the order is marked paid, the next poll starts the success screen with the Alipay
        // label.
        Intent done = next(web);
        assertEquals(PaySucceedActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("支付宝支付", done.getStringExtra("paytype"));
        c.destroy();
    }

    @Test
    public void cashShowsItsToast() throws Exception {
        Order o = order(1, "13800000001", 3, 1);
        PayOrderActivity pay = cashier(signIn(), o);
        // Cash shows only a toast and changes neither the order nor the screen.
        choose(pay, R.id.item_PayType_cash, false);
        assertEquals("现金支付", ShadowToast.getTextOfLatestToast());
        assertEquals(Order.UNPAID, o.status);
    }

    @Test
    public void paySucceedShowsTheTypeAndLeadsToOrdersOrTheMemberCentre() throws Exception {
        Order o = order(1, "13800000001", 3, 1);
        // The success screen is opened directly with the extras the cashier would pass.
        Intent in = payIntent(PaySucceedActivity.class, signIn(), o).putExtra("paytype", "余额支付");
        PaySucceedActivity done = Robolectric.buildActivity(PaySucceedActivity.class, in).setup().get();
        assertEquals("余额支付", text(done, R.id.tv_paySucceed_payType));
        assertEquals(View.VISIBLE, done.findViewById(R.id.tv_paySucceed_payType).getVisibility());
        done.findViewById(R.id.btn_paySucceed_orderDetail).performClick();
        assertEquals(OrderListActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertTrue(done.isFinishing());

        // A fresh screen is built because the first one finished after its button was tapped.
        done = Robolectric.buildActivity(PaySucceedActivity.class, in).setup().get();
        done.findViewById(R.id.btn_paySucceed_main).performClick();
        Intent main = shadowOf(done).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Index 3 is the tab MainActivity is asked to show; the default of 0 would mean the extra
        // was missing.
        assertEquals(3, main.getIntExtra("index", 0));
    }

    @Test
    public void shortBalanceIsRefusedAndLeavesOrderAndBalance() throws Exception {
        Order o = order(1, "13800000001", 1, 2);  // 258.00 against a balance of 200.00
        PayOrderActivity pay = cashier(signIn(), o);
        choose(pay, R.id.item_PayType_credit, true);
        // The refusal comes back from the server, hence the wait for the toast.
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(Order.UNPAID, o.status);
        assertEquals(200.0, server.shop(1).memberByMobile("13800000001").money, 0.001);
    }

    @Test
    public void orderIsPaidOnceAndOnlyByItsMember() throws Exception {
        Order o = order(1, "13800000001", 3, 1);
        String token = signIn();
        // Both screens load the order while it is still unpaid, so the second one still offers
        // payment.
        PayOrderActivity first = cashier(token, o), second = cashier(token, o);
        choose(first, R.id.item_PayType_credit, true);
        next(first);
        choose(second, R.id.item_PayType_credit, true);  // opened before the payment
        waitFor(() -> "订单已支付".equals(ShadowToast.getTextOfLatestToast()));
        // 151.00 shows the balance was charged once, for the first payment only.
        assertEquals(151.0, server.shop(1).memberByMobile("13800000001").money, 0.001);

        // A second member of mall 1 whose order is then opened with the first member's token.
        Member other = new Member();
        other.id = server.shop(1).newId();
        other.mobile = "13800000009";
        server.shop(1).members.add(other);
        // The return value is not used: cashier() returns once the refusal toast appears.
        cashier(token, order(1, "13800000009", 3, 1));
        assertEquals("订单未找到", ShadowToast.getTextOfLatestToast());

        // A token the server never issued is answered as an expired login.
        cashier("expired", o);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lostNetworkDuringBalancePaymentClosesTheProgressDialog() throws Exception {
        Order o = order(1, "13800000001", 3, 1);
        PayOrderActivity pay = cashier(signIn(), o);
        // Each pass cuts the connection at one of the two balance-payment requests: the check
        // first, then the completion.
        for (String step : new String[]{"order.pay.check", "order.pay.complete"}) {
            // The original route is kept so it can be restored before the next pass cuts the other
            // step.
            Route route = server.routes.get("api:" + step);
            server.api(step, CUT);
            choose(pay, R.id.item_PayType_credit, true);
            waitFor(() -> true);  // the button's listener shows the progress dialog
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog);
            // The dialog must close on the failed request, or it would stay over the cashier.
            waitFor(() -> !progress.isShowing());
            assertEquals("检查网络连接", ShadowToast.getTextOfLatestToast());
            server.api(step, route);
        }
        assertEquals(Order.UNPAID, o.status);
    }

    @Test
    public void payInfoWithoutItsObjectsShowsTheFailureToast() throws Exception {
        PayOrderActivity pay = cashier(signIn(), order(1, "13800000001", 2, 1));
        // The pay-info call succeeds but returns an empty map. The WeChat path must treat the
        // missing objects as a failure rather than a hand-off.
        server.api("order.juhepay.getJoinpayInfo", req -> Req.ok(Req.map()));
        choose(pay, R.id.item_PayType_wechat, false);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void payPageRetriesItsLinkAndDropsALinkAnsweredAfterClosing() throws Exception {
        Intent page = payIntent(WeiChatePayActivity.class, signIn(), order(1, "13800000001", 4, 1)).putExtra("paytype", "alipay");
        // The real QR-link route is kept for the retry and for the delayed second run.
        Route link = server.routes.get("api:order.pay.get_pay_qr");
        // An HTML page in place of the expected reply makes the link request fail, which shows the
        // network view.
        server.api("order.pay.get_pay_qr", req -> "<html>500</html>");
        ActivityController<WeiChatePayActivity> c = Robolectric.buildActivity(WeiChatePayActivity.class, page).setup();
        WeiChatePayActivity web = c.get();
        waitFor(() -> web.findViewById(R.id.ll_network).getVisibility() == View.VISIBLE);
        server.api("order.pay.get_pay_qr", link);
        // Tapping the network view asks for the link again, now answered by the restored route.
        web.findViewById(R.id.tv_network).performClick();
        WebView view = web.findViewById(R.id.web_pay);
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        c.pause().stop().destroy();

        CountDownLatch gate = new CountDownLatch(1);
        // The handler holds the link request for up to ten seconds, so the screen can be closed
        // while it is still outstanding.
        server.api("order.pay.get_pay_qr", req -> { gate.await(10, TimeUnit.SECONDS); return link.handle(req); });
        c = Robolectric.buildActivity(WeiChatePayActivity.class, page).setup();
        // The screen is destroyed before the gate opens, so the link arrives at a closed screen.
        c.pause().stop().destroy();  // back before the link came
        gate.countDown();
        // The late reply is handled with the destroyed activity passed to AddressTest's settle.
        settle(c.get());
    }
}
