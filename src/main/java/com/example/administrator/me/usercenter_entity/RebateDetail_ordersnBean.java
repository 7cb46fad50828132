/*
 * Holds the order line of a withdrawal detail: id and ordersn as strings and goodsprice as an int,
 * fixed by the constructor.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 提现详情: 订单号
 */
public class RebateDetail_ordersnBean {
    private String id;
    private String ordersn;
    private int goodsprice;

    public RebateDetail_ordersnBean(String id, String ordersn, int goodsprice) {
        this.id = id;
        this.ordersn = ordersn;
        this.goodsprice = goodsprice;
    }

    /**
     * goodsprice is an int, so a caller can add it up directly.
     */
    public int getGoodsprice() {
        return goodsprice;
    }

    public String getOrdersn() {
        return ordersn;
    }
}
