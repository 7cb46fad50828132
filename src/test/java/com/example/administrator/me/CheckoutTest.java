/*
 * Robolectric tests take orders end to end through the preview screen, the address and coupon
 * pickers and the coupon list, against the test shop server, then assert the stored Order, stock,
 * coupons and cart. Carts are filled either with cartRow or by fetching the goods detail page over
 * HTTP and following its add-to-cart link, so the server's page handling is exercised as well.
 * Screens a click starts are caught with started() and built with open(), whose controllers
 * close() destroys. Preview rows are located by adapter view type with rowOf, since their
 * positions depend on how many goods rows there are.
 */
package com.example.administrator.me;

import static com.example.administrator.me.AddressTest.CUT;
import static com.example.administrator.me.AddressTest.address;
import static com.example.administrator.me.AddressTest.scrollToEnd;
import static com.example.administrator.me.AddressTest.settle;
import static com.example.administrator.me.AddressTest.text;
import static com.example.administrator.me.CartTest.cartRow;
import static com.example.administrator.me.CartTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.example.administrator.me.activity.ChoiceAddressActivity;
import com.example.administrator.me.activity.ConfirmOrderActivity;
import com.example.administrator.me.activity.CouponListActivity;
import com.example.administrator.me.activity.CouponListSelectActivity;
import com.example.administrator.me.activity.PayOrderActivity;
import com.example.administrator.me.app.App;
import com.example.administrator.me.event.ChangePageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shopserver.Goods;
import shopserver.Member;
import shopserver.Order;
import shopserver.Route;
import shopserver.Shop;
import shopserver.ShopServer;

/** The order preview and making the order (ConfirmOrderActivity, CouponListSelectActivity) and the coupon list. */
public class CheckoutTest extends ShopTest {

    /**
     * Controllers of screens opened through open(), ended by close().
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private final List<Object> events = new ArrayList<>();

    /**
     * Records ChangePageEvent, which the coupon list's use button is expected to post.
     */
    @Subscribe
    public void on(ChangePageEvent e) { events.add(e); }

    @After
    public void close() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** ConfirmOrderActivity as the cart (id "") or the goods page's buy-now link opens it. */
    private ConfirmOrderActivity confirm(String token, String id, String optionid, String total) {
        // gdid and liveid are always sent empty; id, optionid and total carry a buy-now goods, or
        // are all empty for a cart checkout.
        return open(ConfirmOrderActivity.class, new Intent(App.getInstance(), ConfirmOrderActivity.class)
                .putExtra("access_token", token).putExtra("id", id).putExtra("optionid", optionid)
                .putExtra("total", total).putExtra("gdid", "").putExtra("liveid", ""));
    }

    /** The position of the first preview row of the type (0 address … 7 coupon), or -1. */
    private static int rowOf(RecyclerView rv, int type) {
        // Scans adapter positions, not views, so rows not yet laid out are found too. Tests wait
        // for rowOf(rv, 7) > 0 as the sign the preview has loaded, since position 0 is taken by
        // the address row.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) if (rv.getAdapter().getItemViewType(i) == type) return i;
        return -1;
    }

    /**
     * gettime is in seconds, as now() gives; tests age a coupon by subtracting days in seconds
     * from it.
     */
    private static Member.MyCoupon coupon(Member m, int id, int couponid, long gettime, boolean used) {
        Member.MyCoupon c = new Member.MyCoupon();
        c.id = id;
        c.couponid = couponid;
        c.gettime = gettime;
        c.used = used;
        m.coupons.add(c);
        return c;
    }

    private static String get(String url) throws Exception {
        // The \A delimiter matches only at the start of input, so the first token is the whole
        // body; an empty body yields "".
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** Follows the goods page's "加入购物车" link of the option (as the page's WebView would). */
    private void addToCart(String token, int goodsid, String option) throws Exception {
        // The detail page is fetched from the test server's own address with the goods id and
        // token as query parameters.
        String page = get(server.address() + "/app/index.php?i=1&c=entry&m=ewei_shopv2&do=api&r=goods.detailpage&id=" + goodsid
                + "&access_token=" + token);
        // Matches the option's label, then the buy-now anchor, and captures the href of the
        // add-to-cart anchor right after it; Pattern.quote keeps the label's characters literal,
        // and an empty label matches the first such pair on the page.
        Matcher link = Pattern.compile(Pattern.quote(option) + "[^<]*<a[^>]*>立即购买</a> <a href=\"([^\"]+)\">加入购物车").matcher(page);
        // The href is HTML-escaped in the page, so &amp; is turned back into & before the link is
        // requested.
        assertTrue(link.find());
        get(link.group(1).replace("&amp;", "&"));
    }

    /**
     * Unix time in seconds, the unit coupon gettime uses.
     */
    private long now() { return System.currentTimeMillis() / 1000; }

    @Test
    public void cartBecomesAnOrderWithTheChosenAddressAndCoupon() throws Exception {
        String token = signIn();
        Shop shop = server.shop(1);
        Member m = shop.memberByMobile("13800000001");
        address(m, 1, "张三", "1");
        address(m, 2, "李四", "0");
        coupon(m, 1, 1, now(), false);  // 满100减10
        coupon(m, 2, 2, now(), false);  // 全场9.5折
        // Goods 1 in its pink option once and goods 2 twice; the two goods-2 adds merge into one
        // row, so the cart holds 2 rows.
        addToCart(token, 1, "粉色 ￥139.00 ");
        addToCart(token, 2, "");
        addToCart(token, 2, "");
        assertEquals(2, m.cart.size());

        ConfirmOrderActivity a = confirm(token, "", "", "");
        RecyclerView rv = a.findViewById(R.id.rv_ConfirmOrder);
        waitFor(() -> rowOf(rv, 7) > 0);
        assertEquals("张三", text(row(rv, 0, R.id.tv_item_userName)));
        assertEquals("智能护眼台灯", text(row(rv, rowOf(rv, 2), R.id.tv_ConfirmOrder_goods_title)));
        assertEquals("粉色", text(row(rv, rowOf(rv, 2), R.id.tv_ConfirmOrder_goods_whichtype)));
        assertEquals("× 2", text(row(rv, rowOf(rv, 2) + 1, R.id.tv_ConfirmOrder_goods_count)));
        assertEquals("3", text(row(rv, rowOf(rv, 3), R.id.tv_ConfirmOrderCount_count)));
        // Goods total 139.00 + 2 x 39.90 = 218.80 before freight.
        assertEquals("￥218.80", text(row(rv, rowOf(rv, 3), R.id.tv_ConfirmOrderCount_payCount)));
        assertEquals("2", text(row(rv, rowOf(rv, 7), R.id.tv_coupon_count)));
        assertEquals("￥10.00", text(row(rv, rowOf(rv, 5) + 2, R.id.tv_ConfirmOrderLeftRight_context)));  // 运费
        // 218.80 plus the 10.00 freight = 228.80.
        assertEquals("￥228.80", text(a.findViewById(R.id.tv_ConfirmOrder_total)));

        row(rv, 0, R.id.rl_item_ConfirmOrderAddress).performClick();
        Intent pick = started(a, ChoiceAddressActivity.class);
        // The current address's id travels as checkedId so the picker marks it.
        assertEquals("1", pick.getStringExtra("checkedId"));
        ChoiceAddressActivity choice = open(ChoiceAddressActivity.class, pick);
        RecyclerView addresses = choice.findViewById(R.id.rv_ChoiceAddress);
        waitFor(() -> addresses.getAdapter().getItemCount() == 3);
        row(addresses, 1, R.id.item_choiceAddress).performClick();
        // Tapping the second address updates the preview's address row.
        waitFor(() -> "李四".equals(text(row(rv, 0, R.id.tv_item_userName))));

        row(rv, rowOf(rv, 7), R.id.ll_item_coupon).performClick();
        CouponListSelectActivity select = open(CouponListSelectActivity.class, started(a, CouponListSelectActivity.class));
        RecyclerView coupons = select.findViewById(R.id.rv_CouponSelect);
        waitFor(() -> coupons.getAdapter().getItemCount() == 2);
        assertEquals("满100减10", text(row(coupons, 0, R.id.tv_title)));
        row(coupons, 0, R.id.ll_item).performClick();
        assertTrue(select.isFinishing());
        // Layout refreshes the preview row that shows the chosen coupon.
        lay(rv);
        assertEquals("已选择  满100减10", text(row(rv, rowOf(rv, 7), R.id.tv_title)));
        // With 10.00 off, 228.80 becomes 218.80.
        assertEquals("￥218.80", text(a.findViewById(R.id.tv_ConfirmOrder_total)));

        ((EditText) row(rv, rowOf(rv, 4), R.id.et_ConfirmOrderSay)).setText("请尽快发货");
        // Submitting stores the order, starts the pay screen with its id and finishes the preview.
        a.findViewById(R.id.btn_ConfirmOrder_payRight).performClick();
        Intent pay = started(a, PayOrderActivity.class);
        assertTrue(a.isFinishing());
        assertEquals(1, shop.orders.size());
        Order o = shop.orders.get(0);
        assertEquals(String.valueOf(o.id), pay.getStringExtra("orderid"));
        assertEquals(Order.UNPAID, o.status);
        assertEquals(m.id, o.memberid);
        assertEquals("李四", o.address.realname);
        assertEquals(1, o.couponid);
        // The stored price equals the payable total, compared with a tolerance because it is a
        // double.
        assertEquals(218.80, o.price, 0.001);
        assertEquals("请尽快发货", o.remark);
        assertEquals(2, o.goods.size());
        // The first order line is the pink option, id 12.
        assertEquals(12, o.goods.get(0).optionid);
        // Only the chosen coupon is spent, and the whole cart is emptied.
        assertTrue(m.coupons.get(0).used);
        assertFalse(m.coupons.get(1).used);
        assertTrue(m.cart.isEmpty());
        Goods lamp = shop.goods(1);
        // Stock is taken from the goods and from the option by the ordered quantities.
        assertEquals(49, lamp.stock);
        assertEquals(19, lamp.option(12).stock);
        assertEquals(198, shop.goods(2).stock);
    }

    @Test
    public void buyNowFromTheGoodsPageLeavesTheCart() throws Exception {
        String token = signIn();
        Shop shop = server.shop(1);
        Member m = shop.memberByMobile("13800000001");
        address(m, 1, "张三", "1");
        // A selected cart row that the buy-now order must leave in the cart.
        cartRow(m, 1, 1, 11, 1, true);
        // Buy-now of 2 of goods 2 with no option.
        ConfirmOrderActivity a = confirm(token, "2", "0", "2");
        RecyclerView rv = a.findViewById(R.id.rv_ConfirmOrder);
        waitFor(() -> rowOf(rv, 7) > 0);
        assertEquals("光感小夜灯（3只装）", text(row(rv, rowOf(rv, 2), R.id.tv_ConfirmOrder_goods_title)));
        // No coupon qualifies, so tapping the coupon row below starts nothing.
        assertEquals("0", text(row(rv, rowOf(rv, 7), R.id.tv_coupon_count)));
        assertEquals("￥79.80", text(a.findViewById(R.id.tv_ConfirmOrder_total)));  // sent free
        row(rv, rowOf(rv, 7), R.id.ll_item_coupon).performClick();  // no coupon: nothing opens
        a.findViewById(R.id.btn_ConfirmOrder_payRight).performClick();
        started(a, PayOrderActivity.class);
        assertEquals(2, shop.orders.get(0).goods.get(0).total);
        assertEquals(79.80, shop.orders.get(0).price, 0.001);
        assertEquals(1, m.cart.size());
    }

    @Test
    public void orderNeedsAnAddressStockAndAUsableCoupon() throws Exception {
        String token = signIn();
        Shop shop = server.shop(1);
        Member m = shop.memberByMobile("13800000001");
        // Goods 3 is out of stock, so the preview answers with an error whose message names the
        // goods.
        ConfirmOrderActivity sold = confirm(token, "3", "0", "1");  // out of stock
        waitFor(() -> "LED节能灯泡（10只装）库存不足".equals(ShadowToast.getTextOfLatestToast()));

        ConfirmOrderActivity a = confirm(token, "1", "11", "1");
        RecyclerView rv = a.findViewById(R.id.rv_ConfirmOrder);
        waitFor(() -> rowOf(rv, 7) > 0);
        assertEquals("", text(row(rv, 0, R.id.tv_item_userName)));  // the member has no address
        a.findViewById(R.id.btn_ConfirmOrder_payRight).performClick();
        // The address check happens in the screen: the toast is read without waiting.
        assertEquals("请先填写收货地址", ShadowToast.getTextOfLatestToast());

        // Added but not as the default.
        address(m, 1, "张三", "0");
        Member.MyCoupon tenOff = coupon(m, 1, 1, now(), false);
        coupon(m, 2, 2, now() - 8 * 24 * 3600, false);  // 7 days: expired
        a = confirm(token, "1", "11", "1");
        RecyclerView rv2 = a.findViewById(R.id.rv_ConfirmOrder);
        waitFor(() -> rowOf(rv2, 7) > 0);
        assertEquals("张三", text(row(rv2, 0, R.id.tv_item_userName)));  // the only address, though not the default
        // Only the fresh coupon counts as usable.
        assertEquals("1", text(row(rv2, rowOf(rv2, 7), R.id.tv_coupon_count)));
        row(rv2, rowOf(rv2, 7), R.id.ll_item_coupon).performClick();
        CouponListSelectActivity select = open(CouponListSelectActivity.class, started(a, CouponListSelectActivity.class));
        RecyclerView coupons = select.findViewById(R.id.rv_CouponSelect);
        waitFor(() -> coupons.getAdapter().getItemCount() == 1);
        row(coupons, 0, R.id.ll_item).performClick();
        tenOff.used = true;  // used meanwhile (another order)
        a.findViewById(R.id.btn_ConfirmOrder_payRight).performClick();
        // The server rejects the spent coupon at submit: no order is stored, the preview stays
        // open and the option's stock is untouched.
        waitFor(() -> "优惠券不可用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertTrue(shop.orders.isEmpty());
        assertEquals(30, shop.goods(1).option(11).stock);
    }

    @Test
    public void couponListTabsPagingAndUse() throws Exception {
        String token = signIn();
        Member m = server.shop(1).memberByMobile("13800000001");
        // Twelve unused coupons for the first tab, one used and one 30 days old for the other two
        // tabs.
        for (int i = 1; i <= 12; i++) coupon(m, i, 1, now(), false);
        coupon(m, 13, 2, now(), true);
        coupon(m, 14, 2, now() - 30 * 24 * 3600, false);
        EventBus.getDefault().register(this);
        CouponListActivity a = open(CouponListActivity.class,
                new Intent(App.getInstance(), CouponListActivity.class).putExtra("access_token", token));
        RecyclerView rv = a.findViewById(R.id.coupon_recyclerview);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals("￥10.00", text(row(rv, 0, R.id.tv_money)));
        // The threshold is shown with two decimals.
        assertEquals("满100.00可用", text(row(rv, 0, R.id.tv_limit)));
        assertEquals("立即使用", text(row(rv, 0, R.id.tv_use)));
        // Scrolling to the last loaded row asks for page 2.
        rv.smoothScrollToPosition(9);  // to the end: page 2
        waitFor(() -> { lay(rv); return rv.getAdapter().getItemCount() == 12; });

        // ll_2 and ll_3 switch to the used and expired tabs; each switch reloads the list with its
        // one coupon.
        a.findViewById(R.id.ll_2).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("9.5折", text(row(rv, 0, R.id.tv_money)));
        assertEquals("已使用", text(row(rv, 0, R.id.tv_use)));
        a.findViewById(R.id.ll_3).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && "已过期".equals(text(row(rv, 0, R.id.tv_use))));

        a.findViewById(R.id.ll_1).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // The use button finishes the list and posts ChangePageEvent with page 1.
        row(rv, 0, R.id.tv_use).performClick();
        assertTrue(a.isFinishing());
        assertEquals(1, ((ChangePageEvent) events.get(0)).getPage());
    }

    @Test
    public void orderSendsTheGoodsIdAndDropsTheCouponWhenTheAddressChanges() throws Exception {
        String token = signIn();
        Shop shop = server.shop(1);
        Member m = shop.memberByMobile("13800000001");
        address(m, 1, "张三", "1");
        address(m, 2, "李四", "0");
        coupon(m, 1, 1, now(), false);  // 满100减10
        cartRow(m, 5, 1, 12, 1, true);
        Route preview = server.routes.get("api:order.create");
        // Wraps the real preview handler and rewrites each goods row's id with a 90 prefix, so row
        // id 5 becomes 905 while goodsid stays 1; the order must still carry the goods id.
        server.api("order.create", req -> ShopServer.GSON.toJson(preview.handle(req))  // a row's id that is not its goods id
                .replaceAll("\"id\":\"(\\d+)\",\"goodsid\"", "\"id\":\"90$1\",\"goodsid\""));
        ConfirmOrderActivity a = confirm(token, "", "", "");
        RecyclerView rv = a.findViewById(R.id.rv_ConfirmOrder);
        waitFor(() -> rowOf(rv, 7) > 0);
        row(rv, rowOf(rv, 7), R.id.ll_item_coupon).performClick();
        CouponListSelectActivity select = open(CouponListSelectActivity.class, started(a, CouponListSelectActivity.class));
        RecyclerView coupons = select.findViewById(R.id.rv_CouponSelect);
        waitFor(() -> coupons.getAdapter().getItemCount() == 1);
        row(coupons, 0, R.id.ll_item).performClick();
        // Changing the address reloads the preview, which drops the coupon picked before.
        row(rv, 0, R.id.rl_item_ConfirmOrderAddress).performClick();
        ChoiceAddressActivity choice = open(ChoiceAddressActivity.class, started(a, ChoiceAddressActivity.class));
        RecyclerView addresses = choice.findViewById(R.id.rv_ChoiceAddress);
        waitFor(() -> addresses.getAdapter().getItemCount() == 3);
        row(addresses, 1, R.id.item_choiceAddress).performClick();
        waitFor(() -> "李四".equals(text(row(rv, 0, R.id.tv_item_userName))));
        assertEquals("优惠券", text(row(rv, rowOf(rv, 7), R.id.tv_title)));  // the reloaded preview shows no coupon
        a.findViewById(R.id.btn_ConfirmOrder_payRight).performClick();
        started(a, PayOrderActivity.class);
        Order o = shop.orders.get(0);
        // The order carries goodsid 1, not the rewritten row id, and no coupon, which stays
        // unused.
        assertEquals(1, o.goods.get(0).goodsid);
        assertEquals(0, o.couponid);
        assertFalse(m.coupons.get(0).used);
    }

    @Test
    public void couponListRetriesAFailedPageEmptiesOnRefreshAndDropsLateReplies() throws Exception {
        String token = signIn();
        Member m = server.shop(1).memberByMobile("13800000001");
        for (int i = 1; i <= 12; i++) coupon(m, i, 1, now(), false);
        coupon(m, 13, 2, now(), true);
        Route list = server.routes.get("api:sale.coupon.my.getlist_new");
        CouponListActivity a = open(CouponListActivity.class,
                new Intent(App.getInstance(), CouponListActivity.class).putExtra("access_token", token));
        RecyclerView rv = a.findViewById(R.id.coupon_recyclerview);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // Page 2 has its connection cut; every other request goes to the saved handler.
        server.api("sale.coupon.my.getlist_new", req -> (req.param("page").equals("2") ? CUT : list).handle(req));
        scrollToEnd(rv);
        // The coupon list's failure toast has its own wording, unlike the address screens.
        waitFor(() -> { lay(rv); return "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()); });
        server.api("sale.coupon.my.getlist_new", list);
        scrollToEnd(rv);
        // The retry loads page 2, bringing the list to 12 coupons.
        waitFor(() -> { lay(rv); return rv.getAdapter().getItemCount() == 12; });

        List<CountDownLatch> gates = new ArrayList<>();  // one per held request, opened by countDown
        String[] hold = {"/1"};  // the cate/page held back
        server.api("sale.coupon.my.getlist_new", req -> {
            // The first tab sends an empty cate, so its pages key as "/1" and "/2"; any other key
            // is answered at once.
            if (!(req.param("cate") + "/" + req.param("page")).equals(hold[0])) return list.handle(req);
            // A held request blocks its server thread on its own latch for up to 10 seconds, then
            // answers normally, so the test decides when the reply goes out.
            CountDownLatch gate = new CountDownLatch(1);
            // gates is added to from server threads while the test reads it, hence the lock.
            synchronized (gates) { gates.add(gate); }
            gate.await(10, TimeUnit.SECONDS);
            return list.handle(req);
        });
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling it
        // directly acts like a completed pull without simulating the gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.refresh_coupon))).onRefresh();  // a pull
        lay(rv);
        assertEquals(0, rv.getChildCount());  // the rows go at once
        waitFor(() -> gates.size() == 1);
        // Releasing the held first page lets the refresh complete with ten rows.
        gates.get(0).countDown();
        waitFor(() -> rv.getAdapter().getItemCount() == 10);

        // From here page 2 of the first tab is held while other requests pass.
        hold[0] = "/2";
        scrollToEnd(rv);  // page 2 of the first tab, answered late
        waitFor(() -> { lay(rv); return gates.size() == 2; });
        a.findViewById(R.id.ll_2).performClick();  // the server answers the used tab after page 2
        // Page 2 is released only after the tab switch, so its reply arrives late and must be
        // dropped rather than added to the used tab.
        gates.get(1).countDown();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // Waits for every call of the screen's client to end, so the count checked next is final.
        settle(a);
        // Still one row: the late page-2 reply was ignored.
        assertEquals(1, rv.getAdapter().getItemCount());
    }
}
