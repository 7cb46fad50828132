/*
 * Holds the button row of one order, the order id and a status string, both fixed by the
 * constructor.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 订单按钮行
 */
public class OrderList_Type3Bean {
    private String id;
    private String status;

    public OrderList_Type3Bean(String id, String status) {
        this.id = id;
        this.status = status;
    }

    public String getOrderID() {
        return id;
    }
}
