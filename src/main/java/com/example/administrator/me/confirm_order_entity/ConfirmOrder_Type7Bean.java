/*
 * Carries one title with its coupon text, fixed at construction; context is kept as passed,
 * whether it holds a count or an amount.
 */
package com.example.administrator.me.confirm_order_entity;

/**
 * 优惠券行: 标题和张数或优惠金额
 */
public class ConfirmOrder_Type7Bean {
    private String title;
    private String context;

    public ConfirmOrder_Type7Bean(String title, String context) {
        this.title = title;
        this.context = context;
    }

    public String getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }
}
