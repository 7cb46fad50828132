/*
 * Adapter row for the message and announcement list. The type code selects the item layout
 * (Type_item, 0) or the footer layout (Type_footer, 1), and data carries the entry for item rows.
 */
package com.example.administrator.me.usercenter_entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 消息记录和公告记录实体
 */
public class MessageAnnouncementEntity implements MultiItemEntity {
    public static final int Type_item=0;
    public static final int Type_footer=1;

    private int type;
    private MessageAnnouncementItemEntity data;

    public MessageAnnouncementEntity(int type, MessageAnnouncementItemEntity data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public MessageAnnouncementItemEntity getData() {
        return data;
    }
}
