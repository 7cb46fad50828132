/*
 * Robolectric tests drive the cart tab inside MainActivity against the test shop server, seeding
 * cart rows on the member and checking both the tab's views and the rows the server holds.
 * cartTab() builds MainActivity, taps the bottom-bar item and runs the main looper so the fragment
 * is attached, then returns the fragment's view; close() destroys the activity it kept. Taps
 * update the server asynchronously, so the tests poll the shared Member objects with waitFor. The
 * helpers cartRow and started are also used by the checkout tests.
 */
package com.example.administrator.me;

import static com.example.administrator.me.AddressTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.example.administrator.me.activity.ConfirmOrderActivity;
import com.example.administrator.me.activity.LoginActivity;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.fragment.Fragment_ShopingCar;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopserver.Member;
import shopserver.Req;
import shopserver.Route;

/** The cart tab (Fragment_ShopingCar), opened from MainActivity's bottom bar. */
public class CartTest extends ShopTest {

    /**
     * Set by cartTab(); stays null in a test that never opens the tab, which close() allows for.
     */
    private ActivityController<MainActivity> main;

    @After
    public void close() {
        if (main != null) main.pause().stop().destroy();
    }

    /**
     * Seeds a cart line with its own row id, the goods and option ids, the quantity in total and
     * the checkbox state, appended to the live cart so the next cart reply includes it.
     */
    static Member.CartRow cartRow(Member m, int id, int goodsid, int optionid, int total, boolean selected) {
        Member.CartRow r = new Member.CartRow();
        r.id = id;
        r.goodsid = goodsid;
        r.optionid = optionid;
        r.total = total;
        r.selected = selected;
        m.cart.add(r);
        return r;
    }

    private Member member() { return server.shop(1).memberByMobile("13800000001"); }

    /** MainActivity with the cart tab shown; the tab's view. */
    private View cartTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.ll_bottom_ThreedPage).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();  // the fragment transaction
        // getFragments lists only attached fragments, which is why the looper runs above; the
        // framework fragment manager is used, so the tab is an android.app.Fragment.
        for (android.app.Fragment f : main.get().getFragmentManager().getFragments()) {
            if (f instanceof Fragment_ShopingCar) return f.getView();
        }
        // Fails the test at once instead of returning null to later lookups.
        throw new AssertionError("no cart tab");
    }

    /** Waits for the activity to start a screen of the given class; its intent. */
    static Intent started(android.app.Activity a, Class<?> screen) throws Exception {
        // A one-slot array lets the lambda store its result, since captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each poll drains the whole queue and keeps the last intent for the class; intents
            // for other screens are discarded and can't be read later.
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                // getComponent is null for implicit intents, which are skipped.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A tap on the plus (right third) of the row's quantity button. */
    private static void plus(View button) {
        // Both events use x = width - 2, inside the right third for any button wider than 3 px,
        // and y = 5; down and up share one time, so the view sees a tap rather than a long press.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, button.getWidth() - 2, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, button.getWidth() - 2, 5, 0));
    }

    @Test
    public void cartRowsSelectionQuantityTotalAndCheckout() throws Exception {
        String token = signIn();
        Member m = member();
        // One row of 3 of goods 2, selected, and one row of 1 of goods 1 in option 12, not
        // selected.
        Member.CartRow lamp = cartRow(m, 1, 2, 0, 3, true), desk = cartRow(m, 2, 1, 12, 1, false);
        View a = cartTab();
        RecyclerView rv = a.findViewById(R.id.rv_shopCar);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("微光电系统购物车", text(a.findViewById(R.id.tv_head)));
        assertEquals("光感小夜灯（3只装）", text(row(rv, 0, R.id.tv_ShopCar_title)));
        assertEquals("粉色", text(row(rv, 1, R.id.tv_whichtype)));
        assertEquals("￥119.70", text(a.findViewById(R.id.tv_total)));  // 39.9 x 3, fraction kept
        CheckBox all = a.findViewById(R.id.checkbox_selectAll);
        assertFalse(all.isChecked());

        row(rv, 1, R.id.checkbox_item_ShopGoods).performClick();
        // Selecting the second row adds its price, 258.70 - 119.70 = 139.00, and with every row
        // selected the select-all box turns on.
        assertEquals("￥258.70", text(a.findViewById(R.id.tv_total)));
        assertTrue(all.isChecked());
        // The selection is also sent to the server, checked on the row object.
        waitFor(() -> desk.selected);

        plus(row(rv, 0, R.id.btn_animShop));  // 4 lamps
        waitFor(() -> lamp.total == 4);
        // Four at 39.90 make 159.60, plus 139.00 gives 298.60.
        assertEquals("￥298.60", text(a.findViewById(R.id.tv_total)));

        all.performClick();  // select none
        assertEquals("￥0.00", text(a.findViewById(R.id.tv_total)));
        assertEquals("全选", all.getText().toString());
        waitFor(() -> !lamp.selected && !desk.selected);
        all.performClick();  // select all
        // Selecting all again restores the full total locally, before the server confirms.
        assertEquals("￥298.60", text(a.findViewById(R.id.tv_total)));
        waitFor(() -> lamp.selected && desk.selected);

        a.findViewById(R.id.btn_caculate).performClick();
        // The checkout button starts the confirm screen; started() waits for its intent.
        Intent confirm = started(main.get(), ConfirmOrderActivity.class);
        assertEquals(token, confirm.getStringExtra("access_token"));
        // An empty id marks a checkout of the selected cart rows, the same form CheckoutTest's
        // confirm() uses for the cart.
        assertEquals("", confirm.getStringExtra("id"));
    }

    @Test
    public void editModeMovesToFavouritesAndDeletes() throws Exception {
        signIn();
        Member m = member();
        // Row 1 is selected and row 2 is not, so the move below acts on row 1 only.
        cartRow(m, 1, 2, 0, 1, true);
        cartRow(m, 2, 4, 0, 2, false);
        View a = cartTab();
        RecyclerView rv = a.findViewById(R.id.rv_shopCar);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Edit mode swaps the checkout button for the move button and relabels the toggle.
        a.findViewById(R.id.tv_edit).performClick();
        assertEquals("完成", text(a.findViewById(R.id.tv_edit)));
        assertEquals(View.GONE, a.findViewById(R.id.btn_caculate).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_move).getVisibility());

        a.findViewById(R.id.btn_move).performClick();  // row 1 is selected
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("已移入关注", ShadowToast.getTextOfLatestToast());
        // The moved row's goods id 2 joins the favourites and the remaining cart row is goods 4.
        assertTrue(m.favorites.contains(2));
        assertEquals(4, m.cart.get(0).goodsid);

        a.findViewById(R.id.tv_edit).performClick();  // the reload left edit mode's buttons hidden
        a.findViewById(R.id.tv_edit).performClick();
        a.findViewById(R.id.btn_del).performClick();
        // Delete with nothing selected is refused at once with a toast.
        assertEquals("请先选中商品", ShadowToast.getTextOfLatestToast());
        row(rv, 0, R.id.checkbox_item_ShopGoods).performClick();
        waitFor(() -> m.cart.get(0).selected);  // the select request is answered before the delete is sent
        a.findViewById(R.id.btn_del).performClick();
        // The empty pane appears once the last row is gone.
        waitFor(() -> a.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(m.cart.isEmpty());
    }

    @Test
    public void signedOutShowsLoginPanelAndCheckoutNeedsASelection() throws Exception {
        View a = cartTab();  // no token: the cart answers code 2
        waitFor(() -> a.findViewById(R.id.ll_noLogin).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.ll_shopCar).getVisibility());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // A login screen must be started as well; started() only returns once such an intent is
        // queued.
        started(main.get(), LoginActivity.class);

        // Signing in and seeding afterwards, then posting RefreshEvent, makes the already-open tab
        // reload under the new session.
        signIn();
        cartRow(member(), 1, 2, 0, 1, false);
        EventBus.getDefault().post(new RefreshEvent());  // as LoginActivity does after logging in
        RecyclerView rv = a.findViewById(R.id.rv_shopCar);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        a.findViewById(R.id.btn_caculate).performClick();
        // No row is selected, so checkout is refused with a toast and nothing is started.
        waitFor(() -> "请选择要结算的商品".equals(ShadowToast.getTextOfLatestToast()));
        // started() drained the login intent above, so the queue must be empty; peek reads it
        // without draining.
        assertEquals(null, shadowOf(main.get()).peekNextStartedActivity());
    }

    @Test
    public void aFailedRefreshEmptiesTheRowsAndErrorPagesShowTheNetworkPane() throws Exception {
        signIn();
        cartRow(member(), 1, 2, 0, 1, true);
        View a = cartTab();
        RecyclerView rv = a.findViewById(R.id.rv_shopCar);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // Layout puts a row view on screen, so the zero child count below shows the failed refresh
        // removed it.
        lay(rv);
        Route cart = server.routes.get("api:member.cart.get_cart");
        // A code-1 reply to the refresh must show the server's message and empty the list.
        server.api("member.cart.get_cart", req -> Req.fail(1, "服务器忙"));
        EventBus.getDefault().post(new RefreshEvent());
        waitFor(() -> "服务器忙".equals(ShadowToast.getTextOfLatestToast()));
        lay(rv);
        assertEquals(0, rv.getChildCount());
        // The real handler is restored and a second RefreshEvent reloads the one row before the
        // action failures.
        server.api("member.cart.get_cart", cart);
        EventBus.getDefault().post(new RefreshEvent());

        // Move, remove and select all get replies that are not JSON; each must show the network
        // pane rather than only a toast.
        for (String route : new String[]{"member.cart.tofavorite", "member.cart.remove", "member.cart.select"})
            server.api(route, req -> "<html>500</html>");
        View network = a.findViewById(R.id.ll_network);
        for (int tap : new int[]{R.id.btn_move, R.id.btn_del}) {
            // Each round starts from a loaded list with the pane hidden, which the retry ending
            // the previous round restores.
            waitFor(() -> rv.getAdapter().getItemCount() == 1 && network.getVisibility() == View.GONE);
            a.findViewById(R.id.tv_edit).performClick();  // edit mode
            a.findViewById(tap).performClick();
            waitFor(() -> network.getVisibility() == View.VISIBLE);
            a.findViewById(R.id.tv_edit).performClick();  // leaves edit mode
            // The retry reloads the cart through the restored get_cart route.
            a.findViewById(R.id.tv_network).performClick();  // retry
        }
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && network.getVisibility() == View.GONE);
        // A checkbox tap also sends a select request, whose failure shows the pane too.
        row(rv, 0, R.id.checkbox_item_ShopGoods).performClick();
        waitFor(() -> network.getVisibility() == View.VISIBLE);
        // The failed move and remove left the only row in place on the server.
        assertEquals(1, member().cart.size());
    }
}
