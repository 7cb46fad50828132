/*
 * Adapter row for a multi-type list. The code selects the address item layout (0) or the footer
 * layout (1), and data holds the address shown by item rows.
 */
package com.example.administrator.me.usercenter_entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 多种地址布局
 */
public class AddressEntity implements MultiItemEntity {
    public static final int Type_item=0;
    public static final int Type_footer=1;

    private int type;
    private AddressItemBean data;

    public AddressEntity(int type, AddressItemBean data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public AddressItemBean getData() {
        return data;
    }
}
