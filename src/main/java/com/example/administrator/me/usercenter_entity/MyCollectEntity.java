/*
 * Adapter row for the collection list, pairing a layout code (item 0 or footer 1) with a
 * MyCollectBean that setData can later replace.
 */
package com.example.administrator.me.usercenter_entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MyCollectEntity implements MultiItemEntity {
    public static final int Type_item=0;
    public static final int Type_footer=1;

    private int type;
    private MyCollectBean data;

    public MyCollectEntity(int type, MyCollectBean data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public MyCollectBean getData() {
        return data;
    }

    public void setData(MyCollectBean data) {
        this.data = data;
    }
}
