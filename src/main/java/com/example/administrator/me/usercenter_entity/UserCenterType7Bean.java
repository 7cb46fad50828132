/*
 * Holds one list entry of the user center: linkurl, title, text and iconclass strings are fixed by
 * the constructor, and getters return linkurl, text and title.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 个人中心列表项
 */
public class UserCenterType7Bean {
    private String linkurl;
    private String title;
    private String text;
    private String iconclass;

    public UserCenterType7Bean(String linkurl, String title, String text, String iconclass) {
        this.linkurl = linkurl;
        this.title = title;
        this.text = text;
        this.iconclass = iconclass;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }
}
