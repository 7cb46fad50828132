/*
 * Wraps a cart item with a row type that the multi-type list adapter reads through getItemType to
 * pick the layout for that row.
 */
package com.example.administrator.me.shopcar_entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 购物车条目
 */
public class ShopCarEntity implements MultiItemEntity {
    private int type;
    private ShopCarItemEntity data;

    public ShopCarEntity(int type, ShopCarItemEntity data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public ShopCarItemEntity getData() {
        return data;
    }
}
