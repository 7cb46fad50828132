/*
 * Holds the totals line of one order: the order id and price as strings and goods_num as an int,
 * all fixed by the constructor.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 订单合计
 */
public class OrderList_Type2Bean {
    private String id;
    private String price;
    private int goods_num;

    public OrderList_Type2Bean(String id, String price, int goods_num) {
        this.id = id;
        this.price = price;
        this.goods_num = goods_num;
    }

    /**
     * goods_num is the only numeric field here, so it needs no parsing, while price does.
     */
    public int getGoods_num() {
        return goods_num;
    }

    public String getOrderID() {
        return id;
    }

    public String getPrice() {
        return price;
    }
}
