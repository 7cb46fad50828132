/*
 * Holds a title bar's text, icon and link, fixed at construction; only the title text can be read
 * back.
 */
package com.example.administrator.me.homepage_entity;

/**
 * 首页标题栏
 */
public class TitleEntity {
    private String title;
    private String icon;
    private String link;

    public TitleEntity(String title, String icon, String link) {
        this.title = title;
        this.icon = icon;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }
}
