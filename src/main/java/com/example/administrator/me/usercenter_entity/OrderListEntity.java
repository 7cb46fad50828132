package com.example.administrator.me.usercenter_entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 订单列表条目; data is the OrderList_Type bean of the row, null for the footer (10).
 */
public class OrderListEntity implements MultiItemEntity {
    private int type;
    private Object data;

    public OrderListEntity(int type, Object data) {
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
}
