/*
 * Robolectric tests drive the three address screens against the test shop server, whose Member
 * objects live in the same JVM, so each test can seed addresses and later check both the rows on
 * screen and the server's state. Each test signs in, seeds addresses with address(), opens screens
 * through open(), which records their controllers for close(), and polls with waitFor because
 * replies arrive asynchronously. Screens started by a click are not run by Robolectric; the tests
 * read the queued intent from the shadow and build that screen themselves. The static helpers here
 * are also used by the cart and checkout tests.
 */
package com.example.administrator.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.me.activity.AddNewAddressActivity;
import com.example.administrator.me.activity.AddressManageActivity;
import com.example.administrator.me.activity.ChoiceAddressActivity;
import com.example.administrator.me.app.App;
import com.example.administrator.me.event.ChoiceAddressEvent;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import shopserver.Address;
import shopserver.Member;
import shopserver.Req;
import shopserver.Route;

/** Delivery addresses: AddressManageActivity, AddNewAddressActivity, ChoiceAddressActivity. */
public class AddressTest extends ShopTest {

    /**
     * Events received while this instance is registered with the default bus, in arrival order.
     * Tests read events.get(0), so they must register before opening the screen that posts.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * EventBus finds subscribers by the annotation and the parameter type, so each of the three
     * overloads named on catches one event class; each only records the event.
     */
    @Subscribe
    public void on(RefreshEvent e) { events.add(e); }

    @Subscribe
    public void on(LogoutEvent e) { events.add(e); }

    @Subscribe
    public void on(ChoiceAddressEvent e) { events.add(e); }

    /**
     * Controllers of every screen opened through open(), kept so close() can end each one after
     * the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Unregisters the screens from EventBus, which outlives the test, as leaving them would. */
    @After
    public void close() {
        // Only some tests register, so the check avoids unregistering an instance that never
        // registered; the default bus is shared across tests, so a leftover registration would
        // keep delivering events to a finished test.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        // Each controller goes through pause, stop and destroy in that order, matching a screen
        // that open() set up fully.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }


    /**
     * The cast is unchecked, so the view must be a TextView (EditText and Button qualify);
     * toString drops any spans before comparing.
     */
    static String text(View v) { return ((TextView) v).getText().toString(); }

    /** Adds an address to the member on the server. */
    static Address address(Member m, int id, String realname, String isdefault) {
        // Every field the rows and the form show is filled; mobile, region and datavalue are fixed
        // for all addresses, and the caller chooses the id, name and isdefault ("1" or "0").
        Address a = new Address();
        a.id = id;
        a.realname = realname;
        a.mobile = "13912345678";
        a.province = "广东省";
        a.city = "广州市";
        a.area = "天河区";
        // With id 1 the street reads 海滨路1号, which the row shows after province, city and area
        // joined with no separator.
        a.address = "海滨路" + id + "号";
        a.datavalue = "440000440100440106";
        a.isdefault = isdefault;
        // Appending to the live list makes the address part of the server's next reply without any
        // request, and in insertion order; tests later check this same object for changes the app
        // made.
        m.addresses.add(a);
        return a;
    }

    /**
     * Member of shop 1 with the mobile that the tests expect signIn() to log in as.
     */
    private Member member() { return server.shop(1).memberByMobile("13800000001"); }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the screen's first load
        // request has been sent by the time open returns.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        // Recorded for close(); a screen built without open() would outlive the test.
        opened.add(c);
        return c.get();
    }

    @Test
    public void manageListSetDefaultDeleteAndEdit() throws Exception {
        // The returned token is what every screen receives as its access_token extra.
        String token = signIn();
        Member m = member();
        // Only the first address starts as default, so the list opens in insertion order: rows 0,
        // 1 and 2 hold ids 1, 2 and 3.
        Address a = address(m, 1, "张三", "1"), b = address(m, 2, "李四", "0"), c = address(m, 3, "王五", "0");
        // Registered before any click so that the RefreshEvent posted after the edit is
        // events.get(0).
        EventBus.getDefault().register(this);
        AddressManageActivity manage = open(AddressManageActivity.class,
                new Intent(App.getInstance(), AddressManageActivity.class).putExtra("access_token", token));
        RecyclerView rv = manage.findViewById(R.id.rv_AddressManage);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);  // three rows and the footer
        assertEquals("张三", text(row(rv, 0, R.id.tv_item_userName)));
        assertEquals("广东省广州市天河区海滨路1号", text(row(rv, 0, R.id.tv_item_userAddress)));

        row(rv, 1, R.id.checkbox_setDefault).performClick();  // 李四 becomes the default and comes first
        waitFor(() -> "李四".equals(text(row(rv, 0, R.id.tv_item_userName))));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The server objects themselves are checked: making the second address the default clears
        // the flag on the first.
        assertEquals("1", b.isdefault);
        assertEquals("0", a.isdefault);

        // After the reorder row 2 is still the third address, because only the new default moved
        // to the top.
        row(rv, 2, R.id.ll_Delete).performClick();  // 王五
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The removal is checked on the server's list, not only by the shorter adapter.
        assertFalse(m.addresses.contains(c));

        row(rv, 1, R.id.ll_Edit).performClick();  // 张三, no longer the default
        // The edit click only queues an intent; the test reads it and builds the form itself with
        // open().
        Intent edit = shadowOf(manage).getNextStartedActivity();
        assertEquals(AddNewAddressActivity.class.getName(), edit.getComponent().getClassName());
        // isdefault travels as a string extra; "0" means the form must open with the default
        // switch off, as checked below.
        assertEquals("0", edit.getStringExtra("isdefault"));
        AddNewAddressActivity form = open(AddNewAddressActivity.class, edit);
        assertEquals("编辑地址", text(form.findViewById(R.id.tv_head)));
        assertEquals("广东省广州市天河区", text(form.findViewById(R.id.tv_address_province)));
        assertFalse(((SwitchCompat) form.findViewById(R.id.sw_address_default)).isChecked());
        ((EditText) form.findViewById(R.id.et_address_collect)).setText("张三丰");
        form.findViewById(R.id.btn_saveAddress).performClick();
        // Both conditions are needed: the form finishes before the list has reloaded, and the
        // edited address is not the default, so it stays in row 1.
        waitFor(() -> form.isFinishing() && "张三丰".equals(text(row(rv, 1, R.id.tv_item_userName))));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The first event received is a RefreshEvent, which is how the still-open list learns to
        // reload after the form closes.
        assertTrue(events.get(0) instanceof RefreshEvent);
        assertEquals("张三丰", a.realname);
        assertEquals("0", a.isdefault);  // saved unchanged: still not the default
        assertEquals("1", b.isdefault);
    }

    @Test
    public void addNewAddressWithRegionPickerAndChecks() throws Exception {
        String token = signIn();
        Member m = member();
        address(m, 1, "张三", "1");
        AddressManageActivity manage = open(AddressManageActivity.class,
                new Intent(App.getInstance(), AddressManageActivity.class).putExtra("access_token", token));
        RecyclerView rv = manage.findViewById(R.id.rv_AddressManage);
        // One address plus the footer row.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // The add button starts the form without address extras, and the form then opens as a new
        // address, as the title shows.
        manage.findViewById(R.id.btn_AddAddress).performClick();
        AddNewAddressActivity form = open(AddNewAddressActivity.class, shadowOf(manage).getNextStartedActivity());
        assertEquals("新建地址", text(form.findViewById(R.id.tv_head)));

        View save = form.findViewById(R.id.btn_saveAddress);
        // Each click shows a toast for the first missing or invalid field only, in the order
        // receiver, phone, region, street.
        save.performClick();
        assertEquals("请输入收货人", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_address_collect)).setText("赵六");
        ((EditText) form.findViewById(R.id.et_address_tel)).setText("1391234");
        save.performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_address_tel)).setText("13912345678");
        save.performClick();
        assertEquals("请选择所在城市", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.tv_address_province).performClick();  // the picker opens on the sixth province
        Dialog picker = ShadowDialog.getLatestDialog();
        // The dialog's confirm button is found by its label in the dialog's view tree rather than
        // by id.
        findText(picker.getWindow().getDecorView(), "确定").performClick();
        // Confirming without scrolling keeps the picker's initial selection, which is written into
        // one line as province, city and area.
        assertEquals("辽宁省沈阳市和平区", text(form.findViewById(R.id.tv_address_province)));
        save.performClick();
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_address_address)).setText("灯塔街8号");
        ((SwitchCompat) form.findViewById(R.id.sw_address_default)).setChecked(true);
        save.performClick();
        // Polls until the save reply has arrived and the form has closed itself.
        waitFor(form::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, m.addresses.size());
        // The new address is appended after the existing one on the server.
        Address added = m.addresses.get(1);
        assertEquals("赵六", added.realname);
        assertEquals("13912345678", added.mobile);
        assertEquals("和平区", added.area);
        // datavalue is compared as the exact string produced by the region chosen in the picker.
        assertEquals("210000210100210102", added.datavalue);
        assertEquals("1", added.isdefault);
        // Saving a new default clears the previous default's flag.
        assertEquals("0", m.addresses.get(0).isdefault);
        waitFor(() -> "赵六".equals(text(row(rv, 0, R.id.tv_item_userName))));  // RefreshEvent reloaded the list
    }

    @Test
    public void choiceAddressMarksCheckedAndPostsTheTappedOne() throws Exception {
        String token = signIn();
        Member m = member();
        address(m, 1, "张三", "1");
        address(m, 2, "李四", "0");
        EventBus.getDefault().register(this);
        // checkedId "2" marks the second address as the current choice, apart from which address
        // is the default.
        ChoiceAddressActivity choice = open(ChoiceAddressActivity.class, new Intent(App.getInstance(), ChoiceAddressActivity.class)
                .putExtra("access_token", token).putExtra("checkedId", "2"));
        RecyclerView rv = choice.findViewById(R.id.rv_ChoiceAddress);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // Row 0 is the default and shows the default tag without the check mark; row 1 is the
        // checked one and shows only the mark.
        assertEquals(View.VISIBLE, row(rv, 0, R.id.tv_default).getVisibility());
        assertEquals(View.GONE, row(rv, 0, R.id.img_checked).getVisibility());
        assertEquals(View.GONE, row(rv, 1, R.id.tv_default).getVisibility());
        assertEquals(View.VISIBLE, row(rv, 1, R.id.img_checked).getVisibility());

        row(rv, 0, R.id.item_choiceAddress).performClick();
        // Checked without waiting, so the tap must finish the screen synchronously.
        assertTrue(choice.isFinishing());
        // The posted event carries the tapped row's data, whose id is a string.
        assertEquals("1", ((ChoiceAddressEvent) events.get(0)).getAddressItemBean().getId());
    }

    @Test
    public void addressRoutesNeedALiveSession() throws Exception {
        // The stored token matches the one passed in, so the assertion below can see the screen
        // clear it.
        SpUtils.put(App.getInstance(), "access_token", "gone");
        EventBus.getDefault().register(this);
        AddressManageActivity manage = open(AddressManageActivity.class,
                new Intent(App.getInstance(), AddressManageActivity.class).putExtra("access_token", "gone"));
        waitFor(manage::isFinishing);  // code 130: toast, preferences cleared, LogoutEvent
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(events.get(0) instanceof LogoutEvent);
        // The null default comes back, so the token key is no longer stored.
        assertNull(SpUtils.get(App.getInstance(), "access_token", null));

        // The form gets every extra an edit would, but an empty token and an empty id.
        AddNewAddressActivity form = open(AddNewAddressActivity.class, new Intent(App.getInstance(), AddNewAddressActivity.class)
                .putExtra("access_token", "").putExtra("realname", "赵六").putExtra("mobile", "13912345678")
                .putExtra("address", "灯塔街8号").putExtra("province", "广东省").putExtra("city", "广州市")
                .putExtra("area", "天河区").putExtra("datavalue", "440000440100440106").putExtra("isdefault", "")
                .putExtra("id", ""));
        form.findViewById(R.id.btn_saveAddress).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));  // code 2: the form stays open
        assertFalse(form.isFinishing());
    }

    /** Closes the connection unanswered: the app's call fails as on a lost network. */
    static final Route CUT = req -> { req.exchange.close(); return ""; };

    /** Scrolls the list from its top to its end, as a swipe does, which asks for the next page. */
    static void scrollToEnd(RecyclerView rv) {
        // Jumping to the top and laying out first gives the smooth scroll a distance to cover, so
        // the list sees movement toward its end.
        rv.scrollToPosition(0);
        lay(rv);
        // The target is the last adapter position, which includes the footer row.
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
    }

    /** Waits until the screen's (an activity's or a tab's) OkHttp calls have ended and their replies have been handled. */
    static void settle(Object a) throws Exception {
        // The screen's private field named client is read by reflection, so any screen passed in
        // must declare an OkHttpClient field with that exact name, or NoSuchFieldException is
        // thrown.
        Field f = a.getClass().getDeclaredField("client");
        f.setAccessible(true);
        OkHttpClient client = (OkHttpClient) f.get(a);
        // OkHttp's runningCallsCount counts both asynchronous calls in flight and synchronous ones
        // executing.
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        // A condition true at once leaves only waitFor's own turn, which is relied on here to let
        // the ended calls' replies be handled before returning.
        waitFor(() -> true);
    }

    /** Page 2 fails (an error page, then a lost network) and loads on the next swipe; a failed refresh empties the rows. */
    private void pagesAfterFailures(Activity screen, RecyclerView rv) throws Exception {
        // The current handler is kept so the normal list can be put back after the failures.
        Route list = server.routes.get("api:member.address.get_list");
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // Two failures in turn, a reply that is not JSON and a connection closed without a reply;
        // both must give the same network toast.
        for (Route fail : new Route[]{req -> "<html>500</html>", CUT}) {
            server.api("member.address.get_list", fail);
            // Counting toasts, rather than reading the latest text, tells a new toast apart from
            // the identical one the previous round left.
            int toasts = ShadowToast.shownToastCount();
            scrollToEnd(rv);
            // Layout is forced on each poll because the scroll, and the page request it triggers,
            // only advance when the list is laid out.
            waitFor(() -> { lay(rv); return ShadowToast.shownToastCount() > toasts; });
            assertEquals("检查网络连接", ShadowToast.getTextOfLatestToast());
        }
        // With the real handler back, the same swipe asks for page 2 again, so a failed page is
        // retried rather than skipped.
        server.api("member.address.get_list", list);
        scrollToEnd(rv);
        waitFor(() -> { lay(rv); return rv.getAdapter().getItemCount() == 13; });  // 12 rows and the footer

        // Req.fail answers with code 1 and that message, which the screen is expected to show as a
        // toast.
        server.api("member.address.get_list", req -> Req.fail(1, "服务器忙"));
        // A RefreshEvent reloads from the first page; its failure must clear the rows already
        // shown and show the network pane.
        EventBus.getDefault().post(new RefreshEvent());
        waitFor(() -> "服务器忙".equals(ShadowToast.getTextOfLatestToast()));
        lay(rv);
        // getChildCount counts laid-out row views, so layout runs first; zero means the adapter
        // was emptied, not merely scrolled.
        assertEquals(0, rv.getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_network).getVisibility());
        server.api("member.address.get_list", list);
        // The pane's retry text reloads the first page.
        screen.findViewById(R.id.tv_network).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
    }

    @Test
    public void manageListRecoversFromFailedPagesRefreshesAndActions() throws Exception {
        String token = signIn();
        Member m = member();
        // Twelve addresses, more than one page, with only the first as default.
        for (int i = 1; i <= 12; i++) address(m, i, "收货人" + i, i == 1 ? "1" : "0");
        AddressManageActivity manage = open(AddressManageActivity.class,
                new Intent(App.getInstance(), AddressManageActivity.class).putExtra("access_token", token));
        RecyclerView rv = manage.findViewById(R.id.rv_AddressManage);
        pagesAfterFailures(manage, rv);

        // Set-default gets a reply that is not JSON and delete an empty body; each action must
        // show one toast and change nothing.
        server.api("member.address.set_default", req -> "<html>500</html>");
        server.api("member.address.delete", req -> "");
        int toasts = ShadowToast.shownToastCount();
        row(rv, 1, R.id.checkbox_setDefault).performClick();
        row(rv, 1, R.id.ll_Delete).performClick();
        // Two new toasts, one per action, and the latest is the network message.
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals("检查网络连接", ShadowToast.getTextOfLatestToast());
        // All twelve remain, so the failed delete removed nothing on the server.
        assertEquals(12, m.addresses.size());
    }

    @Test
    public void choiceListRecoversFromFailedPagesAndRefreshes() throws Exception {
        String token = signIn();
        for (int i = 1; i <= 12; i++) address(member(), i, "收货人" + i, "0");
        ChoiceAddressActivity choice = open(ChoiceAddressActivity.class, new Intent(App.getInstance(), ChoiceAddressActivity.class)
                .putExtra("access_token", token).putExtra("checkedId", ""));
        // The choice list is held to the same paging, failure and refresh sequence as the manage
        // list.
        pagesAfterFailures(choice, choice.findViewById(R.id.rv_ChoiceAddress));
    }

    @Test
    public void formOpenedWithOnlyATokenSavesANewAddressAfterAnErrorPage() throws Exception {
        // Only a token is passed, so the form must cope with every other extra absent and opens as
        // a new address.
        AddNewAddressActivity form = open(AddNewAddressActivity.class,
                new Intent(App.getInstance(), AddNewAddressActivity.class).putExtra("access_token", signIn()));
        assertEquals("新建地址", text(form.findViewById(R.id.tv_head)));
        ((EditText) form.findViewById(R.id.et_address_collect)).setText("赵六");
        ((EditText) form.findViewById(R.id.et_address_tel)).setText("13912345678");
        ((EditText) form.findViewById(R.id.et_address_address)).setText("灯塔街8号");
        form.findViewById(R.id.tv_address_province).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // The real submit handler is saved, swapped for a reply that is not JSON, and restored so
        // the second click reaches it.
        Route submit = server.routes.get("api:member.address.submit");
        server.api("member.address.submit", req -> "<html>500</html>");
        form.findViewById(R.id.btn_saveAddress).performClick();
        waitFor(() -> "检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        // A failed save keeps the form open with its fields, so the second click resends them
        // without retyping.
        assertFalse(form.isFinishing());
        server.api("member.address.submit", submit);
        form.findViewById(R.id.btn_saveAddress).performClick();
        waitFor(form::isFinishing);
        // Index 0, because this member had no addresses before.
        assertEquals("赵六", member().addresses.get(0).realname);
    }

    /**
     * Depth-first search for a TextView whose whole text equals the label; returns the first match
     * in child order, or null when none matches. Buttons qualify as TextViews.
     */
    static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
