/*
 * Holds a notice title and link that are filled through setters after a no-argument construction;
 * the link can be set but not read back.
 */
package com.example.administrator.me.homepage_entity;

/**
 * 首页公告
 */
public class NoticeEntity {
    private String title;
    private String linkurl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }
}
