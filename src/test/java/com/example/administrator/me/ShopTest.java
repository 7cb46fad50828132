package com.example.administrator.me;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.administrator.me.app.App;
import com.example.administrator.me.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import shopserver.Shop;
import shopserver.ShopServer;

/** Base of the tests: the stand-in shop server on a free port, and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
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
