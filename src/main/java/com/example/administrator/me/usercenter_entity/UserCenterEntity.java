/*
 * Row of the personal center list, with type codes running from 1 to 9 and no 0. Data is an
 * untyped Object whose class depends on the code, so readers cast getData to match the type.
 */
package com.example.administrator.me.usercenter_entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 所有的个人中心条目内容
 */
public class UserCenterEntity implements MultiItemEntity {
    public static final int Type_1=1;
    public static final int Type_2=2;
    public static final int Type_3=3;
    public static final int Type_4=4;
    public static final int Type_5=5;
    public static final int Type_6=6;
    public static final int Type_7=7;
    public static final int Type_8=8;
    public static final int Type_9=9;

    private int type;
    private Object data;

    public UserCenterEntity(int type, Object data) {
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
