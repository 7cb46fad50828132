/*
 * Builds members, orders and withdrawals directly in shop 1 of the test server, opens the partner
 * and commission screens with the signed-in token, and checks the figures and lists they show
 * against that state. member links members through agentid into levels, order makes one-item
 * orders whose done time lies daysAgo days back, and withdrawal charges 10% of each order. Every
 * screen opened through open is recorded in opened and torn down after each test, so bus events
 * reach only the current test's screens. Lists are driven by laying out, scrolling and dragging
 * the refresh layouts while waitFor polls for the server's answers. Several tests swap routes to
 * make answers fail, stall or drop, then restore the saved route.
 */
package com.example.administrator.me;

import static com.example.administrator.me.AddressTest.CUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.me.activity.ApplyCommissionActivity;
import com.example.administrator.me.activity.ApplyPartnerActivity;
import com.example.administrator.me.activity.CheckingActivity;
import com.example.administrator.me.activity.CommissionActivity;
import com.example.administrator.me.activity.CommissionDetailActivity;
import com.example.administrator.me.activity.ExchangedActivity;
import com.example.administrator.me.activity.LoginActivity;
import com.example.administrator.me.activity.MyPartnerActivity;
import com.example.administrator.me.activity.PartnerCenterActivity;
import com.example.administrator.me.activity.RebateDetailActivity;
import com.example.administrator.me.activity.RebateListActivity;
import com.example.administrator.me.app.App;
import com.example.administrator.me.event.CommissionChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import shopserver.Member;
import shopserver.Order;
import shopserver.Req;
import shopserver.Route;
import shopserver.Shop;
import shopserver.Withdrawal;

/** The partner screens (ApplyPartner, Checking, PartnerCenter) and the commission screens, against the server's state. */
public class CommissionTest extends ShopTest {

    /**
     * Seconds rather than milliseconds, since createtime and agenttime are stored as
     * currentTimeMillis divided by 1000.
     */
    private static final long DAY = 24 * 60 * 60;

    /**
     * All data goes to shop 1, where memberByMobile also finds the signed-in member 13800000001.
     */
    private Shop shop() { return server.shop(1); }

    /** A member of mall A brought in by agent (null: none), as the back office would add one. */
    private Member member(String nickname, Member agent) {
        Member m = new Member();
        // The mobile is 137 followed by the id padded to eight digits, so id 42 gives 13700000042.
        // Distinct ids below 10^8 therefore give distinct mobiles.
        m.id = shop().newId();
        m.mobile = "137" + String.format("%08d", m.id);
        m.nickname = nickname;
        // With an agent, agentid places the new member one level below it and agenttime stamps the
        // link in seconds. Without one, both fields keep their defaults.
        if (agent != null) {
            m.agentid = agent.id;
            m.agenttime = System.currentTimeMillis() / 1000;
        }
        shop().members.add(m);
        return m;
    }

    /** The signed-in seeded member, accepted as a partner. */
    private Member partner() {
        Member me = shop().memberByMobile("13800000001");
        // Accepting through the shop makes the signed-in member a partner before any screen asks.
        shop().acceptPartner(me);
        return me;
    }

    /** An order of buyer: one 智能护眼台灯 at price; a done order was done daysAgo days ago. */
    private Order order(Member buyer, int status, double price, int daysAgo) {
        Order o = new Order();
        o.id = shop().newId();
        o.memberid = buyer.id;
        o.status = status;
        o.ordersn = "SN" + o.id;
        o.createtime = System.currentTimeMillis() / 1000;
        Order.Item it = new Order.Item();
        it.goodsid = 1;
        it.title = "智能护眼台灯";
        it.thumb = "images/a_goods1.png";
        it.price = price;
        it.total = 1;
        o.goods.add(it);
        // goodsprice and price both equal the single item's price, since total is 1.
        o.goodsprice = o.price = price;
        // Only DONE orders get a finishtime, daysAgo days before creation. daysAgo 8 puts it
        // 691200 seconds back, past the 7 days named in the commission notice, so its commission
        // is withdrawable; daysAgo 1 stays locked.
        if (status == Order.DONE) o.finishtime = o.createtime - daysAgo * DAY;
        shop().orders.add(o);
        return o;
    }

    /** A withdrawal of the orders (10% each: level 1), as the partner had asked and the back office set. */
    private Withdrawal withdrawal(Member p, int status, Order... orders) {
        Withdrawal w = new Withdrawal();
        w.id = shop().newId();
        w.status = status;
        // Each order adds price / 10 under its id, and commission is the sum: orders of 100 and 50
        // give entries of 10.0 and 5.0 and a commission of 15.0. Passing the same order twice
        // overwrites its map entry but still adds to the sum.
        for (Order o : orders) {
            w.orders.put(o.id, o.price / 10);
            w.commission += o.price / 10;
        }
        p.withdrawals.add(w);
        return w;
    }

    /**
     * Controllers of every screen opened through open in the current test, read by closeScreens.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Screens of earlier tests would still get CommissionChangeEvent: each test's screens are closed after it. */
    @After
    public void closeScreens() {
        // Runs each recorded screen down through pause, stop and destroy, in lifecycle order.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    private <T extends Activity> T open(Class<T> screen, String token) {
        return open(screen, new Intent(App.getInstance(), screen).putExtra("access_token", token));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The row at position, as the adapter binds it. */
    private static View row(RecyclerView rv, int position) {
        // The first layout pass measures the list, and the pass after the scroll binds the row, so
        // findViewHolderForLayoutPosition finds it. A position that is still unbound returns null,
        // and itemView then throws NullPointerException.
        lay(rv);
        rv.scrollToPosition(position);
        lay(rv);
        return rv.findViewHolderForLayoutPosition(position).itemView;
    }

    /** A swipe up to the row at position: the list scrolls there and settles. */
    private static void swipeTo(RecyclerView rv, int position) {
        lay(rv);
        // The smooth scroll advances across frames. Twenty layout passes let it reach the end,
        // where the lists ask for their next page.
        rv.smoothScrollToPosition(position);
        for (int i = 0; i < 20; i++) lay(rv);
    }

    private static int count(RecyclerView rv) { return rv.getAdapter().getItemCount(); }

    /** A slow finger drag on the refresh layout v from y to toY (no fling), then its spinner's animation. */
    private static void drag(View v, float y, float toY) throws Exception {
        lay(v);
        // All events share the down time t. Ten moves 100 ms apart cover the distance over one
        // second, and the up comes at 1.1 s; this pace keeps the gesture a drag rather than a
        // fling. x stays at 200.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 200, y + (toY - y) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 200, toY, 0));
        List<View> animated = new ArrayList<>();  // SwipeRefreshLayout's spinner
        // The animated children are noted right after the up, before the looper runs the
        // animations, so they are known when onAnimationEnd is invoked below.
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            if (((ViewGroup) v).getChildAt(i).getAnimation() != null) animated.add(((ViewGroup) v).getChildAt(i));
        }
        // One second of main-looper time lets the spinner's animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric runs the animations but calls no View.onAnimationEnd, where the spinner starts the refresh.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (View child : animated) end.invoke(child);
    }

    private static Intent started(Activity a) throws Exception {
        // A start may follow a server answer, so this waits until one is queued and then takes it
        // off the queue.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void applyPartnerChecksTheCodeThenApplies() throws Exception {
        String token = signIn();
        // The inviter must be an accepted partner for its id to pass as an invitation code.
        Member inviter = member("邀请人", null);
        shop().acceptPartner(inviter);
        ApplyPartnerActivity a = open(ApplyPartnerActivity.class, token);
        ((EditText) a.findViewById(R.id.et_ApplyPartner_code)).setText(String.valueOf(inviter.id));
        a.findViewById(R.id.tv_ApplyPartner_check).performClick();
        // The check tap looks the code up and replaces its own label with the inviter's nickname.
        waitFor(() -> text(a, R.id.tv_ApplyPartner_check).equals("推荐人：邀请人"));

        ((EditText) a.findViewById(R.id.et_ApplyPartner_name)).setText("张三");
        ((EditText) a.findViewById(R.id.et_ApplyPartner_mobile)).setText("13912345678");
        a.findViewById(R.id.btn_ApplyPartner).performClick();
        Intent next = started(a);
        assertEquals(CheckingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(token, next.getStringExtra("access_token"));
        assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        Member me = shop().memberByMobile("13800000001");
        // isagent 1 with status 0 marks an application under review. agentid takes the inviter
        // from the checked code.
        assertEquals("1", me.isagent);
        assertEquals("0", me.status);
        assertEquals(inviter.id, me.agentid);
        assertEquals("张三", me.realname);
        assertEquals("13912345678", me.agentmobile);
    }

    /** Taps 合伙人中心 in the member centre tab of main; the screen it started. */
    private Intent tapPartnerCentre(MainActivity main) throws Exception {
        RecyclerView list = main.findViewById(R.id.rv_UserCenter);
        // Only rows of view type 2 carry tv_text, so other rows are skipped. Each candidate is
        // scrolled into view by row before its label is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) != 2) continue;
            View row = row(list, i);
            if (text(row, R.id.tv_text).equals("合伙人中心")) {
                row.findViewById(R.id.item_UserCenter_type2).performClick();
                return started(main);
            }
        }
        throw new AssertionError("no 合伙人中心 row");
    }

    @Test
    public void checkingWhileUnderReviewThenPartnerCenterOnceAccepted() throws Exception {
        String token = signIn();
        ApplyPartnerActivity apply = open(ApplyPartnerActivity.class, token);
        ((EditText) apply.findViewById(R.id.et_ApplyPartner_name)).setText("张三");
        ((EditText) apply.findViewById(R.id.et_ApplyPartner_mobile)).setText("13912345678");
        apply.findViewById(R.id.btn_ApplyPartner).performClick();  // no invitation code
        // Checking is opened with the exact intent that the apply screen started.
        CheckingActivity checking = open(CheckingActivity.class, started(apply));
        assertEquals("您的申请正在审核中，请耐心等待", text(checking, R.id.tv_checking));
        Member me = shop().memberByMobile("13800000001");
        // With no code given, the applicant has no inviter and agentid stays 0.
        assertEquals(0, me.agentid);

        MainActivity main = open(MainActivity.class, new Intent(App.getInstance(), MainActivity.class));
        // The fourth bottom tab's list fills only after its answer, so the wait covers both a list
        // that is not yet inflated and an empty adapter.
        main.findViewById(R.id.ll_bottom_FourPage).performClick();
        waitFor(() -> main.findViewById(R.id.rv_UserCenter) != null && ((RecyclerView) main.findViewById(R.id.rv_UserCenter)).getAdapter().getItemCount() > 0);
        // While the application is under review, the partner centre row leads to Checking.
        assertEquals(CheckingActivity.class.getName(), tapPartnerCentre(main).getComponent().getClassName());

        // Once accepted, the same row on the same main screen must lead to PartnerCenterActivity.
        shop().acceptPartner(me);
        Intent next = tapPartnerCentre(main);
        assertEquals(PartnerCenterActivity.class.getName(), next.getComponent().getClassName());
        PartnerCenterActivity centre = open(PartnerCenterActivity.class, next);
        waitFor(() -> text(centre, R.id.tv_PartnerCenter_inviteCode).equals(String.valueOf(me.id)));
        // With agentid 0 the recommend field shows 总店 rather than a nickname.
        assertEquals("总店", text(centre, R.id.tv_PartnerCenter_recommend));
    }

    @Test
    public void partnerCenterShowsTheDashboardOpensItsRowsAndReloadsOnChange() throws Exception {
        String token = signIn();
        Member boss = member("总代理", null);
        Member me = partner();
        // Placing me under boss makes the recommend field show boss's nickname.
        me.agentid = boss.id;
        Member a1 = member("一级会员", me), a2 = member("二级会员", a1);
        order(a1, Order.DONE, 100, 8);  // 10.00, can be withdrawn
        order(a2, Order.PAID, 200, 0);  // 10.00 (5% at level 2)
        PartnerCenterActivity a = open(PartnerCenterActivity.class, token);
        waitFor(() -> text(a, R.id.tv_PartnerCenter_nicename).equals("光明会员"));
        assertEquals("<普通合伙人>", text(a, R.id.tv_PartnerCenter_userlevel));
        assertEquals("总代理", text(a, R.id.tv_PartnerCenter_recommend));
        assertEquals(String.valueOf(me.id), text(a, R.id.tv_PartnerCenter_inviteCode));
        // 20.00 is 10.00 from a1's done order plus 5% of a2's 200, also 10.00. Only the done
        // order, 8 days old, counts as withdrawable.
        assertEquals("20.00", text(a, R.id.tv_PartnerCenter_commission));
        assertEquals("10.00", text(a, R.id.tv_PartnerCenter_withdrawCan));
        assertEquals("0.00", text(a, R.id.tv_PartnerCenter_withdrawSucceed));
        // The detail count of 2 is the two orders, the team count of 2 is a1 and a2, and the
        // rebate count is 0 because no withdrawal exists.
        assertEquals("2", text(a, R.id.tv_PartnerCenter_commissionDetail));
        assertEquals("0", text(a, R.id.tv_PartnerCenter_rebateDetail));
        assertEquals("2", text(a, R.id.tv_PartnerCenter_myPartner));

        int[] rows = {R.id.rl_PartnerCenter_commission, R.id.rl_PartnerCenter_commissionDetail, R.id.rl_PartnerCenter_rebateDetail, R.id.rl_PartnerCenter_myPartner};
        Class<?>[] screens = {CommissionActivity.class, CommissionDetailActivity.class, RebateListActivity.class, MyPartnerActivity.class};
        // Each row must start its screen with the same token. The starts are read without waiting,
        // so these taps start their screens at once.
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(token, next.getStringExtra("access_token"));
        }

        // A new level-1 member plus CommissionChangeEvent makes the open centre reload, and its
        // team count rises to 3.
        member("一级会员二", me);
        EventBus.getDefault().post(new CommissionChangeEvent());
        waitFor(() -> text(a, R.id.tv_PartnerCenter_myPartner).equals("3"));
    }

    /** A partner with a withdrawable 10.00 (level 1), 5.00 not yet settled and 10.00 on a sent order (level 2). */
    private Member partnerWithCommission() {
        Member me = partner();
        Member a1 = member("一级会员", me), a2 = member("二级会员", a1);
        // 10% of 100, finished 8 days ago: 10.00 that can be withdrawn.
        order(a1, Order.DONE, 100, 8);
        // 10% of 50, finished 1 day ago: 5.00 still within the settlement days.
        order(a1, Order.DONE, 50, 1);
        // a2 is level 2, so 5% of 200 gives 10.00 waiting on a sent order.
        order(a2, Order.SENT, 200, 0);
        return me;
    }

    @Test
    public void commissionShowsFiguresAndNoticesAndWithdrawOpensTheForm() throws Exception {
        String token = signIn();
        partnerWithCommission();
        CommissionActivity a = open(CommissionActivity.class, token);
        // 25.00 is 10.00 withdrawable plus 5.00 locked plus 10.00 waiting, with nothing applied
        // yet.
        waitFor(() -> text(a, R.id.tv_commission_total).equals("25.00"));
        assertEquals("10.00", text(a, R.id.tv_commission_ok));
        assertEquals("5.00", text(a, R.id.tv_commission_lock));
        assertEquals("10.00", text(a, R.id.tv_commission_wait));
        assertEquals("0.00", text(a, R.id.tv_commission_apply));
        assertEquals("买家确认收货后(7天)后,佣金可提现。结算期内,买家退货,佣金将自动扣除。", text(a, R.id.tv_commission_notice1_day));
        assertEquals("注意:可用佣金满10.00元后才能申请提现", text(a, R.id.tv_commission_notice2_money));
        // Tapping the notice title collapses the notice and shows the right arrow in its place.
        a.findViewById(R.id.rl_commission_noticeTitle).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.rl_commission_notice).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_commission_right).getVisibility());
        assertNotNull(((ImageView) a.findViewById(R.id.img_commission_right)).getDrawable());  // the arrow shows

        a.findViewById(R.id.btn_commission).performClick();
        Intent next = started(a);
        assertEquals(ApplyCommissionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(token, next.getStringExtra("access_token"));
        // The form receives the commission answer as JSON in json_data. commission_ok is a quoted
        // string there and is matched literally.
        assertTrue(next.getStringExtra("json_data").contains("\"commission_ok\":\"10.00\""));
    }

    @Test
    public void applyCommissionRecordsTheWithdrawalAndUpdatesTheCommissionScreen() throws Exception {
        String token = signIn();
        Member me = partnerWithCommission();
        CommissionActivity c = open(CommissionActivity.class, token);
        waitFor(() -> text(c, R.id.tv_commission_ok).equals("10.00"));
        c.findViewById(R.id.btn_commission).performClick();
        ApplyCommissionActivity a = open(ApplyCommissionActivity.class, started(c));
        assertEquals("￥10.00", text(a, R.id.tv_ApplyCommission_money));
        // Choosing alipay reveals the name and account fields that it needs.
        a.findViewById(R.id.rb_ApplyCommission_alipay).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_ApplyCommission_alipay).getVisibility());
        ((EditText) a.findViewById(R.id.et_ApplyCommission_realname)).setText("张三");
        ((EditText) a.findViewById(R.id.et_ApplyCommission_alipay)).setText("zhangsan@example.com");
        a.findViewById(R.id.btn_ApplyCommission).performClick();
        // The form closes only after the server accepts. By then later toasts may have replaced
        // this one, so showedToast searches every toast shown.
        waitFor(a::isFinishing);
        assertTrue(ShadowToast.showedToast("提现申请已提交，请等待审核"));

        assertEquals(1, me.withdrawals.size());
        Withdrawal w = me.withdrawals.get(0);
        // Type 2 goes with the alipay choice. The charge here is 0.10 on 10.00.
        assertEquals("2", w.type);
        assertEquals(10.0, w.commission, 0.001);
        assertEquals(0.1, w.deductionmoney, 0.001);
        assertEquals("zhangsan@example.com", w.alipay);
        assertEquals(Withdrawal.ASKED, w.status);
        // The commission screen, still open, reloads after the submission: withdrawable drops to
        // 0.00, 10.00 moves to applied, and the charge shows 0.10.
        waitFor(() -> text(c, R.id.tv_commission_ok).equals("0.00"));
        assertEquals("10.00", text(c, R.id.tv_commission_apply));
        assertEquals("0.10", text(c, R.id.tv_commission_charge));
    }

    @Test
    public void commissionDetailPagesSwitchesTabsAndRefreshes() throws Exception {
        String token = signIn();
        Member me = partner();
        Member a1 = member("一级会员", me);
        // Twelve orders priced 100 + 10 * i, from 100 to 210: the first four are done 8 days ago,
        // the rest are paid.
        for (int i = 0; i < 12; i++) order(a1, i < 4 ? Order.DONE : Order.PAID, 100 + 10 * i, 8);
        CommissionDetailActivity a = open(CommissionDetailActivity.class, token);
        RecyclerView rv = a.findViewById(R.id.rv_CommissionDetail);
        waitFor(() -> count(rv) == 30);  // 10 orders: buyer, goods and order rows
        // +186.00 is 10% of all twelve prices, (100 + 210) * 12 / 2 = 1860, not just the first
        // page.
        assertEquals("+186.00", text(a, R.id.tv_comtotal));
        View buyer = row(rv, 0);
        assertEquals("一级会员", text(buyer, R.id.tv_CommissionDetai_buyer));
        assertEquals("已付款", text(buyer, R.id.tv_CommissionDetai_status));
        assertEquals("×1", text(row(rv, 1), R.id.tv_CommissionDetail_goods_count));
        // ＋21 is 10% of the newest order's 210, shown without decimals in the goods row and as
        // +21.00 in the order row.
        assertEquals("＋21", text(row(rv, 1), R.id.tv_CommissionDetail_goods_yongjin));
        View order = row(rv, 2);
        assertEquals("+21.00", text(order, R.id.tv_CommissionDetail_commission));
        assertEquals("1级", text(order, R.id.tv_CommissionDetail_level));

        swipeTo(rv, 29);  // swipe to the end: page 2 and the footer
        // 37 is 30 plus the 2 remaining orders at 3 rows each, plus the footer.
        waitFor(() -> count(rv) == 37);

        a.findViewById(R.id.tv_CommissionStatus_type3).performClick();  // 已完成
        // The done tab shows 4 orders at 3 rows each plus the footer, 13 items. Its total is 10%
        // of 100 + 110 + 120 + 130, which is 46.00.
        waitFor(() -> count(rv) == 13);
        assertEquals("+46.00", text(a, R.id.tv_comtotal));

        order(a1, Order.DONE, 300, 8);
        // Dragging down from y 100 to 700 refreshes the done tab from page 1, picking up the new
        // 300 order: 16 items and 46.00 + 30.00 = 76.00.
        drag(a.findViewById(R.id.refresh_CommissionDetail), 100, 700);
        waitFor(() -> count(rv) == 16);
        assertEquals("+76.00", text(a, R.id.tv_comtotal));
    }

    @Test
    public void rebateListPagesFiltersAndOpensTheDetail() throws Exception {
        String token = signIn();
        Member me = partner();
        Member a1 = member("一级会员", me);
        // Ten one-order withdrawals of 10.00 each: seven paid and three invalid.
        for (int i = 0; i < 10; i++) withdrawal(me, i < 7 ? Withdrawal.PAID : Withdrawal.INVALID, order(a1, Order.DONE, 100, 8));
        Order[] many = new Order[12];
        for (int i = 0; i < 12; i++) many[i] = order(a1, Order.DONE, 50 + 10 * i, 8);
        // The newest withdrawal, still asked, holds twelve orders priced 50 to 160 and lists
        // first. Its commission is 10% of 1260, which is 126.00.
        Withdrawal last = withdrawal(me, Withdrawal.ASKED, many);
        RebateListActivity a = open(RebateListActivity.class, token);
        RecyclerView rv = a.findViewById(R.id.rv_RebateList);
        // Eleven withdrawals and a page of 10, so one is left for page 2.
        waitFor(() -> count(rv) == 10);
        View first = row(rv, 0);
        assertEquals("待审核", text(first, R.id.tv_RebateList_statusstr));
        assertEquals(String.format("%.2f", last.commission), text(first, R.id.tv_RebateList_commission));
        swipeTo(rv, 9);
        waitFor(() -> count(rv) == 12);  // 11 records and the footer

        a.findViewById(R.id.tv_RebateStatus_type4).performClick();  // 无效
        // The invalid filter gives 3 records plus the footer.
        waitFor(() -> count(rv) == 4);

        a.findViewById(R.id.tv_RebateStatus_type1).performClick();  // 待审核
        // The asked filter gives only last plus the footer.
        waitFor(() -> count(rv) == 2);
        row(rv, 0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RebateDetailActivity.class.getName(), next.getComponent().getClassName());
        // The id travels as a string extra.
        assertEquals(String.valueOf(last.id), next.getStringExtra("id"));

        RebateDetailActivity d = open(RebateDetailActivity.class, next);
        RecyclerView drv = d.findViewById(R.id.rv_RebateDetail);
        waitFor(() -> count(drv) == 40);  // 10 orders: spacer, commission, goods and order rows
        assertEquals("16", text(row(drv, 1), R.id.tv_RebateDetail_ordercommission));  // newest: 160.00 at 10%
        assertEquals("1级", text(row(drv, 2), R.id.tv_RebateDetail_goods_level));
        assertEquals("160", text(row(drv, 3), R.id.tv_RebateDetail_goodsprice));
        swipeTo(drv, 39);
        // 49 is 40 plus the last 2 orders at 4 rows each, plus the footer.
        waitFor(() -> count(drv) == 49);
    }

    @Test
    public void myPartnerShowsEachLevelRefreshesAndLoadsMore() throws Exception {
        String token = signIn();
        Member me = partner();
        Member first = member("一级0", me);
        // 31 level-1 members: one more than the 30 that a page holds.
        for (int i = 1; i < 31; i++) member("一级" + i, me);
        Member second = member("二级", first);
        member("三级", second);
        // first's single paid order of 80 gives an order count of 1 and a sum of 80.00 in its row.
        order(first, Order.PAID, 80, 0);
        MyPartnerActivity a = open(MyPartnerActivity.class, token);
        RecyclerView rv = a.findViewById(R.id.rv_MyPartner);
        waitFor(() -> count(rv) == 30);
        View row = row(rv, 0);
        assertEquals("一级0", text(row, R.id.tv_MyPartner_nickname));
        assertEquals("1", text(row, R.id.tv_MyPartner_ordercount));
        assertEquals("80.00", text(row, R.id.tv_MyPartner_moneycount));

        View refresh = a.findViewById(R.id.refresh_MyPartner);
        // Scrolling to the last row puts the upward drag at the end of the list, where the refresh
        // layout loads more.
        row(rv, 29);
        drag(refresh, 700, 100);  // pull up at the end: page 2
        waitFor(() -> count(rv) == 31);

        a.findViewById(R.id.tv_MyPartner_level2).performClick();
        // Level 2 holds only second, one row.
        waitFor(() -> count(rv) == 1 && text(row(rv, 0), R.id.tv_MyPartner_nickname).equals("二级"));
        a.findViewById(R.id.tv_MyPartner_level3).performClick();
        waitFor(() -> text(row(rv, 0), R.id.tv_MyPartner_nickname).equals("三级"));

        // A second level-3 member under second shows only after the pull-down refresh reloads that
        // level.
        member("三级二", second);
        drag(refresh, 100, 700);  // pull down: refresh
        waitFor(() -> count(rv) == 2);
    }
    @Test
    public void applyPartnerNeedsNameMobileAndAPartnersCode() throws Exception {
        String token = signIn();
        Member notPartner = member("普通会员", null);
        ApplyPartnerActivity a = open(ApplyPartnerActivity.class, token);
        // The name is checked before the mobile, each refusal shown as a toast.
        a.findViewById(R.id.btn_ApplyPartner).performClick();
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_ApplyPartner_name)).setText("张三");
        a.findViewById(R.id.btn_ApplyPartner).performClick();
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.et_ApplyPartner_mobile)).setText("12345");
        a.findViewById(R.id.btn_ApplyPartner).performClick();
        // Unlike the two checks above, this toast is waited for, so it need not appear at the
        // moment of the tap.
        waitFor(() -> "请填写正确的手机号".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) a.findViewById(R.id.et_ApplyPartner_mobile)).setText("13912345678");
        ((EditText) a.findViewById(R.id.et_ApplyPartner_code)).setText(String.valueOf(notPartner.id));
        a.findViewById(R.id.btn_ApplyPartner).performClick();  // the code is checked first, and fails
        waitFor(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Another half second lets any start that might follow the failed check happen before
        // asserting that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        Member me = shop().memberByMobile("13800000001");
        // The failed code leaves the member unchanged: no application and no inviter.
        assertEquals("0", me.isagent);
        assertEquals(0, me.agentid);
    }

    @Test
    public void partnerScreensAnswerCode2ToMembersNotAccepted() throws Exception {
        String token = signIn();
        PartnerCenterActivity a = open(PartnerCenterActivity.class, token);
        // A member who never applied gets the notPartner panel instead of the dashboard.
        waitFor(() -> a.findViewById(R.id.ll_notPartner).getVisibility() == View.VISIBLE);
        assertEquals("您还不是合伙人，请先申请成为合伙人", text(a, R.id.tv_PartnerCenter_notice));

        shop().memberByMobile("13800000001").isagent = "1";  // applied, under review
        MyPartnerActivity team = open(MyPartnerActivity.class, token);
        // While under review, the team screen shows its empty panel and toasts the server's
        // message.
        waitFor(() -> team.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals("您的合伙人申请正在审核中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commissionCountsThreeLevelsAndPaidOrdersOnly() throws Exception {
        String token = signIn();
        Member me = partner();
        // A chain four levels deep below me.
        Member a1 = member("一级", me), a2 = member("二级", a1), a3 = member("三级", a2), a4 = member("四级", a3);
        order(a3, Order.PAID, 100, 0);       // 2% at level 3
        order(a4, Order.PAID, 100, 0);       // level 4: nothing
        order(a1, Order.CANCELLED, 100, 0);  // cancelled: nothing
        order(a1, Order.UNPAID, 100, 0);     // listed, not yet earned
        PartnerCenterActivity a = open(PartnerCenterActivity.class, token);
        waitFor(() -> text(a, R.id.tv_PartnerCenter_commission).equals("2.00"));
        // Detail counts 2, a3's paid order and a1's unpaid one. The team counts a1 to a3; a4,
        // below level 3, is left out.
        assertEquals("2", text(a, R.id.tv_PartnerCenter_commissionDetail));
        assertEquals("3", text(a, R.id.tv_PartnerCenter_myPartner));
        // No order is done, so nothing can be withdrawn.
        assertEquals("0.00", text(a, R.id.tv_PartnerCenter_withdrawCan));
    }

    @Test
    public void withdrawNeedsEnoughCommissionAndALiveSession() throws Exception {
        String token = signIn();
        Member me = partner();
        order(member("一级会员", me), Order.DONE, 50, 8);  // 5.00: under the 10.00 needed
        CommissionActivity a = open(CommissionActivity.class, token);
        waitFor(() -> text(a, R.id.tv_commission_ok).equals("5.00"));
        a.findViewById(R.id.btn_commission).performClick();
        // The refusal toast is asserted at once, with no wait after the tap.
        assertEquals("您还不能提现，请认真查看用户须知！", ShadowToast.getTextOfLatestToast());

        order(member("一级会员二", me), Order.DONE, 100, 8);
        // The event makes the screen reload: 5.00 + 10.00 = 15.00.
        EventBus.getDefault().post(new CommissionChangeEvent());
        waitFor(() -> text(a, R.id.tv_commission_ok).equals("15.00"));
        shop().sessions.clear();  // the session ended elsewhere
        a.findViewById(R.id.btn_commission).performClick();
        // With the session gone, the tap ends on the login screen with an expiry toast, and no
        // withdrawal is recorded.
        Intent next = started(a);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, me.withdrawals.size());
    }

    @Test
    public void commissionIsWithdrawnOnce() throws Exception {
        String token = signIn();
        Member me = partnerWithCommission();
        CommissionActivity c = open(CommissionActivity.class, token);
        waitFor(() -> text(c, R.id.tv_commission_ok).equals("10.00"));
        c.findViewById(R.id.btn_commission).performClick();
        Intent form = started(c);
        // Two forms from the same intent both start out believing that 10.00 is available.
        ApplyCommissionActivity first = open(ApplyCommissionActivity.class, form), second = open(ApplyCommissionActivity.class, form);
        first.findViewById(R.id.rb_ApplyCommission_alipay).performClick();
        // Alipay without a name and account is refused before any request.
        first.findViewById(R.id.btn_ApplyCommission).performClick();
        assertEquals("请填写姓名和支付宝账号", ShadowToast.getTextOfLatestToast());
        // The balance choice needs no extra fields.
        first.findViewById(R.id.rb_ApplyCommission_balance).performClick();
        first.findViewById(R.id.btn_ApplyCommission).performClick();
        waitFor(first::isFinishing);
        second.findViewById(R.id.btn_ApplyCommission).performClick();  // the same sum again
        // The first withdrawal has emptied the withdrawable sum, so the server refuses the second
        // form.
        waitFor(() -> ShadowToast.showedToast("可提现佣金满10.00元后才能申请提现"));
        assertEquals(1, me.withdrawals.size());
        // Type 0 goes with the balance choice.
        assertEquals("0", me.withdrawals.get(0).type);
    }

    /** Route r drops its connections, as a network failure does; the route it had is returned. */
    private Route cut(String r) {
        // The saved route is returned so the caller can restore it. CUT is the shared handler from
        // AddressTest.
        Route was = server.routes.get("api:" + r);
        server.api(r, CUT);
        return was;
    }

    @Test
    public void myPartnerAsksForALostPageAgainAndDropsTheAnswerOfALevelLeft() throws Exception {
        String token = signIn();
        Member me = partner();
        Member first = member("一级0", me);
        for (int i = 1; i < 31; i++) member("一级" + i, me);
        member("三级", member("二级", first));
        MyPartnerActivity a = open(MyPartnerActivity.class, token);
        RecyclerView rv = a.findViewById(R.id.rv_MyPartner);
        waitFor(() -> count(rv) == 30);
        ViewGroup refresh = a.findViewById(R.id.refresh_MyPartner);
        // The footer is the refresh layout's last child. Its text reports the load state.
        TextView footer = (TextView) refresh.getChildAt(refresh.getChildCount() - 1);
        String r = "commission.down.get_list";
        Route list = cut(r);
        row(rv, 29);
        drag(refresh, 700, 100);  // page 2 is lost
        waitFor(() -> footer.getText().toString().equals("加载失败"));
        server.api(r, list);
        // A second upward drag must ask again for the lost page 2.
        drag(refresh, 700, 100);
        waitFor(() -> count(rv) == 31);

        CountDownLatch answered = new CountDownLatch(1);
        // Level 2 requests are held for one second. Any other level releases the latch at once,
        // and both then pass to the real route.
        server.api(r, req -> {
            if (req.param("level").equals("2")) Thread.sleep(1000);
            else answered.countDown();
            return list.handle(req);
        });
        a.findViewById(R.id.tv_MyPartner_level3).performClick();
        // Returns once level 3's request has reached the server.
        answered.await(10, TimeUnit.SECONDS);
        Thread.sleep(300);  // level 3's answer waits for the main thread
        // Switching to level 2 while level 3's answer is pending: the list must ignore the answer
        // from the level it left.
        a.findViewById(R.id.tv_MyPartner_level2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the main looper runs, level 3's answer has been dropped and level 2's is still on
        // its way, so the first row is still level 1's.
        assertEquals("一级0", text(row(rv, 0), R.id.tv_MyPartner_nickname));
        waitFor(() -> count(rv) == 1 && text(row(rv, 0), R.id.tv_MyPartner_nickname).equals("二级"));
    }

    @Test
    public void commissionDetailShowsTheNetworkViewOnAnErrorPageAndAsksForALostPageAgain() throws Exception {
        String token = signIn();
        Member a1 = member("一级会员", partner());
        for (int i = 0; i < 12; i++) order(a1, Order.PAID, 100, 0);
        String r = "commission.order.get_list";
        Route list = server.routes.get("api:" + r);
        // An HTML body for the first page makes the screen show its network view.
        server.api(r, req -> "<html>500</html>");
        CommissionDetailActivity a = open(CommissionDetailActivity.class, token);
        waitFor(() -> a.findViewById(R.id.ll_network).getVisibility() == View.VISIBLE);
        server.api(r, list);
        // Tapping the network view reloads page 1 from the restored route.
        a.findViewById(R.id.tv_network).performClick();
        RecyclerView rv = a.findViewById(R.id.rv_CommissionDetail);
        waitFor(() -> count(rv) == 30);

        cut(r);
        swipeTo(rv, 29);  // page 2 is lost
        waitFor(() -> "检测网络连接".equals(ShadowToast.getTextOfLatestToast()));
        server.api(r, list);
        // Scrolling to the top and back to the end asks for page 2 again. 37 is 30 plus 2 orders
        // at 3 rows each, plus the footer.
        swipeTo(rv, 0);
        swipeTo(rv, 29);
        waitFor(() -> count(rv) == 37);
    }

    @Test
    public void partnerCenterShowsTheEmptyOrNetworkPanelOnAFailedAnswer() throws Exception {
        String token = signIn();
        partner();
        // A well-formed failure answer with code FAILED and its message.
        server.api("commission", req -> Req.fail(Req.FAILED, "系统繁忙"));
        PartnerCenterActivity a = open(PartnerCenterActivity.class, token);
        // A failed answer shows the empty panel and toasts the server's message.
        waitFor(() -> a.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
        server.api("commission", req -> "<html>500</html>");
        // Tapping the empty panel retries, and the HTML page then turns the screen to the network
        // panel.
        a.findViewById(R.id.tv_empty).performClick();
        waitFor(() -> a.findViewById(R.id.ll_network).getVisibility() == View.VISIBLE);
    }

    @Test
    public void screensClosedWhileLoadingLeaveNoDialog() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        // Each route waits up to 10 s on the latch before answering, so every screen below is
        // still loading when it is destroyed.
        for (String r : new String[]{"commission.withdraw", "commission", "commission.down.get_list", "commission.order.get_list", "order.get_list"}) {
            Route was = server.routes.get("api:" + r);
            server.api(r, req -> { answer.await(10, TimeUnit.SECONDS); return was.handle(req); });  // not yet answered
        }
        String token = signIn();
        for (Class<? extends Activity> screen : Arrays.asList(CommissionActivity.class, PartnerCenterActivity.class,
                MyPartnerActivity.class, CommissionDetailActivity.class, ExchangedActivity.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, new Intent(App.getInstance(), screen).putExtra("access_token", token)).setup();
            // The latest dialog is the screen's loading dialog, which must be showing right after
            // setup.
            Dialog waiting = ShadowDialog.getLatestDialog();
            assertTrue(waiting.isShowing());
            // Destroying the screen must dismiss its loading dialog.
            c.pause().stop().destroy();
            assertFalse(screen.getSimpleName(), waiting.isShowing());
        }
        // Releases the held requests so the server threads finish.
        answer.countDown();
    }
}
