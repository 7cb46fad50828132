/*
 * Holds the header figures of one withdrawal detail: an id plus order commission and order payment
 * as ints, all set in the constructor and mutable through setters.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 提现详情数据
 */
public class RebateDetail_commissionBean {

    private String id;
    /**
     * Both amounts are ints holding whole numbers only, unlike the string money fields of
     * RebateListBean such as "26.53".
     */
    private int ordercommission;
    private int orderpay;


    public RebateDetail_commissionBean(String id, int ordercommission, int orderpay) {
        this.id = id;
        this.ordercommission = ordercommission;
        this.orderpay = orderpay;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getOrdercommission() {
        return ordercommission;
    }

    public void setOrdercommission(int ordercommission) {
        this.ordercommission = ordercommission;
    }

    public int getOrderpay() {
        return orderpay;
    }

    public void setOrderpay(int orderpay) {
        this.orderpay = orderpay;
    }
}
