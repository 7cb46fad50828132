package com.example.administrator.me.confirm_order_entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 确认订单条目; data by type: 0 AddressItemBean or null, 1 shop name, 2 ConfirmOrder_GoodsBean, 3/5/7
 * their beans, 4/6 null.
 */
public class ConfirmOrderEntity implements MultiItemEntity {
    private int type;
    private Object data;

    public ConfirmOrderEntity(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
