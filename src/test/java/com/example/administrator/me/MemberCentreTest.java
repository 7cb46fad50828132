/*
 * Drives MainActivity's member centre tab under Robolectric against the ShopTest server. It finds
 * list rows by adapter item type or by menu text, clicks them, and checks the screens they start,
 * the extras those carry, and how the tab reacts to logout, expired sessions, refresh events and
 * failed replies. openCentre must run before any row helper, because the helpers read the main and
 * list fields it sets. Tests edit the server's Member record before or between loads to shape what
 * the tab shows. Every click check reads main's queue of started activities, so each read takes
 * one intent off it.
 */
package com.example.administrator.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.me.activity.AboutActivity;
import com.example.administrator.me.activity.AddressManageActivity;
import com.example.administrator.me.activity.ApplyPartnerActivity;
import com.example.administrator.me.activity.BindMobileActivity;
import com.example.administrator.me.activity.CheckingActivity;
import com.example.administrator.me.activity.ComplateDataActivity;
import com.example.administrator.me.activity.CouponListActivity;
import com.example.administrator.me.activity.ExchangedActivity;
import com.example.administrator.me.activity.LoginActivity;
import com.example.administrator.me.activity.MessageAnnouncementActivity;
import com.example.administrator.me.activity.ModifyPsdActivity;
import com.example.administrator.me.activity.MyCollectActivity;
import com.example.administrator.me.activity.MyFooterActivity;
import com.example.administrator.me.activity.OrderListActivity;
import com.example.administrator.me.activity.PartnerCenterActivity;
import com.example.administrator.me.activity.PastCodeActivity;
import com.example.administrator.me.activity.UserMessageActivity;
import com.example.administrator.me.app.App;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.Member;
import shopserver.ShopServer;

/** The member centre tab and its rows, against the stand-in server. */
public class MemberCentreTest extends ShopTest {

    /**
     * Set by openCentre; open and openAndWait read started intents from its shadow.
     */
    private MainActivity main;
    /**
     * Replaced on every openCentre, so rows taken before a second call belong to the old tab.
     */
    private RecyclerView list;

    /** MainActivity with the member centre tab clicked, its list loaded. */
    private void openCentre() throws Exception {
        // setup runs create through resume, so the bottom bar exists before it is clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_bottom_FourPage).performClick();
        waitFor(() -> main.findViewById(R.id.rv_UserCenter) != null);
        list = main.findViewById(R.id.rv_UserCenter);
        // There are two end states: rows loaded, or the no-login panel shown. A signed-out load
        // leaves the list empty, so waiting on the count alone would never end.
        waitFor(() -> list.getAdapter().getItemCount() > 0 || main.findViewById(R.id.ll_noLogin).getVisibility() == View.VISIBLE);
    }

    /** The row at position, scrolled into view. */
    private View row(int position) throws Exception {
        // RecyclerView binds holders only for laid-out positions, and
        // findViewHolderForAdapterPosition returns null for the rest, hence scrolling and then
        // waiting.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The nth row (from 0) of the adapter's item type. */
    private View rowOfType(int type, int nth) throws Exception {
        // nth is decremented only after the type matches, because && short-circuits. With types
        // [1,3,2,2], asking for type 2 and nth 1 skips position 2 and returns position 3.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (list.getAdapter().getItemViewType(i) == type && nth-- == 0) return row(i);
        throw new AssertionError("no row of type " + type);
    }

    /** The list menu row (type 2) showing text. */
    private View menuRow(String text) throws Exception {
        // Each type 2 row is scrolled into view just to read its tv_text, so a lookup moves the
        // list; the match is fetched again through row(i).
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (list.getAdapter().getItemViewType(i) == 2 && text.equals(text(row(i), R.id.tv_text))) return row(i);
        throw new AssertionError("no menu row " + text);
    }

    private static String text(View v, int id) {
        // Throws ClassCastException if id is not a TextView and NullPointerException if it is
        // absent from v.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the screen it started (the fragment starts them through MainActivity). */
    private Intent open(View row, int id) throws Exception {
        row.findViewById(id).performClick();
        waitFor(() -> true);
        // Returns null when the click started nothing, which the cart row check relies on. A
        // non-null result is removed from the queue, so the next call sees the following intent.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, String token, Intent intent) {
        // Checks for null first so a failure names the missing screen, then checks the target
        // class and that the access_token extra equals the signed-in token.
        assertNotNull(screen.getSimpleName() + " not started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(token, intent.getStringExtra("access_token"));
    }

    @Test
    public void showsTheMembersRows() throws Exception {
        signIn();
        // The record signIn logs into; fields set here before openCentre show up in the loaded
        // rows.
        Member m = server.shop(1).memberByMobile("13800000001");
        m.money = 88.5;
        m.favorites.add(1);
        openCentre();
        View member = rowOfType(1, 0);
        assertEquals("光明会员", text(member, R.id.tv_nickname));
        // 88.5 is expected as "88.50", so the member row formats money with two decimals.
        assertEquals("88.50", text(member, R.id.tv_money));
        assertEquals(String.valueOf(m.id), text(member, R.id.tv_userID));
        assertEquals("待付款", text(rowOfType(3, 0), R.id.tv_text_1));
        // One favorite added above gives the count "1" on that menu row.
        assertEquals("1", text(menuRow("我的关注"), R.id.tv_dotnum));
        int menus = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) if (list.getAdapter().getItemViewType(i) == 2) menus++;
        assertEquals(8, menus);  // the credit shop entry is dropped
        assertEquals(m.mobile, text(rowOfType(7, 0), R.id.tv_text));
        // Type 9 is the version row; only the fixed prefix is checked, not the number.
        assertTrue(text(rowOfType(9, 0), R.id.tv_version).startsWith("当前版本 "));
    }

    @Test
    public void eachLinkOpensItsScreen() throws Exception {
        String token = signIn();
        openCentre();
        View icons = rowOfType(3, 0);
        int[] boxes = {R.id.ll_UserCenter_type3_1, R.id.ll_UserCenter_type3_2, R.id.ll_UserCenter_type3_3};
        for (int i = 0; i < 3; i++) {
            // The first three boxes of the type 3 row open the order list with status equal to
            // their index 0, 1 and 2; the fourth, below, opens a different screen with status 4.
            Intent orders = open(icons, boxes[i]);
            assertOpens(OrderListActivity.class, token, orders);
            assertEquals(i, orders.getIntExtra("status", -1));
        }
        Intent exchanged = open(rowOfType(3, 0), R.id.ll_UserCenter_type3_4);
        assertOpens(ExchangedActivity.class, token, exchanged);
        assertEquals(4, exchanged.getIntExtra("status", -1));
        Intent all = open(menuRow("全部订单"), R.id.item_UserCenter_type2);
        assertOpens(OrderListActivity.class, token, all);
        assertEquals(11, all.getIntExtra("status", -1));
        assertOpens(CouponListActivity.class, token, open(menuRow("我的优惠券"), R.id.item_UserCenter_type2));
        assertOpens(MyCollectActivity.class, token, open(menuRow("我的关注"), R.id.item_UserCenter_type2));
        assertOpens(MyFooterActivity.class, token, open(menuRow("我的足迹"), R.id.item_UserCenter_type2));
        assertOpens(MessageAnnouncementActivity.class, token, open(menuRow("消息通告"), R.id.item_UserCenter_type2));
        assertOpens(AddressManageActivity.class, token, open(menuRow("地址管理"), R.id.item_UserCenter_type2));
        assertOpens(UserMessageActivity.class, token, open(rowOfType(1, 0), R.id.img_avatar));
        assertOpens(PastCodeActivity.class, token, open(rowOfType(1, 0), R.id.tv_leftnav));
        // Types 6, 7 and 5 each open one screen; type 5 also holds the logout button used later.
        assertOpens(ComplateDataActivity.class, token, open(rowOfType(6, 0), R.id.item_UserCenter_type6));
        assertOpens(BindMobileActivity.class, token, open(rowOfType(7, 0), R.id.item_UserCenter_type7));
        assertOpens(ModifyPsdActivity.class, token, open(rowOfType(5, 0), R.id.btn_changepwd));

        // The cart row starts no activity and switches main to the fragment tagged fg_ShopingCar
        // instead, so the test checks that fragment's visibility.
        assertNull(open(menuRow("我的购物车"), R.id.item_UserCenter_type2));
        waitFor(() -> main.getFragmentManager().findFragmentByTag("fg_ShopingCar") != null
                && main.getFragmentManager().findFragmentByTag("fg_ShopingCar").isVisible());
    }

    @Test
    public void versionRowOpensAbout() throws Exception {
        signIn();
        openCentre();
        Intent about = open(rowOfType(9, 0), R.id.tv_version);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // Built from the very intent the row started, so its extras reach AboutActivity; it must
        // show the same version text as the row.
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(text(rowOfType(9, 0), R.id.tv_version), text(a.getWindow().getDecorView(), R.id.tv_about_version));
    }

    @Test
    public void partnerCheckOpensTheScreenOfTheMembersState() throws Exception {
        String token = signIn();
        Member m = server.shop(1).memberByMobile("13800000001");
        openCentre();
        // The same row is tapped three times while only the server record changes. Default fields
        // give the apply screen, isagent "1" gives the checking screen, and status "1" as well
        // gives the partner centre. Each tap therefore asks the server afresh.
        assertOpens(ApplyPartnerActivity.class, token, openAndWait(menuRow("合伙人中心")));
        m.isagent = "1";
        assertOpens(CheckingActivity.class, token, openAndWait(menuRow("合伙人中心")));
        m.status = "1";
        assertOpens(PartnerCenterActivity.class, token, openAndWait(menuRow("合伙人中心")));
    }

    /** Taps a menu row whose screen comes after a server answer. */
    private Intent openAndWait(View row) throws Exception {
        row.findViewById(R.id.item_UserCenter_type2).performClick();
        // A one-slot array lets the lambda store the intent, which must be kept because
        // getNextStartedActivity removes it from the queue.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void logsOutAfterTheConfirmDialogAndHidesTheCartBadge() throws Exception {
        String token = signIn();
        Member.CartRow cart = new Member.CartRow();
        cart.goodsid = 2;
        cart.total = 1;
        // One cart row on the server makes the bar's cart badge visible before logout.
        server.shop(1).memberByMobile("13800000001").cart.add(cart);
        openCentre();
        View badge = main.findViewById(R.id.tv_dotnum_shapcar);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        rowOfType(5, 0).findViewById(R.id.btn_logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出？", shadowOf(dialog).getMessage().toString());
        // Only the dialog's positive button triggers logout; the checks after it show the stored
        // token cleared, the server session dropped, login started, the no-login panel shown and
        // the badge hidden.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "".equals(SpUtils.get(App.getInstance(), "access_token", "")));
        assertNull(server.shop(1).sessions.get(token));
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_noLogin).getVisibility());
        assertEquals(View.GONE, badge.getVisibility());

        signIn();
        openCentre();
        // An HTML reply from account.logout makes the logout fail, which shows the network toast
        // and the refresh panel.
        server.api("account.logout", req -> "<html>500</html>");
        rowOfType(5, 0).findViewById(R.id.btn_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.refresh_UserCenter).getVisibility());
    }

    @Test
    public void notSignedInOrExpiredShowsTheLoginPanel() throws Exception {
        openCentre();  // no token: code 2
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_noLogin).getVisibility());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        SpUtils.put(App.getInstance(), "access_token", "gone");  // a token the server does not know: 130
        SpUtils.put(App.getInstance(), "currentMall", "A");
        EventBus.getDefault().post(new RefreshEvent());
        Intent[] started = new Intent[1];  // the home tab also answers 130, so wait for the centre's own end
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // Reading with default "none" returns "none" only if currentMall is gone, so a cleared
        // token alone would not pass.
        assertEquals("none", SpUtils.get(App.getInstance(), "currentMall", "none"));  // all preferences cleared
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
        // After the expired reply the adapter holds no rows.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void refreshReloadsAndAFailedLoadShowsTheCachedCentre() throws Exception {
        signIn();
        openCentre();
        server.shop(1).memberByMobile("13800000001").nickname = "改名会员";
        // Posting RefreshEvent makes the open tab load again, picking up the nickname changed on
        // the server.
        EventBus.getDefault().post(new RefreshEvent());
        waitFor(() -> list.getAdapter().getItemCount() > 0 && "改名会员".equals(text(rowOfType(1, 0), R.id.tv_nickname)));

        server.api("member", req -> "<html>500</html>");  // a failed refresh empties the shown list
        EventBus.getDefault().post(new RefreshEvent());
        // getChildCount counts attached views, so this waits until the failed reload leaves
        // nothing drawn.
        waitFor(() -> list.getChildCount() == 0);

        server.stop();
        // With the server stopped the new tab's load fails, yet the nickname from the last good
        // load is shown, read from a cache.
        openCentre();  // a new tab reads the cached centre
        waitFor(() -> "检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("改名会员", text(rowOfType(1, 0), R.id.tv_nickname));
        server = ShopServer.start(0);  // for @After
    }

    @Test
    public void logoutEventOpensLogin() throws Exception {
        signIn();
        openCentre();
        // No wait follows the post, so the subscriber is expected to start login and show the
        // panel while the post runs.
        EventBus.getDefault().post(new LogoutEvent());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_noLogin).getVisibility());
    }
}
