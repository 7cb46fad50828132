/*
 * Wraps one row of the profile-completion list as a multi-item entity. The payload object travels
 * with an int view type, which the adapter reads to pick the row layout.
 */
package com.example.administrator.me.ComplateDataEntity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 完善资料条目: 0 ComplateData_Bean0, 9 ComplateData_Bean9, 14 ComplateData_BeanUserIcon. Argument order
 * is data then type.
 */
public class ComplateDataEntity implements MultiItemEntity {
    private Object data;
    private int type;

    public ComplateDataEntity(Object data, int type) {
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
}
