/*
 * Adapter row for the withdrawal list. The type code chooses the record layout (0) or the footer
 * (1), and data holds one RebateListBean that setData can replace.
 */
package com.example.administrator.me.usercenter_entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class RebateListEntity implements MultiItemEntity {
    public static final int Type_item=0;
    public static final int Type_footer=1;

    private int type;
    private RebateListBean data;

    public RebateListEntity(int type, RebateListBean data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public RebateListBean getData() {
        return data;
    }

    public void setData(RebateListBean data) {
        this.data = data;
    }
}
