package com.example.administrator.me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.example.administrator.me.app.App;
import com.example.administrator.me.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import shopserver.Shop;
import shopserver.ShopServer;

/** Base of the tests: the stand-in shop server on a free port, and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {

    protected ShopServer server;
    /** Mall A's start picture, taken off for the tests: it would come before the screens they open. */
    protected String startPic;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        startPic = server.shop(1).startPic;
        server.shop(1).startPic = "";
        System.setProperty("shop.server", server.address());
        App.getInstance().onCreate();
    }

    /** Stops the server, and drops the screens an earlier test left registered on the EventBus. */
    @After
    public void stopServer() throws Exception {
        server.stop();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Logs mall A's seeded member in on the server and stores its token as LoginActivity does. */
    protected String signIn() {
        Shop shop = server.shop(1);
        String token = shop.newSession(shop.memberByMobile("13800000001"));
        SpUtils.put(App.getInstance(), "access_token", token);
        return token;
    }

    /** Runs what is posted for 100 ms, then measures and lays the view out on a 480 x 800 screen. */
    protected static void lay(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    /** A child view of the row at position, as the adapter binds it. */
    protected static View row(RecyclerView rv, int position, int id) {
        lay(rv);
        rv.scrollToPosition(position);
        lay(rv);
        return rv.findViewHolderForLayoutPosition(position).itemView.findViewById(id);
    }

    /** Types text into the EditText id of the screen. */
    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the latest toast shows text. */
    protected static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper until the condition holds (an OkHttp call answered), at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
