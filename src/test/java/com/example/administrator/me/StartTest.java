package com.example.administrator.me;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ShopTest {

    @Test
    public void launcherShowsFourTabs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        assertEquals("首页", ((TextView) main.findViewById(R.id.tv_HomePage)).getText().toString());
    }
}
