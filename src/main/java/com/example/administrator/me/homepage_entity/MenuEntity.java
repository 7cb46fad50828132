/*
 * Holds one home-page button as an image address, a target link and a label, all fixed at
 * construction and readable through getters.
 */
package com.example.administrator.me.homepage_entity;

/**
 * 首页按钮组
 */
public class MenuEntity {
    private String imgurl;
    private String linkurl;
    private String text;

    public MenuEntity(String imgurl, String linkurl, String text) {
        this.imgurl = imgurl;
        this.linkurl = linkurl;
        this.text = text;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public String getText() {
        return text;
    }
}
