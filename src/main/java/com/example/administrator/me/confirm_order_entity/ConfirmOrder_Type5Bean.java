/*
 * Carries one title and amount pair, fixed at construction; context holds the amount exactly as
 * passed, with no formatting applied.
 */
package com.example.administrator.me.confirm_order_entity;

/**
 * 金额行: 标题和金额
 */
public class ConfirmOrder_Type5Bean {
    private String title;
    private String context;

    public ConfirmOrder_Type5Bean(String title, String context) {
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
