/*
 * Drives the favourites, browsing-history and notice screens under Robolectric against the shop
 * server inherited from ShopTest, checking paging, edit-mode deletion, session expiry, failed
 * loads and retry views. Each test seeds the server's shop and member data, opens a screen with an
 * access_token extra, then polls with waitFor until an adapter's item count or a view's visibility
 * shows the server's reply. The answer helper swaps a server route for a failing or wrapped one
 * and counts its calls in hits, and settle waits for the screen's own OkHttpClient to go idle.
 * Several tests put the saved route back with server.api afterwards, and @After drops the EventBus
 * registration that only some tests make.
 */
package com.example.administrator.me;

import static com.example.administrator.me.OrderTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.administrator.me.activity.GoodsDetailActivity;
import com.example.administrator.me.activity.MessageAnnouncementActivity;
import com.example.administrator.me.activity.MessageAnnouncementDetailActivity;
import com.example.administrator.me.activity.MyCollectActivity;
import com.example.administrator.me.activity.MyFooterActivity;
import com.example.administrator.me.app.App;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.utils.SpUtils;
import com.example.administrator.me.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import shopserver.Goods;
import shopserver.Member;
import shopserver.Notice;
import shopserver.Req;
import shopserver.Route;
import shopserver.Shop;

/** Favourites (MyCollectActivity), browsing history (MyFooterActivity) and notices (MessageAnnouncement*). */
public class FavoriteTest extends ShopTest {

    /**
     * Filled by the two subscribers below; tests read it to see whether a refresh or a logout was
     * posted.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Volatile because the route handler in answer increments it while settle's waitFor polls it,
     * and the two may run on different threads.
     */
    private volatile int hits;

    @Subscribe
    public void on(RefreshEvent e) { events.add(e); }

    @Subscribe
    public void on(LogoutEvent e) { events.add(e); }

    @After
    public void unregister() {
        // Only some tests register, so the check keeps unregister from running for an instance
        // that never subscribed.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    private <T extends Activity> T open(Class<T> screen, String token) {
        // setup() takes the activity through create, start and resume, so its first request is
        // already sent when this returns.
        return Robolectric.buildActivity(screen, new Intent(App.getInstance(), screen).putExtra("access_token", token)).setup().get();
    }

    /** Lets the main looper's clock run (layout, scrolling). */
    static void frames(long ms) {
        // The main looper's clock only moves when told to; this runs every task due within ms,
        // such as the frames of a smooth scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void favouritesListPageEditSelectAndDelete() throws Exception {
        String token = signIn();
        Shop shop = server.shop(1);
        Member m = shop.memberByMobile("13800000001");
        for (int i = 0; i < 11; i++) {  // 11 favourites, and one from the cart: two pages of 10
            Goods g = new Goods();
            // Ids start at 200 so they never clash with the seeded goods 1 and 2.
            g.id = 200 + i;
            g.title = "收藏商品" + i;
            g.thumb = "images/a_goods1.png";
            shop.goods.add(g);
            m.favorites.add(g.id);
        }
        Member.CartRow cart = new Member.CartRow();
        cart.id = shop.newId();
        cart.goodsid = 1;
        cart.total = 1;
        // Moving this cart row makes goods 1 a favourite too, for 12 in all: a first page of 10
        // and a second of 2.
        m.cart.add(cart);
        // The cart's move to favourites (Fragment_ShopingCar.moveToFocus's request).
        new OkHttpClient().newCall(new Request.Builder().url(new StringUtil().getMoveToFavorite()
                + "&ids[0]=" + cart.id + "&access_token=" + token).build()).execute().close();

        // Registered before the screen opens so the RefreshEvent sent after the delete is caught.
        EventBus.getDefault().register(this);
        MyCollectActivity a = open(MyCollectActivity.class, token);
        RecyclerView rv = a.findViewById(R.id.rv_MyCollect);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals("智能护眼台灯", text(row(rv, 0, R.id.tv_Item_MyCollect_title)));
        // Goods 1 joined the favourites last and is expected as row 0, so the list shows the
        // newest first.
        assertOpensGoods(a, row(rv, 0, R.id.item_MyCollect), "1", token);

        rv.smoothScrollToPosition(9);  // swipe up to the last row: page 2 and the footer
        frames(2000);
        // 13 is the 10 rows of page 1, the 2 of page 2 and the footer row.
        waitFor(() -> rv.getAdapter().getItemCount() == 13);

        TextView edit = a.findViewById(R.id.tv_edit);
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_deleteCollect).getVisibility());
        row(rv, 0, R.id.checkbox_Item_MyCollect).performClick();
        // Rows 0 and 1 are goods 1 and goods 210, the two newest favourites; the check after the
        // delete confirms both are gone.
        row(rv, 1, R.id.checkbox_Item_MyCollect).performClick();
        a.findViewById(R.id.tv_deleteCollect).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除收藏？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The event alone is not enough: the list must also have reloaded, 12 - 2 = 10 rows plus
        // the footer.
        waitFor(() -> !events.isEmpty() && rv.getAdapter().getItemCount() == 11);  // 10 rows and the footer

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(10, m.favorites.size());
        assertTrue(!m.favorites.contains(1) && !m.favorites.contains(210));
        // With goods 1 and 210 gone, goods 209, titled with index 9, becomes the newest.
        assertEquals("收藏商品9", text(row(rv, 0, R.id.tv_Item_MyCollect_title)));
    }

    /** A tap on the row opens that goods' page, as the home page's goods rows do. */
    private static void assertOpensGoods(Activity a, View row, String id, String token) {
        row.performClick();
        // getNextStartedActivity returns the intent the tap started, so the screen's own extras
        // can be checked.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));
        assertEquals(token, next.getStringExtra("access_token"));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Opens a goods page as the home page does; its WebView's page is fetched as the WebView would. */
    private static void openGoodsPage(String id, String token) throws Exception {
        Intent intent = new Intent(App.getInstance(), GoodsDetailActivity.class).putExtra("id", id).putExtra("access_token", token);
        ActivityController<GoodsDetailActivity> page = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup();
        // The WebView does not load pages under Robolectric, so the URL it was given is read back
        // and fetched here; the history test relies on these fetches for its two rows.
        String url = shadowOf((WebView) page.get().findViewById(R.id.web_goodsDetail)).getLastLoadedUrl();
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().close();
        // Destroyed at once; only the server-side effect of the fetch is needed.
        page.destroy();
    }

    @Test
    public void historyListEditSelectAndDelete() throws Exception {
        String token = signIn();
        Shop shop = server.shop(1);
        Member m = shop.memberByMobile("13800000001");
        openGoodsPage("2", token);
        // Opened after goods 2, so goods 1 is expected as row 0 and goods 2's price as row 1.
        openGoodsPage("1", token);
        MyFooterActivity a = open(MyFooterActivity.class, token);
        RecyclerView rv = a.findViewById(R.id.rv_MyFooter);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);  // two rows and the footer
        assertEquals("智能护眼台灯", text(row(rv, 0, R.id.tv_Item_MyFooter_title)));
        assertEquals("￥39.90", text(row(rv, 1, R.id.tv_Item_MyFooter_price)));
        assertOpensGoods(a, row(rv, 1, R.id.rl_Item_MyFooter), "2", token);

        a.findViewById(R.id.tv_edit).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_deleteFooter).getVisibility());
        row(rv, 1, R.id.checkbox_Item_MyFooter).performClick();
        a.findViewById(R.id.tv_deleteFooter).performClick();
        // No confirm dialog is clicked for history: one row plus the footer remain straight after
        // the tap.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, m.history.size());
        // Row 1, goods 2, was the one deleted, so the visit left is goods 1.
        assertEquals(1, m.history.get(0).goodsid);
    }

    @Test
    public void noticesListAndDetail() throws Exception {
        MessageAnnouncementActivity a = open(MessageAnnouncementActivity.class, signIn());
        RecyclerView rv = a.findViewById(R.id.rv_MessageAnnouncement);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);  // two notices and the footer
        assertEquals("新会员注册即送优惠券", text(row(rv, 1, R.id.tv_MessageAnnouncement_title)));

        row(rv, 0, R.id.rl_item_MessageAnnouncement).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Row 0 is the notice with id 1; the detail screen is then built from that same intent.
        assertEquals("1", next.getStringExtra("notice_id"));
        MessageAnnouncementDetailActivity d = Robolectric.buildActivity(MessageAnnouncementDetailActivity.class, next).setup().get();
        WebView web = d.findViewById(R.id.web_announcement_detail);
        waitFor(() -> web.getVisibility() == View.VISIBLE);
        // The body is shown with loadDataWithBaseURL, so the HTML is read from that call rather
        // than a URL.
        assertEquals("<p>端午节期间照常发货。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void expiredSessionLogsTheListsOut() throws Exception {
        EventBus.getDefault().register(this);
        for (Class<? extends Activity> screen : new Class[]{MyCollectActivity.class, MyFooterActivity.class, MessageAnnouncementActivity.class}) {
            // Storing the stale token first means the check below that it reads "" proves the
            // screen cleared it.
            SpUtils.put(App.getInstance(), "access_token", "stale");
            events.clear();
            Activity a = open(screen, "stale");
            // Each screen is expected to finish itself once the server rejects the token.
            waitFor(a::isFinishing);
            assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
            assertTrue(events.get(0) instanceof LogoutEvent);
            assertEquals("", SpUtils.get(App.getInstance(), "access_token", ""));
        }
    }

    @Test
    public void noFavouritesShowEmptyAndDeleteNeedsASelection() throws Exception {
        MyCollectActivity a = open(MyCollectActivity.class, signIn());
        waitFor(() -> a.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.tv_edit).performClick();
        a.findViewById(R.id.tv_deleteCollect).performClick();
        assertEquals("请选择要删除的收藏", ShadowToast.getTextOfLatestToast());
        // With nothing selected, only a toast is shown and no confirmation dialog opens.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownNoticeShowsEmpty() throws Exception {
        Intent intent = new Intent(App.getInstance(), MessageAnnouncementDetailActivity.class)
                .putExtra("access_token", signIn()).putExtra("notice_id", "11");  // mall B's notice
        MessageAnnouncementDetailActivity d = Robolectric.buildActivity(MessageAnnouncementDetailActivity.class, intent).setup().get();
        waitFor(() -> d.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals("公告不存在", ShadowToast.getTextOfLatestToast());
    }

    /** Route r answers answer from now on (a Route: its answer; null: the connection drops), counted in hits; returns the route it replaced. */
    private Route answer(String r, Object answer) {
        // Routes are keyed "api:" plus the name; the old one is handed back so the caller can
        // restore it with server.api.
        Route before = server.routes.get("api:" + r);
        // Reset so settle waits for this route's next call, not an earlier one.
        hits = 0;
        server.api(r, req -> {
            hits++;
            // For null the exchange is closed first, so the client sees a dropped connection
            // rather than the empty reply.
            if (answer == null) req.exchange.close();
            // A Route is called with the request, which lets a caller wrap the real handler; any
            // other object is sent as the reply.
            return answer instanceof Route ? ((Route) answer).handle(req) : answer == null ? "" : answer;
        });
        return before;
    }

    /** Waits until the screen's request has been answered and its reply handled. */
    private void settle(Activity a) throws Exception {
        // getDeclaredField looks only at the concrete class, so the screen must declare its own
        // field named client.
        Field f = a.getClass().getDeclaredField("client");
        f.setAccessible(true);
        OkHttpClient client = (OkHttpClient) f.get(a);
        // hits > 0 shows the request reached the server; zero running calls shows OkHttp has
        // finished with its callback.
        waitFor(() -> hits > 0 && client.dispatcher().runningCallsCount() == 0);
        // The callback posts UI work to the main looper, which runs only when idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes up from the first row to the last. */
    private static void swipeToEnd(RecyclerView rv) {
        // Going back to the top first makes the later scroll a real move to the end even when the
        // list already sits there.
        rv.smoothScrollToPosition(0);
        frames(2000);
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        frames(2000);
    }

    /**
     * Each row holds the screen, its RecyclerView id, the route it pages through and its refresh
     * layout id, read by index below.
     */
    private static final Object[][] LISTS = {
            {MessageAnnouncementActivity.class, R.id.rv_MessageAnnouncement, "shop.notice.get_list", R.id.refresh_MessageAnnouncement},
            {MyCollectActivity.class, R.id.rv_MyCollect, "member.favorite.get_list", R.id.refresh_MyCollect},
            {MyFooterActivity.class, R.id.rv_MyFooter, "member.history.get_list", R.id.refresh_MyFooter}};

    @Test
    @SuppressWarnings("unchecked")
    public void aPageThatFailsToLoadIsFetchedAgain() throws Exception {
        String token = signIn();
        Shop shop = server.shop(1);
        Member m = shop.memberByMobile("13800000001");
        // 11 favourites and 11 visits, and 9 notices beside the 2 seeded ones, give every list a
        // page of 10 and a page of 1.
        for (int i = 0; i < 11; i++) {  // two pages of each list
            Goods g = new Goods();
            g.id = 200 + i;
            shop.goods.add(g);
            m.favorites.add(g.id);
            Member.Visit v = new Member.Visit();
            // The visit's id and goods id are both set to the goods' id.
            v.id = v.goodsid = g.id;
            m.history.add(v);
            if (i < 9) {
                Notice n = new Notice();
                n.id = g.id;
                shop.notices.add(n);
            }
        }
        for (Object[] list : LISTS) {
            // Four failures: a dropped connection, an HTML body, an empty body and a failure reply
            // with a message.
            for (Object failure : new Object[]{null, "<html>500</html>", "", Req.fail(Req.FAILED, "系统繁忙")}) {
                Activity a = open((Class<Activity>) list[0], token);
                RecyclerView rv = a.findViewById((int) list[1]);
                waitFor(() -> rv.getAdapter().getItemCount() == 10);
                // Page 1 is already shown, so only the request for page 2 meets the failing route.
                Route before = answer((String) list[2], failure);
                swipeToEnd(rv);
                settle(a);
                server.api((String) list[2], before);
                // With the real route back, the second swipe must ask for page 2 again: 10 + 1
                // rows plus the footer makes 12.
                swipeToEnd(rv);
                waitFor(() -> rv.getAdapter().getItemCount() == 12);  // page 2 and the footer
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anErrorReplyShowsTheRetryView() throws Exception {
        String token = signIn();
        server.shop(1).memberByMobile("13800000001").favorites.add(1);
        // One favourite and one visit give each list a row; the notices are seeded already.
        openGoodsPage("1", token);
        for (Object[] list : LISTS) {
            for (Object failure : new Object[]{"<html>500</html>", Req.fail(Req.FAILED, "系统繁忙")}) {
                Activity a = open((Class<Activity>) list[0], token);
                RecyclerView rv = a.findViewById((int) list[1]);
                // More than 1 means at least one row besides the footer.
                waitFor(() -> rv.getAdapter().getItemCount() > 1);
                lay(rv);
                Route before = answer((String) list[2], failure);
                pull(a.findViewById((int) list[3]));
                waitFor(() -> a.findViewById(R.id.ll_network).getVisibility() == View.VISIBLE);
                // No view holder at position 0 shows the adapter's rows were cleared along with
                // the error view.
                assertEquals(null, rv.findViewHolderForAdapterPosition(0));  // the list was told its rows are gone
                server.api((String) list[2], before);
                a.findViewById(R.id.tv_network).performClick();
                // Tapping retry with the real route back must bring the refresh layout and the
                // rows back.
                waitFor(() -> a.findViewById((int) list[3]).getVisibility() == View.VISIBLE && rv.getAdapter().getItemCount() > 1);
            }
        }
        // The same failures on the detail screen, which also must show the retry view and recover
        // after the tap.
        for (Object failure : new Object[]{"<html>500</html>", Req.fail(Req.FAILED, "公告已下架")}) {
            Route before = answer("shop.notice.detail", failure);
            Intent intent = new Intent(App.getInstance(), MessageAnnouncementDetailActivity.class)
                    .putExtra("access_token", token).putExtra("notice_id", "1");
            MessageAnnouncementDetailActivity d = Robolectric.buildActivity(MessageAnnouncementDetailActivity.class, intent).setup().get();
            waitFor(() -> d.findViewById(R.id.ll_network).getVisibility() == View.VISIBLE);
            server.api("shop.notice.detail", before);
            d.findViewById(R.id.tv_network).performClick();
            waitFor(() -> d.findViewById(R.id.web_announcement_detail).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void aNoticeLeftBeforeItsReplyStaysClosed() throws Exception {
        CountDownLatch back = new CountDownLatch(1);
        Route detail = server.routes.get("api:shop.notice.detail");
        // The handler blocks on the latch, so the reply can only come after the screen is gone.
        answer("shop.notice.detail", (Route) req -> {
            back.await();
            return detail.handle(req);
        });
        Intent intent = new Intent(App.getInstance(), MessageAnnouncementDetailActivity.class)
                .putExtra("access_token", signIn()).putExtra("notice_id", "1");
        ActivityController<MessageAnnouncementDetailActivity> d = Robolectric.buildActivity(MessageAnnouncementDetailActivity.class, intent).setup();
        // Destroyed before the latch opens; the real handler then answers a screen that no longer
        // exists.
        d.pause().stop().destroy();  // back, before the reply
        back.countDown();
        // No assertion follows; the late reply must be handled without an error surfacing.
        settle(d.get());
    }

    @Test
    public void aDeleteWithAnErrorReplySaysSo() throws Exception {
        String token = signIn();
        server.shop(1).memberByMobile("13800000001").favorites.add(1);
        openGoodsPage("1", token);
        // The HTML body and the empty body are tried on both delete routes.
        for (String body : new String[]{"<html>500</html>", ""}) {
            MyCollectActivity c = open(MyCollectActivity.class, token);
            RecyclerView rv = c.findViewById(R.id.rv_MyCollect);
            // 2 is the one favourite plus the footer.
            waitFor(() -> rv.getAdapter().getItemCount() == 2);
            answer("member.favorite.remove", body);
            c.findViewById(R.id.tv_edit).performClick();
            row(rv, 0, R.id.checkbox_Item_MyCollect).performClick();
            c.findViewById(R.id.tv_deleteCollect).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> "检查网络连接".equals(ShadowToast.getTextOfLatestToast()));

            MyFooterActivity f = open(MyFooterActivity.class, token);
            RecyclerView rf = f.findViewById(R.id.rv_MyFooter);
            waitFor(() -> rf.getAdapter().getItemCount() == 2);
            answer("member.history.remove", body);
            f.findViewById(R.id.tv_edit).performClick();
            row(rf, 0, R.id.checkbox_Item_MyFooter).performClick();
            // Cleared so the toast from the favourites delete cannot satisfy the wait below.
            ShadowToast.reset();
            f.findViewById(R.id.tv_deleteFooter).performClick();
            waitFor(() -> "检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
            // Cleared again so this pass's toast cannot satisfy the first wait of the next pass.
            ShadowToast.reset();
        }
    }

    @Test
    public void anEmptyLaterPageKeepsTheFavourites() throws Exception {
        Shop shop = server.shop(1);
        Member m = shop.memberByMobile("13800000001");
        for (int i = 0; i < 11; i++) {
            Goods g = new Goods();
            g.id = 200 + i;
            shop.goods.add(g);
            m.favorites.add(g.id);
        }
        MyCollectActivity a = open(MyCollectActivity.class, signIn());
        RecyclerView rv = a.findViewById(R.id.rv_MyCollect);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // Removing one entry leaves 10 on the server, exactly page 1, so the request for page 2
        // returns nothing.
        m.favorites.remove(0);  // removed elsewhere: page 2 is empty
        // The real route is wrapped only so its calls are counted in hits and settle can wait for
        // the page-2 reply.
        answer("member.favorite.get_list", server.routes.get("api:member.favorite.get_list"));
        swipeToEnd(rv);
        settle(a);
        // After the empty page the refresh layout is still shown, with the 10 rows already loaded.
        assertEquals(View.VISIBLE, a.findViewById(R.id.refresh_MyCollect).getVisibility());
    }
}
