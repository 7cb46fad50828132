/*
 * Holds the header of one order in the order list: its id, order number and status strings, set
 * once by the constructor with no setters.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 订单头: 订单号和状态
 */
public class OrderList_Type0Bean {
    private String id;
    private String ordersn;
    private String status;
    private String statusstr;

    public OrderList_Type0Bean(String id, String ordersn, String status, String statusstr) {
        this.id = id;
        this.ordersn = ordersn;
        this.status = status;
        this.statusstr = statusstr;
    }

    /**
     * The getter name differs from the field: getOrderId returns the id field.
     */
    public String getOrderId() {
        return id;
    }

    public String getOrdersn() {
        return ordersn;
    }

    public String getStatusstr() {
        return statusstr;
    }
}
