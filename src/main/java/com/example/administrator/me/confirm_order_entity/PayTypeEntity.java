package com.example.administrator.me.confirm_order_entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 支付方式: 0 余额 (data is the balance), 1 微信, 2 支付宝, 3 现金 (data null).
 */
public class PayTypeEntity implements MultiItemEntity {
    private int type;
    private String data;

    public PayTypeEntity(int type, String data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
