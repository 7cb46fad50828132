/*
 * Adapter row for the partner list. Unlike its sibling entities, the constructor takes data first
 * and type second, so argument order matters when building rows.
 */
package com.example.administrator.me.usercenter_entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 我的合伙人实体
 */
public class MyPartnerEntity implements MultiItemEntity {
    public static final int Type_item=0;
    public static final int Type_footer=1;

    private MyPartnerBean data;
    private int type;

    public MyPartnerEntity(MyPartnerBean data,int type) {
        this.data = data;
        this.type=type;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public MyPartnerBean getData() {
        return data;
    }

    public void setData(MyPartnerBean data) {
        this.data = data;
    }
}
