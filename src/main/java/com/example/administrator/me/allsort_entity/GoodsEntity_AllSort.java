/*
 * Wraps a GoodsItemEntity with the view-type number that a multi-type list adapter reads through
 * getItemType. setType changes which layout the adapter picks the next time the item is bound.
 */
package com.example.administrator.me.allsort_entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 分类商品列表的条目: 0 小图, 1 大图, 2 底部; data is null for the footer.
 */
public class GoodsEntity_AllSort implements MultiItemEntity {
    private int type;
    private GoodsItemEntity data;

    public GoodsEntity_AllSort(int type, GoodsItemEntity data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public GoodsItemEntity getData() {
        return data;
    }

    public void setType(int type) {
        this.type = type;
    }
}
