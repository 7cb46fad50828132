/*
 * Pairs a cart item id with its new quantity, both fixed at construction, so that one quantity
 * change can be reported.
 */
package com.example.administrator.me.shopcar_entity;

/**
 * 购物车商品数量变化
 */
public class CountBean {
    private String id;
    private int count;

    public CountBean(String id, int count) {
        this.id = id;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getId() {
        return id;
    }
}
