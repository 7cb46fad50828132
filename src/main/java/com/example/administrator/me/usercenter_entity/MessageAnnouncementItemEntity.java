/*
 * Holds one message or notice as eleven strings fixed at construction, exposing only the creation
 * time, id, thumbnail and title.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 消息公告
 */
public class MessageAnnouncementItemEntity {
    private String id;
    private String uniacid;
    private String displayorder;
    private String title;
    private String thumb;
    private String link;
    private String detail;
    private String status;
    private String createtime;
    private String shopid;
    private String iswxapp;

    /**
     * Parameter order matches the fields of MessageAnnouncementBean.DataBean.ListBean, so values
     * can be passed across getter by getter. All eleven are Strings, so a swapped pair such as
     * title and thumb compiles without notice.
     */
    public MessageAnnouncementItemEntity(String id, String uniacid, String displayorder, String title, String thumb, String link, String detail, String status, String createtime, String shopid, String iswxapp) {
        this.id = id;
        this.uniacid = uniacid;
        this.displayorder = displayorder;
        this.title = title;
        this.thumb = thumb;
        this.link = link;
        this.detail = detail;
        this.status = status;
        this.createtime = createtime;
        this.shopid = shopid;
        this.iswxapp = iswxapp;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getId() {
        return id;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }
}
