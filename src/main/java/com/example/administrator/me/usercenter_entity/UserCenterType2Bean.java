/*
 * Holds one icon of a user-center icon group as five strings fixed by the constructor, with
 * getters for text, linkurl, iconclass and dotnum.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 个人中心图标组
 */
public class UserCenterType2Bean {
    private String text;
    private String linkurl;
    private String iconclass;
    private String remark;
    private String dotnum;

    public UserCenterType2Bean(String text, String linkurl, String iconclass, String remark, String dotnum) {
        this.text = text;
        this.linkurl = linkurl;
        this.iconclass = iconclass;
        this.remark = remark;
        this.dotnum = dotnum;
    }

    /**
     * dotnum is returned as the string given, so a caller that needs its number must parse it
     * first.
     */
    public String getDotnum() {
        return dotnum;
    }

    public String getIconclass() {
        return iconclass;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public String getText() {
        return text;
    }
}
