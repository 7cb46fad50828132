/*
 * Adapter row for the footprint list. The code chooses the item layout (0) or the footer layout
 * (1), and data, fixed at construction, holds one footprint entry.
 */
package com.example.administrator.me.usercenter_entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 足迹数据
 */
public class MyFooterEntity implements MultiItemEntity {
    public static final int Type_item=0;
    public static final int Type_footer=1;

    private int type;
    private MyFooterItemEntity data;

    public MyFooterEntity(int type, MyFooterItemEntity data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public MyFooterItemEntity getData() {
        return data;
    }
}
