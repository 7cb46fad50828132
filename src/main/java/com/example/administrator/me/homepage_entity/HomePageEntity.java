/*
 * Section list entry. The header constructor builds a titled header row with a type code and extra
 * header data, while the data constructor wraps one content object.
 */
package com.example.administrator.me.homepage_entity;

import com.chad.library.adapter.base.entity.SectionEntity;

public class HomePageEntity extends SectionEntity <Object>{

    public static final int Type_0=0;
    public static final int Type_1=1;
    public static final int Type_2=2;
    public static final int Type_3=3;
    public static final int Type_4=4;
    public static final int Type_5=5;
    public static final int Type_6=6;
    public static final int Type_7=7;
    public static final int Type_8=8;
    /**
     * Rows from the data constructor keep type 0 and headData null, so getType cannot tell them
     * from a Type_0 header.
     */
    private int type;
    private Object headData;

    public HomePageEntity(boolean isHeader, String header,int type,Object headData) {
        super(isHeader, header);
        this.headData=headData;
        this.type=type;
    }

    public HomePageEntity(Object data) {
        super(data);
    }

    public int getType() {
        return type;
    }

    public Object getHeadData() {
        return headData;
    }
}
