/*
 * A package-list row for a multi-type adapter: getItemType returns the constructor's type, which
 * picks the row layout, and getData returns the row's value as Object, so the caller must cast it
 * to the class that this type implies.
 */
package com.example.administrator.me.usercenter_entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 包裹列表条目: 0 包裹名 (String), 1 PackList_GoodsBean.
 */
public class PackListEntity implements MultiItemEntity {
    private int type;
    private Object data;

    public PackListEntity(int type, Object data) {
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
