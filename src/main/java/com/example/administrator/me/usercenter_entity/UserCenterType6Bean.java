/*
 * Holds the title row of a user-center section: the title, icon and link strings are fixed by the
 * constructor, and getters return the link and the title.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 个人中心标题
 */
public class UserCenterType6Bean {
    private String title;
    private String icon;
    private String link;

    public UserCenterType6Bean(String title, String icon, String link) {
        this.title = title;
        this.icon = icon;
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
