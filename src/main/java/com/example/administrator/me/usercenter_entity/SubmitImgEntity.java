/*
 * A row of the picture upload grid for a multi-type adapter: getItemType returns the constructor's
 * type, which picks the row layout, and getData returns the String that goes with that type.
 */
package com.example.administrator.me.usercenter_entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 上传图片: 0 添加按钮 (data null), 1 已上传图片的路径.
 */
public class SubmitImgEntity implements MultiItemEntity {
    private int type;
    private String data;

    public SubmitImgEntity(int type, String data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
