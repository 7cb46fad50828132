/*
 * Keeps a static reference to the Application and the shop's base URL. onCreate may first repoint
 * five StringUtil address fields at the server named by the shop.server system property. It then
 * loads baseUrl through SpUtils with the possibly rewritten StringUtil.URL as the fallback, and
 * that order lets the override reach the default as well.
 */
package com.example.administrator.me.app;

import android.app.Application;

import com.example.administrator.me.utils.SpUtils;
import com.example.administrator.me.utils.StringUtil;

/**
 * 应用入口：保存当前商城的接口地址
 */
public class App extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null until the Application has been created.
     */
    private static App instance;
    private String baseUrl;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        //系统属性 shop.server（如 http://127.0.0.1:8080）把各地址的协议和主机换成该服务器
        String server = System.getProperty("shop.server");
        if (server != null && !server.isEmpty()) {
            StringUtil.URL = onServer(server, StringUtil.URL);
            StringUtil.URL_ = onServer(server, StringUtil.URL_);
            StringUtil.URL_Copy = onServer(server, StringUtil.URL_Copy);
            StringUtil.URL_out = onServer(server, StringUtil.URL_out);
            StringUtil.URL_pic = onServer(server, StringUtil.URL_pic);
        }
        // The value is cast to String, so whatever SpUtils.get returns for the key baseUrl must be
        // a String.
        baseUrl = (String) SpUtils.get(this, "baseUrl", StringUtil.URL);
    }

    private static String onServer(String server, String url) {
        // replaceFirst strips the leading http or https scheme and host but keeps the path and
        // query. For an address whose host is followed by /shop/api, the result is the server
        // string plus /shop/api. A value without that prefix is kept whole and just prefixed.
        return server + url.replaceFirst("^https?://[^/]+", "");
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Changes only the in-memory value; nothing here writes it back to SpUtils, so onCreate reads
     * the stored value again on the next launch.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
