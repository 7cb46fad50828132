/*
 * Starts the app against the shop server that ShopTest runs and reads each screen by walking its
 * visible views for their texts. The tests cover the launcher screen and mall A's start picture,
 * and a mall B start that opens no picture. They cover tab changes made by bar clicks, EventBus
 * events and a new intent, and the back press that must come twice to leave. They also cover the
 * cart badge, which counts pieces for the stored token, and the mall switch, which reloads the
 * home and category data from mall B.
 */
package com.example.administrator.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.administrator.me.activity.InformationActivity;
import com.example.administrator.me.app.App;
import com.example.administrator.me.event.ChangePageEvent;
import com.example.administrator.me.event.DotnumEvent;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.event.ToShopCarEvent;
import com.example.administrator.me.utils.SpUtils;
import com.example.administrator.me.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

import shopserver.Member;
import shopserver.Route;

/** The start (the launcher activity, printing its first screen), MainActivity's tabs, back, badge and mall switch. */
@Config(qualifiers = "w360dp-h2000dp")
public class StartTest extends ShopTest {

    /**
     * setup() runs the activity through create, start and resume. The controller is returned, not
     * the activity, so a test can later deliver a new intent through it.
     */
    private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The texts of the views shown, in screen order. */
    static List<String> texts(View v, List<String> into) {
        // isShown is false if this view or any ancestor is not visible, so the texts of hidden
        // tabs and their subtrees are skipped entirely.
        if (!v.isShown()) return into;
        // Empty texts are left out, so blank TextViews add no "" entries. The walk is depth-first,
        // visiting children in index order.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) into.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into);
        return into;
    }

    /**
     * Starts from the activity's decor view, so a dialog, which has a window of its own, adds none
     * of its texts.
     */
    static List<String> screen(Activity a) {
        return texts(a.getWindow().getDecorView(), new ArrayList<>());
    }

    @Test
    public void launcherShowsTabsAndHomeRows() throws Exception {
        // Asks the package manager for the manifest's launcher activity instead of naming one, so
        // the assertion below checks that the launcher really is MainActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Puts back the start picture that startServer blanked, so this launch goes on to open the
        // picture screen.
        server.shop(1).startPic = startPic;
        Activity main = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).get();
        // A home row title appearing means the home data call has been answered and bound.
        waitFor(() -> screen(main).contains("智能护眼台灯"));
        System.out.println("First screen: " + String.join(" | ", screen(main)));
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(screen(main).containsAll(Arrays.asList("首页", "分类", "购物车", "我的", "ME微光电", "每新新闻", "今日推荐",
                "微光电商城端午节发货安排", "热卖商品", "光感小夜灯（3只装）", "￥39.90")));

        // A one-element array lets the lambda store the intent it polls for, since a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];  // mall A's start picture, over the tabs
        // getNextStartedActivity takes the intent off the queue, so it has to be kept at the
        // moment it is found.
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(InformationActivity.class.getName(), started[0].getComponent().getClassName());
        // The url extra is the server address and the picture path joined by "/".
        assertEquals(server.address() + "/" + startPic, started[0].getStringExtra("url"));
        // Opens the picture screen with that same intent, as the system would.
        InformationActivity picture = start(InformationActivity.class, started[0]).get();
        // The picture loads asynchronously from the server, so the test waits for the drawable to
        // appear.
        waitFor(() -> ((ImageView) picture.findViewById(R.id.img_information)).getDrawable() != null);
        System.out.println("Start picture: " + started[0].getStringExtra("url"));
        picture.findViewById(R.id.tv_information_know).performClick();
        // The button must open MainActivity and finish the picture screen.
        assertEquals(MainActivity.class.getName(), shadowOf(picture).getNextStartedActivity().getComponent().getClassName());
        assertTrue(picture.isFinishing());
    }

    @Test
    public void mallBStartsWithoutAPicture() throws Exception {
        // With mall A's picture restored, a missing picture screen cannot come from an empty path;
        // only mall B's answer decides.
        server.shop(1).startPic = startPic;  // only mall B is to be asked
        boolean[] asked = new boolean[1];
        Route route = server.routes.get("api:index.activity");
        // Wraps the route so the test records that it was asked, while the original handler still
        // gives the answer.
        server.routes.put("api:index.activity", req -> {
            asked[0] = true;
            return route.handle(req);
        });
        // Selects mall B in the stored settings and the base URL before MainActivity starts, as
        // the mall switch leaves them.
        SpUtils.put(App.getInstance(), "currentMall", "B");
        App.getInstance().setBaseUrl(StringUtil.URL_Copy);
        MainActivity main = start(MainActivity.class, null).get();
        // Reads MainActivity's private OkHttp client to see when its calls have finished.
        Field client = MainActivity.class.getDeclaredField("client");
        client.setAccessible(true);
        // The route having been asked, with no call still running, means the reply has been
        // answered and its callback has returned.
        waitFor(() -> asked[0] && ((OkHttpClient) client.get(main)).dispatcher().runningCallsCount() == 0);
        // Runs anything the callback posted to the main thread before checking that no screen was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * isVisible holds only for a fragment that is added, not hidden, and whose view is attached
     * and visible.
     */
    private static boolean shown(Activity a, String tag) {
        Fragment f = a.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible();
    }

    @Test
    public void tabsByBarEventsAndIntentThenBackTwiceLeaves() throws Exception {
        ActivityController<MainActivity> c = start(MainActivity.class, null);
        MainActivity main = c.get();
        // Clicking the second item of the bottom bar must swap the category fragment in and hide
        // the home tab.
        main.findViewById(R.id.ll_bottom_SecondPage).performClick();
        waitFor(() -> shown(main, "fg_AllSort") && !shown(main, "tab_Homepage"));
        // The selected tab's label takes this colour.
        assertEquals(Color.parseColor("#fd5454"), ((TextView) main.findViewById(R.id.tv_SecondPage)).getCurrentTextColor());
        // The event's index 2 selects the cart, the intent extra "index" 3 selects the user
        // centre, and ChangePageEvent(1) selects the categories.
        EventBus.getDefault().post(new ToShopCarEvent(2));
        waitFor(() -> shown(main, "fg_ShopingCar"));
        // newIntent delivers the intent to the running activity through onNewIntent, not to a new
        // one.
        c.newIntent(new Intent(main, MainActivity.class).putExtra("index", 3));
        waitFor(() -> shown(main, "fg_UserCenter") && !shown(main, "fg_ShopingCar"));
        EventBus.getDefault().post(new ChangePageEvent(1));
        waitFor(() -> shown(main, "fg_AllSort"));
        main.findViewById(R.id.ll_bottom_HomePage).performClick();
        waitFor(() -> shown(main, "tab_Homepage") && !shown(main, "fg_AllSort"));

        // The first press only shows the toast and keeps the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Advancing the clock 2.1 s makes the next press count as a first one again, so only the
        // third press, which comes straight after it, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));  // the first press has expired
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /**
     * Builds a cart line holding a quantity of one goods id.
     */
    private static Member.CartRow row(int goodsid, int total) {
        Member.CartRow r = new Member.CartRow();
        r.goodsid = goodsid;
        r.total = total;
        return r;
    }

    @Test
    public void cartBadgeCountsTheCartOfTheTokenStoredAtEachRefresh() throws Exception {
        // The seeded member already holds three pieces before the screen starts.
        Member m = server.shop(1).memberByMobile("13800000001");
        m.cart.add(row(2, 3));
        MainActivity main = start(MainActivity.class, null).get();
        TextView badge = main.findViewById(R.id.tv_dotnum_shapcar);
        assertEquals(View.GONE, badge.getVisibility());  // no token: not asked

        signIn();  // as LoginActivity does, then its RefreshEvent
        EventBus.getDefault().post(new RefreshEvent());
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The badge shows the piece count of the single line.
        assertEquals("3", badge.getText().toString());

        // The badge is capped: 3 + 97 pieces are expected to show as "99". A DotnumEvent alone
        // triggers the recount.
        m.cart.add(row(3, 97));
        EventBus.getDefault().post(new DotnumEvent());
        waitFor(() -> badge.getText().toString().equals("99"));  // 100 pieces

        SpUtils.put(main, "access_token", "");  // logged out
        EventBus.getDefault().post(new RefreshEvent());
        // An empty token hides the badge again.
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void mallSwitchReloadsEverythingFromTheOtherMall() throws Exception {
        // Signs in first so the test can check that the switch clears the token.
        signIn();
        MainActivity main = start(MainActivity.class, null).get();
        waitFor(() -> screen(main).contains("智能护眼台灯"));
        main.findViewById(R.id.ll_bottom_change).performClick();
        // The switch asks for confirmation in a MaterialDialog, and the cast assumes it is the
        // latest dialog shown.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否切换到5G变现大系统", ((TextView) dialog.getView().findViewById(R.id.tv_updata_release)).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(StringUtil.URL_Copy, App.getInstance().getBaseUrl());
        // The new base URL is stored as well as set on App, so it outlasts the process.
        assertEquals(StringUtil.URL_Copy, SpUtils.get(main, "baseUrl", ""));
        assertEquals("B", SpUtils.get(main, "currentMall", ""));
        // The default "x" makes a missing key fail, so this passes only if the token was stored as
        // empty.
        assertEquals("", SpUtils.get(main, "access_token", "x"));
        // The bar button now names the other mall to switch back to.
        assertEquals("微光电系统", ((TextView) main.findViewById(R.id.tv_change)).getText().toString());
        waitFor(() -> screen(main).contains("5G随身WiFi"));
        assertTrue(screen(main).containsAll(Arrays.asList("5G变现大系统", "在线教育", "5G专区", "5G变现大系统上线啦", "￥29.00")));
        // No mall A row is left, so the home screen was replaced rather than added to.
        assertFalse(screen(main).contains("智能护眼台灯"));
        // The cleared token leaves the badge hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tv_dotnum_shapcar).getVisibility());

        main.findViewById(R.id.ll_bottom_SecondPage).performClick();  // the categories come from mall B too
        waitFor(() -> screen(main).contains("透明防摔手机壳"));
        // No mall A category is shown.
        assertFalse(screen(main).contains("太阳能庭院灯"));
    }
}
