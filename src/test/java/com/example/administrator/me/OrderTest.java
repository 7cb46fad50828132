/*
 * Robolectric tests for the order list, order detail, package list and logistics screens, run
 * against the fake shop server inherited from ShopTest. Static helpers put Order objects straight
 * into the server's Shop. Tests then open activities through open(), which records each
 * ActivityController in the shared opened list so that close() can tear it down after every test.
 * Each test waits for adapter counts, texts or toasts to settle, taps rows and confirms dialogs,
 * and checks both the screen and the Order fields the server changed. Some tests swap a server
 * route for a failing one and later put the saved route back.
 */
package com.example.administrator.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.administrator.me.activity.OrderDetailActivity;
import com.example.administrator.me.activity.OrderListActivity;
import com.example.administrator.me.activity.OrderLogistActivity;
import com.example.administrator.me.activity.PackListActivity;
import com.example.administrator.me.activity.PayOrderActivity;
import com.example.administrator.me.app.App;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import shopserver.Address;
import shopserver.DiyField;
import shopserver.Goods;
import shopserver.Member;
import shopserver.Order;
import shopserver.Req;
import shopserver.Route;
import shopserver.Shop;

/** The order list, the order detail and the logistics screens (OrderLogistActivity, PackListActivity). */
public class OrderTest extends ShopTest {

    /**
     * Static because the helpers that fill it are static and are shared with other test classes.
     * It holds every controller open() built since the last close(), so each activity is destroyed
     * even when its test fails.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * LogoutEvents received while this instance is registered on the default bus. Only the
     * expired-session test registers.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void on(LogoutEvent e) { events.add(e); }

    @After
    public void close() {
        // The default bus is a process-wide singleton, so a test instance left registered would
        // keep collecting events in later tests. The check first is needed because most tests
        // never register.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        for (ActivityController<?> c : opened) c.pause().stop().destroy();  // they leave EventBus
        // Cleared so the next test does not destroy the same controllers a second time.
        opened.clear();
    }

    // ---- helpers (also used by RefundTest, CodeTest and FavoriteTest) ----

    /** An order of mall A's member as order.create.submit makes it (2 × 白色 台灯), then moved on to status. */
    static Order order(Shop shop, int status) {
        // Every order this helper builds belongs to the member found by this mobile. The list
        // tests sign in and see these orders as their own.
        Member m = shop.memberByMobile("13800000001");
        Goods g = shop.goods(1);
        Order o = new Order();
        // newId gives each order its own id, and the order number embeds it, so tests can tell
        // rows apart by ordersn.
        o.id = shop.newId();
        o.memberid = m.id;
        o.ordersn = "SH20261217" + o.id;
        Order.Item it = new Order.Item();
        it.goodsid = 1;
        // Option 11 is the variant whose stock the cancel test reads before and after cancelling.
        it.optionid = 11;
        it.total = 2;
        it.title = g.title;
        it.optiontitle = "白色";
        it.thumb = g.thumb;
        // The totals match the item: 2 × 129 = 258 for goods, plus 10 dispatch, gives 268. Tests
        // expect these as "￥258.00", "￥10.00" and "￥268.00".
        it.price = 129;
        o.goods.add(it);
        g.stock -= 2;  // taken from stock at the order, as checkout does
        // The option's stock drops by 2 as well, and the list cancel test expects it to come back
        // as stock + 2.
        g.option(11).stock -= 2;
        o.goodsprice = 258;
        o.dispatchprice = 10;
        o.price = 268;
        o.address = new Address();
        o.address.realname = "张三";
        o.address.mobile = "13800000001";
        o.address.province = "广东省";
        o.address.city = "深圳市";
        o.address.area = "南山区";
        o.address.address = "科技园1号";
        // Kept in seconds. Payment and finish times below reuse it.
        o.createtime = System.currentTimeMillis() / 1000;
        o.status = Order.UNPAID;
        shop.orders.add(o);
        // Which stages run depends on where status falls among the numeric values of the Order
        // constants, because these checks use >=.
        if (status >= Order.PAID) {  // paid by balance, as order.pay.complete does
            o.status = Order.PAID;
            o.paytype = "credit";
            o.paytime = o.createtime;
        }
        if (status >= Order.SENT) o.send("顺丰速运", "SF100" + o.id);  // the back office sends it
        // DONE and CANCELLED are matched with ==, so they overwrite whatever status the earlier
        // stages left.
        if (status == Order.DONE) {
            o.status = Order.DONE;
            o.finishtime = o.createtime;
        }
        if (status == Order.CANCELLED) o.status = Order.CANCELLED;
        return o;
    }

    /** A second goods item in the order (1 × 光感小夜灯). */
    static void nightLight(Shop shop, Order o) {
        // No optionid is set, and neither stock nor the order's totals change, so the order still
        // reads 268.
        Order.Item it = new Order.Item();
        it.goodsid = 2;
        it.total = 1;
        it.title = shop.goods(2).title;
        it.thumb = shop.goods(2).thumb;
        it.price = 39.9;
        o.goods.add(it);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The controller is recorded before setup() runs, so close() still tears it down if
        // creating the activity throws.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        opened.add(c);
        return c.setup().get();
    }

    /**
     * extras holds alternating key and value pairs. For example, ("access_token", t, "orderid",
     * id) adds two extras. An odd count throws at extras[i + 1].
     */
    static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(App.getInstance(), screen);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return open(screen, intent);
    }

    /** Opens the screen the activity started last, with the intent it started it with. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so the same start
        // cannot be found twice. If nothing was started it returns null, and the next line fails.
        // The screens start activities after a server reply, so callers wait with
        // peekNextStartedActivity first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }


    /**
     * row is the superclass helper that finds the view with this id in the row at this position.
     * The cast fails if that view is not a TextView.
     */
    static String text(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position, id)).getText().toString();
    }

    /** Presses OK in the AlertDialog shown last, after checking its message. */
    static void confirm(String message) {
        // The message must match exactly before the positive button is clicked. This fails if the
        // latest dialog is not an AlertDialog carrying a message.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the reason at position in the cancel popup shown last. */
    static void pickReason(int position) {
        // The popup is looked up on the application shadow, not on an activity. Positions map to
        // reasons as the tests show: 1 gives "不想买了" and 2 gives "信息填写错误，重新拍".
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rv = p.getContentView().findViewById(R.id.rv_CancleOrderPopupWindow);
        row(rv, position, R.id.item_cancleOrder_popup).performClick();
    }

    /** All texts shown under the view, in order. */
    static List<String> texts(View v) {
        // A depth-first walk in child order. Visibility is only checked on the TextView itself, so
        // visible texts inside a hidden layout are still collected.
        List<String> all = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) all.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return all;
    }

    /**
     * Throws NullPointerException if the activity has no view with this id.
     */
    static int visibility(Activity a, int id) { return a.findViewById(id).getVisibility(); }

    /** The route, whose connection drops (a network failure) while down[0] holds. */
    static Route droppable(Route route, boolean[] down) {
        // The flag is an array so the lambda can see the test change it. When the flag is set, the
        // exchange is closed before the real route runs, so the client gets a dropped connection,
        // not a reply.
        return req -> {
            if (down[0]) req.exchange.close();
            return route.handle(req);
        };
    }

    /** A swipe up to the row at position, or down to the top: the list scrolls there and settles. */
    static void swipe(RecyclerView rv, int position) {
        // A smooth scroll only advances as layout passes run. One pass before gives the list its
        // size, and 20 after are a fixed bound for it to reach the row and fire scroll listeners.
        lay(rv);
        rv.smoothScrollToPosition(position);
        for (int i = 0; i < 20; i++) lay(rv);
    }

    /** A pull on the refresh layout, as the finger's pull ends in. */
    static void pull(SwipeRefreshLayout s) throws Exception {
        // setRefreshing does not call the listener, so the private listener field is read by
        // reflection and onRefresh is called directly, as a finished pull would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
    }

    // ---- OrderListActivity ----

    @Test
    public void orderListTabsRecycleBinAndRows() throws Exception {
        String token = signIn();
        Shop shop = server.shop(1);
        Order unpaid = order(shop, Order.UNPAID);
        order(shop, Order.PAID);
        order(shop, Order.SENT);
        Order binned = order(shop, Order.CANCELLED);
        binned.userdeleted = 1;
        // Status 0 opens the unpaid tab.
        Intent intent = new Intent(App.getInstance(), OrderListActivity.class).putExtra("access_token", token).putExtra("status", 0);
        OrderListActivity a = open(OrderListActivity.class, intent);  // 待付款, from the member centre
        RecyclerView rv = a.findViewById(R.id.rv_OrderDetail);
        waitFor(() -> rv.getAdapter().getItemCount() == 5);  // header, goods, total, pay/cancel, footer
        assertEquals(unpaid.ordersn, text(rv, 0, R.id.tv_OrderList_Type0_ordernum));
        assertEquals("待付款", text(rv, 0, R.id.tv_OrderList_Type0_status));
        assertEquals("智能护眼台灯", text(rv, 1, R.id.tv_OrderList_Type1_title));
        // 268 is shown with two decimals.
        assertEquals("￥268.00", text(rv, 2, R.id.tv_OrderList_Type2_payCount));

        row(rv, 3, R.id.tv_OrderList_Type4_pay).performClick();  // pay: the cashier
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(String.valueOf(unpaid.id), pay.getStringExtra("orderid"));

        a.findViewById(R.id.tv_OrderStatus_type11).performClick();  // 全部: sent, paid, unpaid (not the binned one)
        // Rows per order differ: the sent order has 4, the paid one 3 with no action row, and the
        // unpaid one 4, plus one footer, for 12. The cancelled order is left out because it is in
        // the bin.
        waitFor(() -> rv.getAdapter().getItemCount() == 4 + 3 + 4 + 1);
        assertEquals("待收货", text(rv, 0, R.id.tv_OrderList_Type0_status));
        // Newest first: the sent order was created after the paid one, so its header is row 0 and
        // the paid order's header is row 4.
        assertEquals("待发货", text(rv, 4, R.id.tv_OrderList_Type0_status));

        a.findViewById(R.id.tv_edit).performClick();  // 回收站
        // The binned order's four rows plus the footer.
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals(binned.ordersn, text(rv, 0, R.id.tv_OrderList_Type0_ordernum));
        // Row 3 is the binned order's action row, which offers deletion.
        assertEquals(View.VISIBLE, row(rv, 3, R.id.tv_OrderList_Type9_del).getVisibility());

        row(rv, 1, R.id.item_OrderList_Type1).performClick();  // a row opens the detail
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(String.valueOf(binned.id), detail.getStringExtra("id"));
    }

    @Test
    public void orderListPagesAndReloadsOnRefreshEvent() throws Exception {
        String token = signIn();
        Shop shop = server.shop(1);
        for (int i = 0; i < 12; i++) order(shop, Order.UNPAID);
        OrderListActivity a = open(OrderListActivity.class);  // from PaySucceedActivity: no extras, all orders
        RecyclerView rv = a.findViewById(R.id.rv_OrderDetail);
        // 12 unpaid orders at 4 rows each: 40 rows means the first page holds 10 orders and has no
        // footer yet.
        waitFor(() -> rv.getAdapter().getItemCount() == 40);
        rv.smoothScrollToPosition(39);  // swipe up to the last row: page 2 and the footer
        // 49 = 40 + 2 more orders × 4 + the footer. lay runs inside the wait so the scroll can
        // reach the end and ask for page 2.
        waitFor(() -> { lay(rv); return rv.getAdapter().getItemCount() == 49; });
        // Row 44 is the header of the twelfth row group, which is the first order created, because
        // the list is newest first.
        assertEquals(shop.orders.get(0).ordersn, text(rv, 44, R.id.tv_OrderList_Type0_ordernum));

        Order newer = order(shop, Order.UNPAID);
        EventBus.getDefault().post(new RefreshEvent());  // e.g. after paying: page 1 again
        waitFor(() -> rv.getAdapter().getItemCount() == 40);
        assertEquals(newer.ordersn, text(rv, 0, R.id.tv_OrderList_Type0_ordernum));
        // The token was not passed as an extra; the screen used the one signIn stored, and it is
        // still there.
        assertEquals(token, SpUtils.get(a, "access_token", ""));
    }

    @Test
    public void orderListFailuresLeaveItUsable() throws Exception {
        signIn();
        Shop shop = server.shop(1);
        Order newest = null;
        for (int i = 0; i < 12; i++) newest = order(shop, Order.UNPAID);
        Route list = server.routes.get("api:order.get_list");
        boolean[] down = {false};
        server.api("order.get_list", droppable(list, down));
        OrderListActivity a = open(OrderListActivity.class);
        RecyclerView rv = a.findViewById(R.id.rv_OrderDetail);
        waitFor(() -> rv.getAdapter().getItemCount() == 40);
        down[0] = true;
        swipe(rv, 39);  // page 2 fails, and is asked again on the next swipe
        // Failure of the page-2 request is shown as this toast.
        waitFor(() -> "检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        down[0] = false;
        // Scrolling back to the top and down again lets the list see its end a second time and
        // repeat the page-2 request.
        swipe(rv, 0);
        swipe(rv, 39);
        waitFor(() -> { lay(rv); return rv.getAdapter().getItemCount() == 49; });

        // Kept from before the reload so the test can click a row view that is no longer part of
        // the list.
        View stale = row(rv, 1, R.id.item_OrderList_Type1);
        // Req.Fail makes the server answer with a failure reply rather than order data.
        server.api("order.get_list", req -> { throw new Req.Fail(Req.FAILED, "系统繁忙"); });
        EventBus.getDefault().post(new RefreshEvent());
        waitFor(() -> visibility(a, R.id.ll_network) == View.VISIBLE);
        stale.performClick();  // a row of the list the reply cleared
        assertNull(shadowOf(a).getNextStartedActivity());
        server.routes.put("api:order.get_list", list);
        // The text in the network panel retries the first page.
        a.findViewById(R.id.tv_network).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 40);

        // A body that is not the expected data must end in the same network toast.
        server.api("order.op.cancel", req -> "<html>500</html>");
        row(rv, 3, R.id.tv_OrderList_Type4_cancle).performClick();
        pickReason(1);
        confirm("确认要取消该订单吗？");
        // The earlier network toast is cleared first, so the wait only passes on a new one.
        ShadowToast.reset();
        waitFor(() -> "检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        // Row 3 is the newest order's action row, and its status is unchanged after the failed
        // cancel.
        assertEquals(Order.UNPAID, newest.status);
    }

    @Test
    public void orderListCancelReceiptDeleteAndDeleteForGood() throws Exception {
        String token = signIn();
        Shop shop = server.shop(1);
        Order unpaid = order(shop, Order.UNPAID);
        Order sent = order(shop, Order.SENT);
        Order done = order(shop, Order.DONE);
        int stock = shop.goods(1).option(11).stock;  // without the unpaid order's 2
        OrderListActivity a = open(OrderListActivity.class, new Intent(App.getInstance(), OrderListActivity.class)
                .putExtra("access_token", token).putExtra("status", 11));
        RecyclerView rv = a.findViewById(R.id.rv_OrderDetail);
        // Three orders at 4 rows each plus the footer.
        waitFor(() -> rv.getAdapter().getItemCount() == 13);  // done 0-3, sent 4-7, unpaid 8-11, footer

        // Row 11 is the unpaid order's action row, the last before the footer.
        row(rv, 11, R.id.tv_OrderList_Type4_cancle).performClick();
        pickReason(2);
        confirm("确认要取消该订单吗？");
        waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Order.CANCELLED, unpaid.status);
        assertEquals("信息填写错误，重新拍", unpaid.closereason);
        assertEquals(stock + 2, shop.goods(1).option(11).stock);  // back in stock
        // The count stays 13 because a cancelled order stays in this tab with a new status.
        waitFor(() -> rv.getAdapter().getItemCount() == 13 && "已取消".equals(text(rv, 8, R.id.tv_OrderList_Type0_status)));

        // Row 7 is the sent order's action row.
        row(rv, 7, R.id.tv_OrderList_Type6_pay).performClick();  // 确认收货
        confirm("确认收货成功?");
        waitFor(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Order.DONE, sent.status);
        assertTrue(sent.finishtime > 0);

        waitFor(() -> "已完成".equals(text(rv, 0, R.id.tv_OrderList_Type0_status)));
        row(rv, 3, R.id.tv_OrderList_Type7_del).performClick();  // to the recycle bin
        confirm("确定要删除该订单？");
        // 9 = 13 minus the done order's 4 rows.
        waitFor(() -> done.userdeleted == 1 && rv.getAdapter().getItemCount() == 9);
        assertEquals("订单已删除", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.tv_edit).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        row(rv, 3, R.id.tv_OrderList_Type9_del).performClick();  // for good
        confirm("确定要删除该订单？");
        // userdeleted 2 marks deletion for good. An empty bin has no rows at all, not even the
        // footer.
        waitFor(() -> done.userdeleted == 2 && rv.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, visibility(a, R.id.ll_empty));
    }

    @Test
    public void orderListOpensTheLogisticsOfAParcelOrThePackages() throws Exception {
        String token = signIn();
        Shop shop = server.shop(1);
        Order one = order(shop, Order.SENT);
        // Steps are listed newest first, so this added step is row 0 and the send step is row 1.
        Order.addStep(one.express, "【深圳市】快件已到达南山营业点");  // the carrier's step
        OrderListActivity a = open(OrderListActivity.class, new Intent(App.getInstance(), OrderListActivity.class)
                .putExtra("access_token", token).putExtra("status", 2));
        RecyclerView rv = a.findViewById(R.id.rv_OrderDetail);
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        row(rv, 3, R.id.tv_OrderList_Type6_cancle).performClick();  // 查看物流
        // The screen is started only after a server reply.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        OrderLogistActivity logist = next(a, OrderLogistActivity.class);
        RecyclerView steps = logist.findViewById(R.id.rv_OrderLogist);
        waitFor(() -> steps.getAdapter().getItemCount() == 2);
        assertEquals("快递公司：顺丰速运", ((TextView) logist.findViewById(R.id.tv_OrderLogist_company)).getText().toString());
        assertEquals("快递单号：SF100" + one.id, ((TextView) logist.findViewById(R.id.tv_OrderLogist_number)).getText().toString());
        assertEquals("【深圳市】快件已到达南山营业点", text(steps, 0, R.id.tv_item_OrderLogist_step));
        assertEquals("商家已发货，顺丰速运 SF100" + one.id, text(steps, 1, R.id.tv_item_OrderLogist_step));

        // Each of its two goods goes out in its own package, indexed 0 and 1.
        Order two = order(shop, Order.PAID);  // two goods sent in two parcels
        nightLight(shop, two);
        two.sendPackage("顺丰速运", "SF2001", 0);
        two.sendPackage("中通快递", "ZT3002", 1);
        Order.addStep(two.packages.get(1).express, "中通快递已揽收");
        a.findViewById(R.id.tv_OrderStatus_type11).performClick();
        // The two-goods order has 5 rows (header, two goods, total, actions), the one-parcel order
        // has 4, plus the footer. The newer order is first, so row 4 is its action row.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        row(rv, 4, R.id.tv_OrderList_Type6_cancle).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        PackListActivity packs = next(a, PackListActivity.class);
        RecyclerView prv = packs.findViewById(R.id.rv_PackageList);
        waitFor(() -> prv.getAdapter().getItemCount() == 4);  // 包裹0, its goods, 包裹1, its goods
        assertEquals("包裹1", text(prv, 2, R.id.tv_packList_title));
        // This is shop.goods(2)'s title, the goods of package 1.
        assertEquals("光感小夜灯（3只装）", text(prv, 3, R.id.tv_packList_goods_GoodsTitle));
        row(prv, 3, R.id.item_packList_goods).performClick();
        OrderLogistActivity parcel = next(packs, OrderLogistActivity.class);
        RecyclerView psteps = parcel.findViewById(R.id.rv_OrderLogist);
        waitFor(() -> psteps.getAdapter().getItemCount() == 2);
        assertEquals("快递单号：ZT3002", ((TextView) parcel.findViewById(R.id.tv_OrderLogist_number)).getText().toString());
        assertEquals("中通快递已揽收", text(psteps, 0, R.id.tv_item_OrderLogist_step));
    }

    @Test
    public void expiredSessionEndsTheListAndUnsentOrdersHaveNoLogistics() throws Exception {
        signIn();
        // Registered so that on() records the LogoutEvent the screen posts.
        EventBus.getDefault().register(this);
        OrderListActivity a = open(OrderListActivity.class, "access_token", "no-such-token");
        waitFor(a::isFinishing);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // The stored token is cleared.
        assertEquals("", SpUtils.get(a, "access_token", ""));
        assertEquals(1, events.size());

        String token = signIn();
        Order paid = order(server.shop(1), Order.PAID);
        // An empty sendtype asks for the whole order's tracking. The order is paid but not sent.
        OrderLogistActivity logist = open(OrderLogistActivity.class, "access_token", token, "orderid", String.valueOf(paid.id), "sendtype", "");
        // Two toasts: the expiry toast from the first half, then this one.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("订单还未发货", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(logist, R.id.ll_waiting));
    }

    @Test
    public void packListFailuresShowTheNetworkPanelWhoseTextRetries() throws Exception {
        String token = signIn();
        Order two = order(server.shop(1), Order.PAID);
        nightLight(server.shop(1), two);
        two.sendPackage("顺丰速运", "SF2001", 0);
        two.sendPackage("中通快递", "ZT3002", 1);
        Route express = server.routes.get("api:order.express");
        // The first load fails.
        server.api("order.express", req -> { throw new Req.Fail(Req.FAILED, "系统繁忙"); });
        PackListActivity packs = open(PackListActivity.class, "access_token", token, "orderid", String.valueOf(two.id));
        waitFor(() -> visibility(packs, R.id.ll_network) == View.VISIBLE);
        server.routes.put("api:order.express", express);
        packs.findViewById(R.id.tv_network).performClick();
        RecyclerView prv = packs.findViewById(R.id.rv_PackageList);
        waitFor(() -> prv.getAdapter().getItemCount() == 4);

        // Same stale-row check as in the list test, with a pull as the reload.
        View stale = row(prv, 3, R.id.item_packList_goods);
        server.api("order.express", req -> "<html>500</html>");
        pull(packs.findViewById(R.id.refresh_PackageList));
        waitFor(() -> visibility(packs, R.id.ll_network) == View.VISIBLE);
        stale.performClick();  // a row of the list the reply cleared
        assertNull(shadowOf(packs).getNextStartedActivity());
    }

    // ---- OrderDetailActivity ----

    @Test
    public void orderDetailSectionsFormFieldsAndPicturePreview() throws Exception {
        String token = signIn();
        Order o = order(server.shop(1), Order.SENT);
        o.remark = "请尽快发货";
        Order.Item it = o.goods.get(0);
        // Each key of diyform describes a field, and the same key in diyformdata holds the
        // member's value for it.
        it.diyform.put("diyxingming", field("0", "刻字内容"));
        it.diyform.put("diyyanse", field("3", "包装颜色"));
        it.diyform.put("diydiqu", field("9", "发票地区"));
        it.diyform.put("diytupian", field("5", "刻字图样"));
        it.diyformdata.put("diyxingming", "光明");
        // A list value is shown joined with a comma, as "红色,蓝色".
        it.diyformdata.put("diyyanse", Arrays.asList("红色", "蓝色"));
        java.util.Map<String, String> region = new java.util.LinkedHashMap<>();
        region.put("province", "广东省");
        region.put("city", "深圳市");
        region.put("area", "南山区");
        // The region is shown as province, city and area joined, "广东省深圳市南山区".
        region.put("value", "440000 440300 440305");
        it.diyformdata.put("diydiqu", region);
        it.diyformdata.put("diytupian", Arrays.asList("images/a_goods2.png"));

        OrderDetailActivity a = open(OrderDetailActivity.class, "access_token", token, "id", String.valueOf(o.id));
        ViewGroup content = a.findViewById(R.id.ll_OrderDetail);
        // The order number appears once the reply is shown.
        waitFor(() -> texts(content).contains(o.ordersn));
        List<String> shown = texts(content);
        for (String s : new String[]{"待收货", "￥268.00", "商家已发货，顺丰速运 SF100" + o.id, "张三", "广东省深圳市南山区科技园1号",
                "ME微光电", "智能护眼台灯", "白色", "×2", "刻字内容", "光明", "红色,蓝色", "广东省深圳市南山区", "刻字图样",
                "￥258.00", "￥10.00", "请尽快发货"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // A sent order offers confirming receipt, and has no finish time yet.
        assertEquals(View.VISIBLE, visibility(a, R.id.tv_nocollect_collect));
        assertEquals(View.GONE, visibility(a, R.id.ll_OrderDetail_finishtime));

        a.findViewById(R.id.img_fields_img).performClick();  // the form picture, full screen
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        preview.dismiss();

        a.findViewById(R.id.item_order_express).performClick();  // its tracking
        Intent logist = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderLogistActivity.class.getName(), logist.getComponent().getClassName());
        assertEquals(String.valueOf(o.id), logist.getStringExtra("orderid"));
        assertEquals("", logist.getStringExtra("sendtype"));
    }

    @Test
    public void orderDetailShowsEachGoodsOwnFormFields() throws Exception {
        String token = signIn();
        Order o = order(server.shop(1), Order.PAID);
        nightLight(server.shop(1), o);
        o.goods.get(0).diyform.put("diytupian", field("5", "刻字图样"));
        o.goods.get(0).diyformdata.put("diytupian", Arrays.asList("images/a_goods2.png"));
        o.goods.get(1).diyform.put("diyxingming", field("0", "刻字内容"));
        o.goods.get(1).diyformdata.put("diyxingming", "光明");
        OrderDetailActivity a = open(OrderDetailActivity.class, "access_token", token, "id", String.valueOf(o.id));
        ViewGroup content = a.findViewById(R.id.ll_OrderDetail);
        waitFor(() -> texts(content).contains(o.ordersn));
        assertEquals(1, Collections.frequency(texts(content), "刻字图样"));
        assertEquals(1, Collections.frequency(texts(content), "光明"));
    }

    /**
     * Builds a form field with a data type code and a display name.
     */
    private static DiyField field(String type, String name) {
        DiyField f = new DiyField();
        f.data_type = type;
        f.tp_name = name;
        return f;
    }

    @Test
    public void orderDetailCancelReceiptBinRestoreAndDeleteForGood() throws Exception {
        String token = signIn();
        Shop shop = server.shop(1);
        Order unpaid = order(shop, Order.UNPAID);
        OrderDetailActivity a = open(OrderDetailActivity.class, "access_token", token, "id", String.valueOf(unpaid.id));
        ViewGroup content = a.findViewById(R.id.ll_OrderDetail);
        waitFor(() -> texts(content).contains("待付款"));
        a.findViewById(R.id.tv_nopay_cancleOrder).performClick();
        pickReason(1);
        confirm("确认要取消该订单吗？");
        waitFor(() -> texts(content).contains("已取消"));  // RefreshEvent: reloaded
        assertEquals(Order.CANCELLED, unpaid.status);
        // Reason position 1.
        assertEquals("不想买了", unpaid.closereason);

        Order sent = order(shop, Order.SENT);
        OrderDetailActivity b = open(OrderDetailActivity.class, "access_token", token, "id", String.valueOf(sent.id));
        ViewGroup bContent = b.findViewById(R.id.ll_OrderDetail);
        waitFor(() -> texts(bContent).contains("待收货"));
        // A sent order offers confirming receipt.
        b.findViewById(R.id.tv_nocollect_collect).performClick();
        confirm("确认已经到货了吗？");
        waitFor(() -> texts(bContent).contains("已完成"));
        assertEquals(Order.DONE, sent.status);
        assertEquals(View.VISIBLE, visibility(b, R.id.tv_complate_delOrder));
        assertEquals(View.VISIBLE, visibility(b, R.id.ll_OrderDetail_finishtime));

        b.findViewById(R.id.tv_complate_delOrder).performClick();
        confirm("确认要删除该订单吗？");
        // Deleting moves the order to the bin, and the bin's restore and delete buttons appear
        // after the reload.
        waitFor(() -> sent.userdeleted == 1 && visibility(b, R.id.tv_dustbin_recover) == View.VISIBLE);
        b.findViewById(R.id.tv_dustbin_recover).performClick();
        confirm("确认要恢复该订单吗？");
        waitFor(() -> sent.userdeleted == 0 && visibility(b, R.id.tv_complate_delOrder) == View.VISIBLE);
        assertEquals("订单已恢复", ShadowToast.getTextOfLatestToast());
        b.findViewById(R.id.tv_complate_delOrder).performClick();
        confirm("确认要删除该订单吗？");
        // Deleted again, so the final delete can be tried from the bin.
        waitFor(() -> sent.userdeleted == 1 && visibility(b, R.id.tv_dustbin_delOrder) == View.VISIBLE);
        b.findViewById(R.id.tv_dustbin_delOrder).performClick();
        confirm("确认要彻底删除该订单吗？");
        waitFor(() -> sent.userdeleted == 2 && "订单不存在".equals(ShadowToast.getTextOfLatestToast()));  // gone on reload
    }

    @Test
    public void orderDetailListsThePackagesEachWithItsTracking() throws Exception {
        String token = signIn();
        Order o = order(server.shop(1), Order.PAID);
        nightLight(server.shop(1), o);
        o.sendPackage("顺丰速运", "SF2001", 0);
        o.sendPackage("中通快递", "ZT3002", 1);
        OrderDetailActivity a = open(OrderDetailActivity.class, "access_token", token, "id", String.valueOf(o.id));
        ViewGroup content = a.findViewById(R.id.ll_OrderDetail);
        waitFor(() -> texts(content).contains(o.ordersn));
        RecyclerView rv = a.findViewById(R.id.rv_item_package);
        // One row per package.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("ZT3002", text(rv, 1, R.id.tv_package_number));
        row(rv, 1, R.id.item_order_package).performClick();
        Intent logist = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderLogistActivity.class.getName(), logist.getComponent().getClassName());
        // The package row starts tracking with sendtype "2".
        assertEquals("2", logist.getStringExtra("sendtype"));
        // Only one activity was started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
