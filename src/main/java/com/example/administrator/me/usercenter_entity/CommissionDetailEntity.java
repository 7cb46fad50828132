/*
 * Multi-type row whose int code (item, footer, user or goods) tells the adapter how to read the
 * untyped data object, so readers cast getData to the class the code implies.
 */
package com.example.administrator.me.usercenter_entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class CommissionDetailEntity implements MultiItemEntity {
    public static final int Type_item=0;
    public static final int Type_footer=1;
    public static final int Type_user=2;
    public static final int Type_goods=3;
    private Object data;
    private int type;

    public CommissionDetailEntity(int type, Object data) {
        this.data = data;
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    /**
     * Accepts only CommissionDetailBean, although the field and the getter use Object.
     */
    public void setData(CommissionDetailBean data) {
        this.data = data;
    }
}
