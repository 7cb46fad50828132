/*
 * Tests for the goods detail, news list, online education and store screens, run under
 * Robolectric. A WebView here renders nothing, so a test reads the URL the screen last loaded from
 * its shadow and fetches that page from the test server over OkHttp with load. It then picks a
 * link out of the HTML with link and passes it to the screen's own WebViewClient, as a tap would.
 * Results are checked in the intent that gets started, in the view states and in the member
 * records that server.shop(1) holds.
 */
package com.example.administrator.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.administrator.me.activity.ConfirmOrderActivity;
import com.example.administrator.me.activity.GoodsDetailActivity;
import com.example.administrator.me.activity.LoginActivity;
import com.example.administrator.me.activity.NewsListActivity;
import com.example.administrator.me.activity.OnlineEducationActivity;
import com.example.administrator.me.activity.StoreActivity;
import com.example.administrator.me.event.RefreshEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import shopserver.Member;

/** The goods page (its links followed through its own WebViewClient) and the article, store and notice screens. */
public class GoodsTest extends ShopTest {

    /**
     * setup() takes the activity through create, start and resume, so its views and first load
     * exist on return; the intent may be null, as it is for MainActivity.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** What a WebView gets for url: the page of the stand-in server (the host is the server's, as shop.server makes it). */
    private String load(String url) throws Exception {
        Request request = new Request.Builder().url(url.replaceFirst("^https?://[^/]+", server.address())).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** The page's link whose address contains all the parts. */
    private static String link(String page, String... parts) {
        // Group 1 is the value after href= or url=, with or without an opening quote, up to the
        // next quote or '>'.
        Matcher m = Pattern.compile("(?:href|url)=\"?([^\">]+)").matcher(page);
        // The label lets a missing part skip straight to the next match, so the first address that
        // contains every part is returned.
        search:
        while (m.find()) {
            for (String p : parts) if (!m.group(1).contains(p)) continue search;
            return m.group(1);
        }
        // The whole page goes into the failure message, so a failed lookup shows what the page
        // offered.
        throw new AssertionError("no link with " + String.join(", ", parts) + " in " + page);
    }

    /**
     * The activity reads the goods id and token from these extras; an empty token opens the page
     * as a visitor.
     */
    private static Intent detail(String id, String token) {
        return new Intent().putExtra("id", id).putExtra("access_token", token);
    }

    @Test
    public void goodsPageBuysAddsToTheCartAndGoesToTheCart() throws Exception {
        String token = signIn();
        // This member's browse history and cart are what the test checks after each action on the
        // page.
        Member m = server.shop(1).memberByMobile("13800000001");
        MainActivity main = start(MainActivity.class, null);
        GoodsDetailActivity a = start(GoodsDetailActivity.class, detail("1", token));
        WebView web = a.findViewById(R.id.web_goodsDetail);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String url = shadowOf(web).getLastLoadedUrl(), page = load(url);
        assertTrue(page.contains("智能护眼台灯") && page.contains("￥129.00"));
        // Loading the page records goods 1 as the member's first history entry.
        assertEquals(1, m.history.get(0).goodsid);

        // A true result means the client handled the link itself. Buy now is turned into a
        // ConfirmOrderActivity intent with quantity 1 and the chosen option, not loaded in the
        // page.
        assertTrue(client.shouldOverrideUrlLoading(web, link(page, "&r=order.create", "optionid=12")));  // buy now, 粉色
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("1", buy.getStringExtra("id"));
        assertEquals("12", buy.getStringExtra("optionid"));
        assertEquals("1", buy.getStringExtra("total"));
        assertEquals(token, buy.getStringExtra("access_token"));

        // The add-to-cart link returns false, so the WebView itself would load it. The test loads
        // it instead, and the reply carries the app9vcom cartAdd link that the client then takes.
        String add = link(page, "r=member.cart.add", "optionid=11");  // add to cart, 白色: the WebView loads it
        assertFalse(client.shouldOverrideUrlLoading(web, add));
        assertTrue(client.shouldOverrideUrlLoading(web, link(load(add), "app9vcom:##//cartAdd/?")));
        assertEquals(1, m.cart.size());
        assertEquals(11, m.cart.get(0).optionid);
        TextView badge = main.findViewById(R.id.tv_dotnum_shapcar);
        // The badge lives on MainActivity and changes after the cart request has run, so the test
        // waits for it rather than asserting at once.
        waitFor(() -> badge.getText().toString().equals("1") && badge.getVisibility() == View.VISIBLE);
        // Adding to the cart leaves the goods page where it was; nothing new is loaded.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // The cart link closes the detail screen and has MainActivity show its cart fragment,
        // which appears later, hence the wait.
        assertTrue(client.shouldOverrideUrlLoading(web, link(page, "http://mall.example/", "&r=member.cart")));  // go to cart
        assertTrue(a.isFinishing());
        waitFor(() -> main.getFragmentManager().findFragmentByTag("fg_ShopingCar") != null);
    }

    @Test
    public void buyNowAfterAHostedOrderCarriesNoIdsOfThatOrder() throws Exception {
        String token = signIn();
        GoodsDetailActivity a = start(GoodsDetailActivity.class, detail("1", token));
        WebView web = a.findViewById(R.id.web_goodsDetail);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = load(shadowOf(web).getLastLoadedUrl());
        // The hosted order link is app-scheme only and carries gdid and liveid into the started
        // order intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "app9vcom:##//getOrder/?id=1&gdid=7&optionid=11&total=2&liveid=3"));
        assertEquals("7", shadowOf(a).getNextStartedActivity().getStringExtra("gdid"));
        // A buy-now that follows must start with empty gdid and liveid and quantity 1, so nothing
        // from the earlier order carries over.
        assertTrue(client.shouldOverrideUrlLoading(web, link(page, "&r=order.create", "optionid=12")));  // back, buy now
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals("", buy.getStringExtra("gdid"));
        assertEquals("", buy.getStringExtra("liveid"));
        assertEquals("1", buy.getStringExtra("total"));
    }

    @Test
    public void visitorsAreSentToLogInAndTheCartTakesOnlyWhatIsInStock() throws Exception {
        // With no token the page offers no cart or order links, only a login link.
        GoodsDetailActivity a = start(GoodsDetailActivity.class, detail("3", ""));
        WebView web = a.findViewById(R.id.web_goodsDetail);
        String page = load(shadowOf(web).getLastLoadedUrl());
        assertFalse(page.contains("r=member.cart") || page.contains("r=order.create"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(page, "app9vcom:##//getLogin/?")));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Signing in and then posting RefreshEvent makes the page reload with the token appended
        // to its URL.
        String token = signIn();  // as LoginActivity does, then its RefreshEvent
        EventBus.getDefault().post(new RefreshEvent());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.endsWith("&id=3&access_token=" + token));
        // Goods 3 is out of stock, so the server answers the add with 库存不足 and the cart stays
        // empty.
        String refused = load(link(load(url), "r=member.cart.add"));  // LED节能灯泡 is out of stock
        assertTrue(refused.contains("库存不足"));
        assertTrue(server.shop(1).memberByMobile("13800000001").cart.isEmpty());
        // An unknown goods id gets the 商品不存在 page.
        assertTrue(load(url.replace("&id=3", "&id=99")).contains("商品不存在"));
    }

    @Test
    public void newsListShowsTheShopsArticles() throws Exception {
        // The text extra becomes the screen's header.
        NewsListActivity a = start(NewsListActivity.class, new Intent().putExtra("text", "资讯"));
        assertEquals("资讯", ((TextView) a.findViewById(R.id.tv_head)).getText().toString());
        String page = load(shadowOf((WebView) a.findViewById(R.id.web_store)).getLastLoadedUrl());
        assertTrue(page.contains("微光电商城端午节发货安排") && page.contains("注册后到会员中心领取"));
    }

    @Test
    public void newsListHidesThePageOnlyWhileTheMainPageFails() throws Exception {
        NewsListActivity a = start(NewsListActivity.class, new Intent().putExtra("text", "资讯"));
        WebView web = a.findViewById(R.id.web_store);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The proxy answers isForMainFrame with false and any other method with null, so the error
        // looks like a failed picture rather than a failed page.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, args) -> m.getName().equals("isForMainFrame") ? false : null);
        // An error for a part of the page must leave the WebView shown.
        client.onReceivedError(web, image, null);  // a picture of the page fails
        assertEquals(View.VISIBLE, web.getVisibility());
        // This four-argument error callback reports the main page failing, and the WebView is
        // hidden.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, web.getVisibility());
        // After a successful load and a new navigation, the main looper is run until idle so
        // posted view changes happen. The page shows again and the network view is hidden.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        client.shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl());  // a later load, as a tap starts it
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.web_network).getVisibility());
    }

    @Test
    public void onlineEducationShowsTheSecondMallsArticlesFromTheMenuLink() throws Exception {
        // The link is the linkurl of entry C1 in the second home block of shop 3, the same kind of
        // link the home menu passes.
        String link = server.shop(3).home.get(1).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("C1").get("linkurl").getAsString();
        OnlineEducationActivity a = start(OnlineEducationActivity.class, new Intent().putExtra("title", "在线教育").putExtra("url", link));
        assertEquals("在线教育", ((TextView) a.findViewById(R.id.tv_head)).getText().toString());
        WebView web = a.findViewById(R.id.web_online_education);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        String page = load(link);
        // The page must carry shop 3's article and not shop 1's notice.
        assertTrue(page.contains("5G变现大系统上线啦"));
        assertFalse(page.contains("微光电商城端午节发货安排"));
    }

    @Test
    public void storeListShowsTheStoresAndTakesOne() throws Exception {
        StoreActivity a = start(StoreActivity.class, new Intent().putExtra("access_token", ""));
        // The store row exists only after the store list reply has arrived.
        waitFor(() -> a.findViewById(R.id.tv_searchStore_popup) != null);
        TextView store = a.findViewById(R.id.tv_searchStore_popup);
        assertEquals("微光电体验店（天河店）", store.getText().toString());
        // Tapping a store writes it, with the 当前门店： prefix, into the current-store line.
        store.performClick();
        assertEquals("当前门店：微光电体验店（天河店）", ((TextView) a.findViewById(R.id.tv_store_current)).getText().toString());
    }
}
