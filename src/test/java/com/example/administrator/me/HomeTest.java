/*
 * Tests for MainActivity's home and categories tabs, run against the test server's shop 1 data,
 * which some tests change before they open the screen. The views helper walks the decor view depth
 * first and gathers the shown views with an id. texts and row are built on it, so assertions
 * follow screen order and skip hidden tabs. Most steps wait, because each reply arrives off the
 * main thread. The tall screen qualifier lets every home block and category row lay out at once;
 * the paging test picks a small screen so the list has to scroll.
 */
package com.example.administrator.me;

import static com.example.administrator.me.AddressTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.administrator.me.activity.GoodsDetailActivity;
import com.example.administrator.me.activity.LoginActivity;
import com.example.administrator.me.activity.MyCollectActivity;
import com.example.administrator.me.activity.NewsListActivity;
import com.example.administrator.me.activity.OnlineEducationActivity;
import com.example.administrator.me.activity.StoreActivity;
import com.example.administrator.me.app.App;
import com.example.administrator.me.utils.SpUtils;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import shopserver.Goods;
import shopserver.Route;

/** The home tab (blocks, cache, 130, goods and menu taps, version check) and the categories tab. */
@Config(qualifiers = "w480dp-h2000dp")
public class HomeTest extends ShopTest {

    /**
     * Each call builds a new MainActivity, which fetches its home data again. Tests call it more
     * than once to see the cache, version and failure cases.
     */
    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The shown views with this id, in screen order. */
    private static List<View> views(View v, int id, List<View> into) {
        // A hidden view ends the walk for its whole subtree, so views in another tab or a
        // collapsed block are never collected.
        if (!v.isShown()) return into;
        if (v.getId() == id) into.add(v);
        // Children are visited by index after their parent, which gives top-to-bottom order for
        // the linear blocks checked here.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), id, into);
        return into;
    }

    private static List<View> views(Activity a, int id) {
        return views(a.getWindow().getDecorView(), id, new ArrayList<>());
    }

    private static List<String> texts(Activity a, int id) {
        List<String> texts = new ArrayList<>();
        for (View v : views(a, id)) texts.add(((TextView) v).getText().toString());
        return texts;
    }

    /** The row (a view with rowId) that shows text in its view titleId. */
    private static View row(Activity a, int rowId, int titleId, String text) {
        // Each row with rowId is assumed to hold a TextView titleId; the first row whose text
        // equals text is returned.
        for (View v : views(a, rowId)) if (((TextView) v.findViewById(titleId)).getText().toString().equals(text)) return v;
        throw new AssertionError("no row " + text);
    }

    @Test
    public void homeTabShowsTheShopsBlocksAndOpensAGoods() throws Exception {
        String token = signIn();
        MainActivity main = main();
        // Waiting until the three goods rows appear means the whole home reply has been bound.
        waitFor(() -> texts(main, R.id.tv_item_title).size() == 3);
        assertEquals("ME微光电", ((TextView) main.findViewById(R.id.tv_head)).getText().toString());
        // The banner's first child is its ViewPager; its adapter holds one page per banner entry,
        // here 2.
        assertEquals(2, ((ViewPager) ((ViewGroup) main.findViewById(R.id.banner_homepage)).getChildAt(0)).getAdapter().getCount());
        assertEquals(Arrays.asList("每新新闻", "我的收藏", "全部商品", "资讯"), texts(main, R.id.tv_fourItem));
        assertEquals(Arrays.asList("今日推荐", "热卖商品"), texts(main, R.id.tv_title));
        assertEquals(Arrays.asList("智能护眼台灯"), texts(main, R.id.tv_type3_title));
        assertEquals(Arrays.asList("光感小夜灯（3只装）", "LED节能灯泡（10只装）", "太阳能庭院灯"), texts(main, R.id.tv_item_title));
        assertEquals(Arrays.asList("￥39.90", "￥49.00", "￥89.00"), texts(main, R.id.tv_item_price));
        // Both notices are children of the marquee view, which shows them in turn.
        ViewGroup notices = (ViewGroup) views(main, R.id.marqueeView).get(0);  // shown in turn
        assertEquals(2, notices.getChildCount());
        assertEquals("微光电商城端午节发货安排", ((TextView) notices.getChildAt(0)).getText().toString());
        assertEquals(1, views(main, R.id.ll_type6).size());  // the blank
        // the pictures come from the server: goods rows, the full-width goods row and the picture block
        waitFor(() -> {
            // Pictures load after the rows are bound. Every goods row image and the full-width
            // goods image must have a drawable, and the picture block gets its image as a
            // background.
            for (View v : views(main, R.id.img_item)) if (((ImageView) v).getDrawable() == null) return false;
            return ((ImageView) views(main, R.id.img_type3).get(0)).getDrawable() != null
                    && views(main, R.id.img_picture).get(0).getBackground() != null;
        });

        // A goods row opens the detail screen with that goods id and the signed-in token.
        row(main, R.id.item_group, R.id.tv_item_title, "光感小夜灯（3只装）").performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("id"));
        assertEquals(token, detail.getStringExtra("access_token"));
        // The full-width goods block opens goods 1.
        views(main, R.id.rl_type3).get(0).performClick();
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
    }

    /**
     * The tap's start may be posted, so the main looper is run until idle before the started
     * intent is read; the result is null if nothing started.
     */
    private static Intent menu(MainActivity main, String text) {
        row(main, R.id.item_HomePagefour, R.id.tv_fourItem, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void menuLinksOpenTheirScreensOrTheLogin() throws Exception {
        MainActivity main = main();
        waitFor(() -> texts(main, R.id.tv_fourItem).size() == 4);
        // Signed out, these three entries send the user to login while 全部商品 does not.
        for (String text : Arrays.asList("每新新闻", "我的收藏", "资讯")) {
            assertEquals(LoginActivity.class.getName(), menu(main, text).getComponent().getClassName());
        }
        assertEquals(StoreActivity.class.getName(), menu(main, "全部商品").getComponent().getClassName());

        String token = signIn();
        Intent news = menu(main, "每新新闻");
        assertEquals(OnlineEducationActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("每新新闻", news.getStringExtra("title"));
        // The news entry passes the C1 linkurl of the shop's menu block as the url extra, with its
        // own text as the title.
        assertEquals(server.shop(1).home.get(1).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("C1").get("linkurl").getAsString(),
                news.getStringExtra("url"));
        Intent collect = menu(main, "我的收藏");
        assertEquals(MyCollectActivity.class.getName(), collect.getComponent().getClassName());
        assertEquals(token, collect.getStringExtra("access_token"));
        Intent store = menu(main, "全部商品");
        // The store screen gets an empty token even when signed in.
        assertEquals("", store.getStringExtra("access_token"));
        Intent list = menu(main, "资讯");
        assertEquals(NewsListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(token, list.getStringExtra("access_token"));
        // The intent from the menu is used to start NewsListActivity, which shows the 资讯 text it
        // carries as its header.
        NewsListActivity newsList = Robolectric.buildActivity(NewsListActivity.class, list).setup().get();
        assertEquals("资讯", ((TextView) newsList.findViewById(R.id.tv_head)).getText().toString());
    }

    @Test
    public void versionCheckOffersANewerVersionOnly() throws Exception {
        // The server now offers 1.1, newer than the app's 1.0, so a dialog with the release text
        // appears.
        server.shop(1).version.version = "1.1";
        server.shop(1).version.release = "新增门店自提";
        MainActivity main = main();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("新增门店自提", ((TextView) dialog.getView().findViewById(R.id.tv_updata_release)).getText().toString());
        // The positive button opens the update address through ACTION_VIEW and finishes
        // MainActivity.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("http://update.shop.example/", update.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionNamesAreSeenPartByPart() throws Exception {
        // The test expects both "2" and "1.1b" to count as newer than 1.0.
        for (String version : Arrays.asList("2", "1.1b")) {  // both newer than the app's 1.0
            server.shop(1).version.version = version;
            // The earlier dialog is kept so the wait needs a new dialog from this activity, not
            // the one left by the previous round.
            Dialog before = ShadowDialog.getLatestDialog();
            main();
            waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        }
    }

    @Test
    public void emptyBannerOrMenuBlockKeepsTheBlocksAfterIt() throws Exception {
        // The banner and menu blocks get empty data; the goods rows after them must still show,
        // and the menu shows nothing.
        server.shop(1).home.get(0).getAsJsonObject().add("data", new JsonArray());
        server.shop(1).home.get(1).getAsJsonObject().add("data", new JsonArray());
        MainActivity main = main();
        waitFor(() -> texts(main, R.id.tv_item_title).size() == 3);
        assertTrue(texts(main, R.id.tv_fourItem).isEmpty());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        MainActivity main = main();  // the server offers 1.0, the app is 1.0
        waitFor(() -> texts(main, R.id.tv_item_title).size() == 3);
        // The main looper is idled for half a second of wall time, so a late version dialog would
        // have had time to appear before the null check.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreachableServerShowsTheCachedHomeOrTheNetworkView() throws Exception {
        MainActivity first = main();
        // The first successful load leaves the home data in the preferences.
        waitFor(() -> texts(first, R.id.tv_item_title).size() == 3);  // cached as homePageData
        // Nothing listens on port 1 of localhost, so the home request fails. The toast appears and
        // the three cached goods rows still show.
        App.getInstance().setBaseUrl("http://127.0.0.1:1/app/index.php?i=1");
        MainActivity main = main();
        waitFor(() -> "检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, texts(main, R.id.tv_item_title).size());

        // With the preferences cleared there is no cache, so the same failure shows the network
        // view and no goods rows.
        SpUtils.clear(RuntimeEnvironment.getApplication());
        App.getInstance().setBaseUrl("http://127.0.0.1:1/app/index.php?i=1");
        MainActivity bare = main();
        waitFor(() -> views(bare, R.id.ll_network).size() == 1);
        assertTrue(texts(bare, R.id.tv_item_title).isEmpty());
    }

    @Test
    public void expiredTokenClearsThePreferencesAndReloads() throws Exception {
        // The server does not accept the token "gone". The app shows the expiry toast, blanks the
        // stored token and still loads the home rows.
        SpUtils.put(RuntimeEnvironment.getApplication(), "access_token", "gone");
        MainActivity main = main();
        waitFor(() -> texts(main, R.id.tv_item_title).size() == 3);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", SpUtils.get(main, "access_token", ""));
    }

    private static MainActivity categories(MainActivity main, int rows) throws Exception {
        // The categories tab loads its rows after the tap, so the wait is on the row count. settle
        // also lets the fragment's category list for the filter arrive.
        main.findViewById(R.id.ll_bottom_SecondPage).performClick();
        waitFor(() -> views(main, R.id.tv_AllSort_goods_title).size() == rows);
        settle(main.getFragmentManager().findFragmentByTag("fg_AllSort"));  // the filter's categories are in too
        return main;
    }

    private static void clickAndWait(MainActivity main, int id, String... titles) throws Exception {
        main.findViewById(id).performClick();
        // The wait ends only when the titles match the given order exactly, so each sort's reply
        // has been bound.
        waitFor(() -> texts(main, R.id.tv_AllSort_goods_title).equals(Arrays.asList(titles)));
    }

    @Test
    public void categoriesTabSortsSwitchesAndOpensAGoods() throws Exception {
        MainActivity main = categories(main(), 4);
        assertEquals(Arrays.asList("智能护眼台灯", "光感小夜灯（3只装）", "LED节能灯泡（10只装）", "太阳能庭院灯"), texts(main, R.id.tv_AllSort_goods_title));
        assertEquals(Arrays.asList("￥129.00", "￥39.90", "￥49.00", "￥89.00"), texts(main, R.id.tv_AllSort_goods_price));
        // Sorting by sales puts the night light first.
        clickAndWait(main, R.id.ll_Sales, "光感小夜灯（3只装）", "LED节能灯泡（10只装）", "智能护眼台灯", "太阳能庭院灯");
        // The first price tap sorts high to low (129.00, 89.00, 49.00, 39.90), and the second tap
        // reverses it to low to high.
        clickAndWait(main, R.id.ll_Price, "智能护眼台灯", "太阳能庭院灯", "LED节能灯泡（10只装）", "光感小夜灯（3只装）");
        clickAndWait(main, R.id.ll_Price, "光感小夜灯（3只装）", "LED节能灯泡（10只装）", "太阳能庭院灯", "智能护眼台灯");
        // The combined sort brings back the server's default order.
        clickAndWait(main, R.id.ll_Synthesis, "智能护眼台灯", "光感小夜灯（3只装）", "LED节能灯泡（10只装）", "太阳能庭院灯");

        // This switches from the grid to the list layout, whose rows use other ids, so the grid
        // titles are gone.
        main.findViewById(R.id.img_type).performClick();  // the list
        waitFor(() -> texts(main, R.id.tv_rl_AllSort_goods_title).size() == 4);
        assertTrue(views(main, R.id.tv_AllSort_goods_title).isEmpty());
        row(main, R.id.rl_AllSort_goods, R.id.tv_rl_AllSort_goods_title, "太阳能庭院灯").performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("id"));
    }

    @Test
    public void searchAsksForAWordAndFilterTakesCategoryAndTags() throws Exception {
        MainActivity main = categories(main(), 4);
        EditText search = main.findViewById(R.id.et_search);
        search.requestFocus();  // typed into
        shadowOf(main).setCurrentFocus(search);
        // Searching with an empty box only shows the 请输入关键字 toast and sends nothing.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        search.setText("夜灯");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> texts(main, R.id.tv_AllSort_goods_title).equals(Arrays.asList("光感小夜灯（3只装）")));

        main.findViewById(R.id.ll_Filter).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView cates = popup.findViewById(R.id.rv_Filter);
        // The popup's RecyclerView is measured and laid out by hand, because its rows are created
        // only by layout.
        cates.measure(0, 0);
        cates.layout(0, 0, 1000, 1000);
        assertEquals("家居照明", ((TextView) cates.getChildAt(0).findViewById(R.id.tv_FilterItem)).getText().toString());
        // Choosing the first category and the first tag, then confirming, leaves only the lamp
        // that matches both.
        cates.getChildAt(0).findViewById(R.id.item_Filter).performClick();
        ((ViewGroup) popup.findViewById(R.id.fl_tag)).getChildAt(0).performClick();  // 推荐商品
        popup.findViewById(R.id.tv_sureFilter).performClick();
        waitFor(() -> texts(main, R.id.tv_AllSort_goods_title).equals(Arrays.asList("智能护眼台灯")));
    }

    @Test
    public void rowsTappedWhileASearchOrFilterIsPendingOpenNothing() throws Exception {
        MainActivity main = categories(main(), 4);
        EditText search = main.findViewById(R.id.et_search);
        search.requestFocus();
        shadowOf(main).setCurrentFocus(search);
        search.setText("夜灯");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A row tapped before the search reply arrives starts nothing.
        views(main, R.id.item_AllSort_goods).get(3).performClick();  // before the reply
        assertNull(shadowOf(main).getNextStartedActivity());
        waitFor(() -> texts(main, R.id.tv_AllSort_goods_title).equals(Arrays.asList("光感小夜灯（3只装）")));

        main.findViewById(R.id.ll_Filter).performClick();
        // Confirming with nothing chosen reloads the full list, and rows tapped during that reload
        // open nothing.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sureFilter).performClick();
        views(main, R.id.item_AllSort_goods).get(0).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        waitFor(() -> texts(main, R.id.tv_AllSort_goods_title).size() == 4);

        View row = views(main, R.id.item_AllSort_goods).get(0);
        // The list route now answers with code 1. After that failed refresh, a row kept from
        // before still opens nothing.
        server.api("goods.get_list", req -> "{\"code\":1,\"message\":\"系统繁忙\"}");  // a refresh refused
        main.findViewById(R.id.ll_Sales).performClick();
        waitFor(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
        row.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the filter popup and lays out its category list. */
    private static RecyclerView filter(MainActivity main) {
        main.findViewById(R.id.ll_Filter).performClick();
        RecyclerView cates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_Filter);
        cates.measure(0, 0);
        cates.layout(0, 0, 1000, 1000);
        return cates;
    }

    @Test
    public void filterClosedWithoutConfirmReloadsWithoutTheFilter() throws Exception {
        MainActivity main = categories(main(), 4);
        // The first pass closes the filter with its cancel button and the second by dismissing the
        // popup; both must reload all 4 rows.
        for (boolean cancel : new boolean[] {true, false}) {
            filter(main).getChildAt(1).findViewById(R.id.item_Filter).performClick();  // 户外灯具
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sureFilter).performClick();
            waitFor(() -> texts(main, R.id.tv_AllSort_goods_title).equals(Arrays.asList("太阳能庭院灯")));
            TextView cate = filter(main).getChildAt(1).findViewById(R.id.tv_FilterItem);
            assertEquals(Color.parseColor("#666666"), cate.getCurrentTextColor());  // no longer applied, so not shown chosen
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (cancel) popup.getContentView().findViewById(R.id.tv_cancleFilter).performClick();
            else popup.dismiss();  // a tap outside
            waitFor(() -> texts(main, R.id.tv_AllSort_goods_title).size() == 4);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void categoriesLoadTheNextPageAtTheEnd() throws Exception {
        // Goods 5 to 12 make 12 in all. The first page shows 10, so the second page holds the last
        // 2.
        for (int i = 5; i <= 12; i++) {
            Goods g = new Goods();
            g.id = i;
            g.title = "灯带" + i;
            g.thumb = "images/a_goods1.png";
            g.marketprice = 10 + i;
            server.shop(1).goods.add(g);
        }
        MainActivity main = main();
        main.findViewById(R.id.ll_bottom_SecondPage).performClick();
        waitFor(() -> main.findViewById(R.id.rv_AllSort) != null);
        RecyclerView list = main.findViewById(R.id.rv_AllSort);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // The route is kept so it can be put back after the refused request.
        Route route = server.routes.get("api:goods.get_list");
        server.api("goods.get_list", req -> "{\"code\":1,\"message\":\"系统繁忙\"}");  // page 2 refused, then no server: asked again
        // Scrolling to the last row asks for page 2, and the refusal shows its message.
        scroll(list, 9, () -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
        server.routes.put("api:goods.get_list", route);
        String base = App.getInstance().getBaseUrl();
        App.getInstance().setBaseUrl("http://127.0.0.1:1/app/index.php?i=1");
        // Scrolling back to the top and down again asks for page 2 once more. With the unreachable
        // address, that request fails with 检测网络连接.
        scroll(list, 0, () -> !list.canScrollVertically(-1));
        scroll(list, 9, () -> "检测网络连接".equals(ShadowToast.getTextOfLatestToast()));
        App.getInstance().setBaseUrl(base);
        scroll(list, 0, () -> !list.canScrollVertically(-1));
        // With the address restored, the third request at the end adds the last 2 goods, for 12.
        scroll(list, 9, () -> list.getAdapter().getItemCount() != 10);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
    }

    private static void scroll(RecyclerView list, int position, Callable<Boolean> until) throws Exception {
        // smoothScrollToPosition only starts the scroll. The loop idles the looper for up to 50
        // rounds of 100 ms, sleeping 20 ms each round so replies from other threads can arrive,
        // and stops once until holds. It never fails by itself; the caller's next check does.
        list.smoothScrollToPosition(position);
        for (int i = 0; i < 50 && !until.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
