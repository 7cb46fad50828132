/*
 * Pairs the item count with the amount to pay, both kept as unparsed strings and fixed once the
 * constructor has run.
 */
package com.example.administrator.me.confirm_order_entity;

/**
 * 商品件数和合计
 */
public class ConfirmOrder_Type3Bean {
    private String count;
    private String countpay;

    public ConfirmOrder_Type3Bean(String count, String countpay) {
        this.count = count;
        this.countpay = countpay;
    }

    public String getCount() {
        return count;
    }

    public String getCountpay() {
        return countpay;
    }
}
