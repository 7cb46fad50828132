/*
 * Exposes a store name; no constructor or setter here assigns it.
 */
package com.example.administrator.me.homepage_entity;

/**
 * 门店
 */
public class StoreBean {
    private String storename;

    public String getStorename() {
        return storename;
    }
}
