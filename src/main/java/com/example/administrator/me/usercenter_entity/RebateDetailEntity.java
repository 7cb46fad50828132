/*
 * Adapter row for a withdrawal detail screen with five layouts: order commission, goods, order
 * number, the 10dp row and a footer. Data is an untyped Object whose class depends on the code,
 * and the constructor takes data before type.
 */
package com.example.administrator.me.usercenter_entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 提现订单详情数据
 */
public class RebateDetailEntity implements MultiItemEntity {
    public static final int Type_item_ordercommission=0;
    public static final int Type_item_goods=1;
    public static final int Type_item_ordersn=2;
    public static final int Type_item_10dp=3;
    public static final int Type_footer=4;

    private Object data;
    private int type;

    public RebateDetailEntity(Object data,int type) {
        this.data = data;
        this.type=type;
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
