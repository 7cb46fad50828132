/*
 * Tests the refund and withdrawal screens against the test shop server, reusing OrderTest's
 * helpers to open screens and read their RecyclerView rows. Orders, refunds and withdrawals are
 * set up directly on a Shop, and each action is checked both on screen and in the shop's records.
 * Failures come from routes replaced by an HTML error page, from OrderTest's droppable() switched
 * through a one-element boolean array, or from handlers that hold requests on CountDownLatches to
 * reorder replies. close() tears down the controllers collected in OrderTest.opened after every
 * test.
 */
package com.example.administrator.me;

import static com.example.administrator.me.OrderTest.confirm;
import static com.example.administrator.me.OrderTest.droppable;
import static com.example.administrator.me.OrderTest.next;
import static com.example.administrator.me.OrderTest.open;
import static com.example.administrator.me.OrderTest.order;
import static com.example.administrator.me.OrderTest.swipe;
import static com.example.administrator.me.OrderTest.text;
import static com.example.administrator.me.OrderTest.texts;
import static com.example.administrator.me.OrderTest.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.me.activity.CheckRebateProgressActivity;
import com.example.administrator.me.activity.ExchangedActivity;
import com.example.administrator.me.activity.OrderDetailActivity;
import com.example.administrator.me.activity.RebateActivity;
import com.example.administrator.me.activity.RebateDetailActivity;
import com.example.administrator.me.activity.RebateListActivity;
import com.example.administrator.me.app.App;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import shopserver.Member;
import shopserver.Order;
import shopserver.Route;
import shopserver.Shop;
import shopserver.Withdrawal;

/**
 * The refund form (RebateActivity), its progress (CheckRebateProgressActivity) and the returns list (ExchangedActivity);
 * the failures of the withdrawal list and its detail (RebateListActivity, RebateDetailActivity).
 */
public class RefundTest extends ShopTest {

    @After
    public void close() {
        // Tears down each controller collected in the shared static list and empties it, so no
        // screen or pending reply carries into the next test.
        for (ActivityController<?> c : OrderTest.opened) c.pause().stop().destroy();
        OrderTest.opened.clear();
    }

    /** Taps the add tile and answers the picker with a picture file, as a gallery app does. */
    private void pick(RebateActivity r, RecyclerView rv, int addTile) throws Exception {
        // The add tile sits after the pictures, so its position equals the number of pictures
        // already picked.
        row(rv, addTile, R.id.item_img_add).performClick();
        Intent picker = shadowOf(r).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        File f = new File(r.getFilesDir(), "lamp" + addTile + ".png");
        // The picture's bytes are copied from one of the server's goods images, giving the app a
        // real PNG to compress and upload.
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(server.files.get("images/a_goods2.png")); }
        int before = rv.getAdapter().getItemCount();
        shadowOf(r).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // Below six items the list grows by one. On the sixth pick the count stays at six (five
        // pictures and the tile become six pictures), so the tile's disappearance at row 5 is
        // awaited instead.
        waitFor(() -> before < 6 ? rv.getAdapter().getItemCount() > before : row(rv, 5, R.id.item_img_add) == null);
    }

    private static void popup(int id) {
        // Clicks the given view inside the most recent popup window, which is how the type and
        // reason choices are shown.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    @Test
    public void refundFormWithAPictureIsRecordedShownInProgressAndCancelled() throws Exception {
        String token = signIn();
        Order o = order(server.shop(1), Order.PAID);
        OrderDetailActivity detail = open(OrderDetailActivity.class, "access_token", token, "id", String.valueOf(o.id));
        ViewGroup content = detail.findViewById(R.id.ll_OrderDetail);
        waitFor(() -> texts(content).contains("待发货"));
        // Before any refund, the cancel action is hidden.
        assertEquals(View.GONE, visibility(detail, R.id.tv_nosend_cancleBackMoney));
        detail.findViewById(R.id.tv_nosend_backMoney).performClick();
        RebateActivity r = next(detail, RebateActivity.class);
        TextView max = r.findViewById(R.id.tv_Rebate_maxrebate);
        // 268 is the largest refund the form offers for this order; the submit checks later
        // compare against it.
        waitFor(() -> "268".equals(max.getText().toString()));

        r.findViewById(R.id.tv_Rebate_dealType).performClick();
        // The first type option is a refund only; it is recorded as rtype 0.
        popup(R.id.pop_type2_1);
        r.findViewById(R.id.tv_Rebate_reason).performClick();
        popup(R.id.pop_reason_2);
        assertEquals("卖家缺货", ((TextView) r.findViewById(R.id.tv_Rebate_reason)).getText().toString());
        RecyclerView rv = r.findViewById(R.id.rv_RebateImages);
        pick(r, rv, 0);
        // One picture and the add tile make two items.
        assertEquals(2, rv.getAdapter().getItemCount());  // the picture, then the add tile
        ((EditText) r.findViewById(R.id.et_Rebate_price)).setText("100");
        ((EditText) r.findViewById(R.id.et_Rebate_reasonDetail)).setText("灯不亮");
        // Both the picture upload and the refund record must finish before the form closes.
        r.findViewById(R.id.tv_Rebate_submit).performClick();
        waitFor(r::isFinishing);
        assertEquals("申请已提交，请等待商家处理", ShadowToast.getTextOfLatestToast());
        assertEquals(1, o.refundstate);
        assertEquals(100, o.refund.price, 0.001);
        // The reason, the typed detail and the type are joined so all three are compared in one
        // assertion.
        assertEquals("卖家缺货|灯不亮|0", o.refund.reason + "|" + o.refund.content + "|" + o.refund.rtype);
        assertEquals(1, o.refund.imgs.size());
        assertTrue(server.files.containsKey(o.refund.imgs.get(0)));  // the compressed upload

        // The detail screen reloads after the submit, and the cancel action appearing shows the
        // reload happened.
        waitFor(() -> visibility(detail, R.id.tv_nosend_cancleBackMoney) == View.VISIBLE);  // RefreshEvent: reloaded
        assertTrue(texts(content).contains("退款申请中"));
        detail.findViewById(R.id.tv_nosend_checkbackMoneyProgress).performClick();
        CheckRebateProgressActivity progress = next(detail, CheckRebateProgressActivity.class);
        TextView state = progress.findViewById(R.id.tv_RebateProgress_status);
        waitFor(() -> "退款状态：等待商家处理".equals(state.getText().toString()));
        assertEquals("退款金额：￥100.00", ((TextView) progress.findViewById(R.id.tv_RebateProgress_price)).getText().toString());
        assertEquals("处理方式：退款(仅退款不退货)", ((TextView) progress.findViewById(R.id.tv_RebateProgress_type)).getText().toString());

        // Cancelling sets the refund's status to -2 and clears refundstate to 0, as the assertions
        // below check.
        detail.findViewById(R.id.tv_nosend_cancleBackMoney).performClick();
        confirm("确认您要取消申请？");
        waitFor(detail::isFinishing);
        assertEquals("已取消申请", ShadowToast.getTextOfLatestToast());
        assertEquals(-2, o.refund.status);
        assertEquals(0, o.refundstate);
    }

    @Test
    public void refundAmountIsCheckedAndSixPicturesAtMost() throws Exception {
        String token = signIn();
        Shop shop = server.shop(1);
        Order unpaid = order(shop, Order.UNPAID);
        // Status "0" with an unpaid order is refused by the server, which reports it in a toast.
        open(RebateActivity.class, "access_token", token, "orderid", String.valueOf(unpaid.id), "status", "0");
        waitFor(() -> "此订单不能申请退款".equals(ShadowToast.getTextOfLatestToast()));

        Order o = order(shop, Order.PAID);
        RebateActivity r = open(RebateActivity.class, "access_token", token, "orderid", String.valueOf(o.id), "status", "1");
        waitFor(() -> "268".equals(((TextView) r.findViewById(R.id.tv_Rebate_maxrebate)).getText().toString()));
        r.findViewById(R.id.tv_Rebate_submit).performClick();
        // Read without waiting: an empty amount is rejected on the screen before any request is
        // made.
        assertEquals("请输入退款金额", ShadowToast.getTextOfLatestToast());
        ((EditText) r.findViewById(R.id.et_Rebate_price)).setText("268.01");
        r.findViewById(R.id.tv_Rebate_submit).performClick();
        // This rejection is awaited, unlike the empty case. No refund is recorded and the form
        // stays open.
        waitFor(() -> "退款金额不能超过268.00元".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(o.refund);
        assertTrue(!r.isFinishing());

        RecyclerView rv = r.findViewById(R.id.rv_RebateImages);
        // Each pick adds a picture in front of the tile, so the tile is at i when the i-th pick
        // begins.
        for (int i = 0; i < 6; i++) pick(r, rv, i);  // the add tile is last: at i
        assertEquals(6, rv.getAdapter().getItemCount());  // six pictures, no add tile
        assertNull(row(rv, 5, R.id.item_img_add));
        row(rv, 0, R.id.img_item_submitImg_del).performClick();
        // Deleting a picture brings the add tile back, so the count stays at six.
        assertEquals(6, rv.getAdapter().getItemCount());  // five and the add tile again
        assertTrue(row(rv, 5, R.id.item_img_add) != null);
    }

    @Test
    public void returnsListPagesAndARowOpensTheOrder() throws Exception {
        String token = signIn();
        Shop shop = server.shop(1);
        // An order with no refund does not show up in the returns list.
        order(shop, Order.PAID);  // no refund: not a return
        for (int i = 0; i < 12; i++) {
            Order o = order(shop, Order.PAID);
            o.refund = new Order.Refund();  // as order.refund.submit records it
            // The types cycle 0, 1, 2. Only type 2 (exchange) sets refundstate 2; the others set
            // 1.
            o.refund.rtype = i % 3;
            o.refund.price = 268;
            o.refundstate = o.refund.rtype == 2 ? 2 : 1;
        }
        // Index 1 is taken to be the first refund order, after the plain one at index 0.
        // Withdrawing it leaves eleven returns.
        shop.orders.get(1).refund.status = -2;  // withdrawn: not a return any more
        shop.orders.get(1).refundstate = 0;
        Intent intent = new Intent(App.getInstance(), ExchangedActivity.class).putExtra("access_token", token).putExtra("status", 4);
        ExchangedActivity a = open(ExchangedActivity.class, intent);
        RecyclerView rv = a.findViewById(R.id.rv_Exchanged);
        // A page of ten returns at three rows each gives 30 rows.
        waitFor(() -> rv.getAdapter().getItemCount() == 30);  // 10 orders: header, goods, total
        // The top row is the latest order, i = 11, whose type 11 % 3 = 2 shows as an exchange.
        assertEquals("换货申请中", text(rv, 0, R.id.tv_OrderList_Type0_status));
        rv.smoothScrollToPosition(29);
        // Scrolling to the last row loads page 2. Its one remaining return adds three rows plus
        // the footer, for 34.
        waitFor(() -> { lay(rv); return rv.getAdapter().getItemCount() == 34; });  // page 2: the 11th, and the footer
        // The returns are listed latest first, so the eleventh shown is the oldest remaining
        // return, at index 2.
        Order last = shop.orders.get(2);
        assertEquals(last.ordersn, text(rv, 30, R.id.tv_OrderList_Type0_ordernum));
        // Row 32 is the total row of the eleventh order (rows 30 to 32). Tapping it opens that
        // order's detail.
        row(rv, 32, R.id.item_OrderList_Type2).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(String.valueOf(last.id), detail.getStringExtra("id"));
    }

    @Test
    public void aReturnOrExchangeCanBeAskedAndAFailedSubmitKeepsTheForm() throws Exception {
        String token = signIn();
        Order o = order(server.shop(1), Order.SENT);
        // A sent order opened with status "2" offers return and exchange types.
        RebateActivity r = open(RebateActivity.class, "access_token", token, "orderid", String.valueOf(o.id), "status", "2");
        waitFor(() -> "268".equals(((TextView) r.findViewById(R.id.tv_Rebate_maxrebate)).getText().toString()));
        r.findViewById(R.id.tv_Rebate_dealType).performClick();
        popup(R.id.pop_type2_3);
        assertEquals("换货", ((TextView) r.findViewById(R.id.tv_Rebate_dealType)).getText().toString());
        ((EditText) r.findViewById(R.id.et_Rebate_price)).setText("100");
        Route submit = server.routes.get("api:order.refund.submit");
        // An HTML page answers the submit, so it fails with the network toast while the form stays
        // open with its input.
        server.api("order.refund.submit", req -> "<html>500</html>");
        r.findViewById(R.id.tv_Rebate_submit).performClick();
        waitFor(() -> "检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!r.isFinishing());
        // The saved route is put back into the route table directly, so the second tap succeeds.
        server.routes.put("api:order.refund.submit", submit);
        r.findViewById(R.id.tv_Rebate_submit).performClick();
        waitFor(r::isFinishing);
        // The third type option is recorded as rtype 2.
        assertEquals(2, o.refund.rtype);
    }

    /** Twelve withdrawals of the signed-in member, the first two refused (无效). */
    private static Member withdrawals(Shop shop) {
        Member me = shop.memberByMobile("13800000001");
        for (int i = 0; i < 12; i++) {
            Withdrawal w = new Withdrawal();
            w.id = shop.newId();
            // The first two are refused (INVALID) and the remaining ten are PAID, which gives the
            // filtered tab its two rows.
            w.status = i < 2 ? Withdrawal.INVALID : Withdrawal.PAID;
            me.withdrawals.add(w);
        }
        return me;
    }

    @Test
    public void rebateListFailuresShowTheNetworkViewOrAskThePageAgain() throws Exception {
        String token = signIn();
        Shop shop = server.shop(1);
        Member me = withdrawals(shop);
        Route list = server.routes.get("api:commission.log.get_list");
        boolean[] down = {false};
        // While down[0] is true the wrapped list route fails; false lets it answer normally.
        server.api("commission.log.get_list", droppable(list, down));
        RebateListActivity a = open(RebateListActivity.class, "access_token", token);  // not yet a partner: code 2
        // A member who is not yet a partner gets the failure view on the first load.
        waitFor(() -> visibility(a, R.id.ll_network) == View.VISIBLE);
        shop.acceptPartner(me);
        a.findViewById(R.id.tv_network).performClick();
        RecyclerView rv = a.findViewById(R.id.rv_RebateList);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        down[0] = true;
        // Scrolling to row 9 asks for page 2 while the route is down.
        swipe(rv, 9);  // page 2 fails, and is asked again on the next swipe
        waitFor(() -> "检测网络连接".equals(ShadowToast.getTextOfLatestToast()));
        down[0] = false;
        // Scrolling back up and down again is what asks for the failed page a second time.
        swipe(rv, 0);
        swipe(rv, 9);
        // Twelve withdrawals and a footer make 13 rows.
        waitFor(() -> rv.getAdapter().getItemCount() == 13);  // 12 and the footer

        // A row view is kept from the full list, before the tab switch clears it.
        View stale = row(rv, 1, R.id.item_RebateList);
        server.api("commission.log.get_list", req -> "<html>500</html>");
        a.findViewById(R.id.tv_RebateStatus_type4).performClick();
        waitFor(() -> visibility(a, R.id.ll_network) == View.VISIBLE);
        // The stale row must not open a detail for data no longer in the list.
        stale.performClick();  // a row of the list the reply cleared
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void rebateListDropsAPageAskedBeforeATabSwitch() throws Exception {
        String token = signIn();
        Shop shop = server.shop(1);
        shop.acceptPartner(withdrawals(shop));
        Route list = server.routes.get("api:commission.log.get_list");
        CountDownLatch page2 = new CountDownLatch(1), tab = new CountDownLatch(1);
        boolean[] switched = {false};
        // Page 2 is held on one latch. Once a request for status 4 has been seen, every request is
        // held on the other latch.
        server.api("commission.log.get_list", req -> {  // the server answers one request at a time
            if (req.param("page").equals("2")) page2.await(5, TimeUnit.SECONDS);
            switched[0] |= req.param("status").equals("4");
            if (switched[0]) tab.await(5, TimeUnit.SECONDS);
            return list.handle(req);
        });
        RebateListActivity a = open(RebateListActivity.class, "access_token", token);
        RecyclerView rv = a.findViewById(R.id.rv_RebateList);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // The page-2 request is in flight when the tab is switched, and the tab's request queues
        // behind it.
        swipe(rv, 9);  // page 2 of 全部 is asked for, and answered after the switch to 无效
        a.findViewById(R.id.tv_RebateStatus_type4).performClick();
        page2.countDown();
        while (!switched[0]) Thread.sleep(20);
        // Gives the app time to handle the page-2 reply before the list is read.
        Thread.sleep(300);
        lay(rv);
        // Still 10 rows: the page asked for under the old tab was dropped, and the tab's own reply
        // is still held.
        assertEquals(10, rv.getAdapter().getItemCount());
        tab.countDown();
        // Releasing the tab request shows the two INVALID withdrawals and a footer, three rows.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);  // the two refused ones and the footer
    }

    @Test
    public void rebateDetailFailuresShowTheNetworkViewOrAskThePageAgain() throws Exception {
        String token = signIn();
        Shop shop = server.shop(1);
        Member me = shop.memberByMobile("13800000001");
        shop.acceptPartner(me);
        Member buyer = new Member();
        buyer.id = shop.newId();
        buyer.mobile = "13700000099";
        // The buyer is tied to the partner through agentid, so the withdrawal's orders are
        // commissions earned from this buyer.
        buyer.agentid = me.id;
        shop.members.add(buyer);
        Withdrawal w = new Withdrawal();
        w.id = shop.newId();
        me.withdrawals.add(w);
        for (int i = 0; i < 11; i++) {
            Order o = order(shop, Order.DONE);
            o.memberid = buyer.id;
            // Eleven orders at 26.8 commission each: one more than a page holds.
            w.orders.put(o.id, 26.8);
        }
        Route detail = server.routes.get("api:commission.log.detail_list");
        server.api("commission.log.detail_list", req -> "<html>500</html>");
        RebateDetailActivity d = open(RebateDetailActivity.class, "access_token", token, "id", String.valueOf(w.id));
        waitFor(() -> visibility(d, R.id.ll_network) == View.VISIBLE);
        boolean[] down = {false};
        server.api("commission.log.detail_list", droppable(detail, down));
        d.findViewById(R.id.tv_network).performClick();
        RecyclerView rv = d.findViewById(R.id.rv_RebateDetail);
        // Four rows per order: ten orders give 40.
        waitFor(() -> rv.getAdapter().getItemCount() == 40);  // 10 orders: spacer, commission, goods and order rows
        down[0] = true;
        swipe(rv, 39);
        waitFor(() -> "检测网络连接".equals(ShadowToast.getTextOfLatestToast()));
        down[0] = false;
        swipe(rv, 0);
        swipe(rv, 39);
        // The eleventh order's four rows and an end marker take the count to 45.
        waitFor(() -> rv.getAdapter().getItemCount() == 45);  // the 11th and the end marker
    }
}
