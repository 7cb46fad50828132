/*
 * Describes one order-management shortcut: an icon class name, a caption, a target link and a
 * badge count. All four are set positionally in the constructor, stay editable afterwards, and are
 * all printed by toString.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 订单管理
 */
public class UserCenterType3Bean {

    /**
     * text : 代付款
     * iconclass : icon-phthemeweiguochangtubiao-
     * linkurl : /pages/order/list/list?status=1
     * dotnum : 0
     */

    private String iconclass;//图标
    private String text;//标题
    private String linkurl;//url
    /**
     * Plain int with no bounds check, so any count passed in, including negatives, is stored as
     * given; the sample shows 0.
     */
    private int dotnum;//小圆点数字

    /**
     * The first three parameters are all Strings, so passing iconclass, text and linkurl in the
     * wrong order is not caught by the compiler.
     */
    public UserCenterType3Bean(String iconclass, String text, String linkurl, int dotnum) {
        this.iconclass = iconclass;
        this.text = text;
        this.linkurl = linkurl;
        this.dotnum = dotnum;
    }

    public String getIconclass() {
        return iconclass;
    }

    public void setIconclass(String iconclass) {
        this.iconclass = iconclass;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    public int getDotnum() {
        return dotnum;
    }

    public void setDotnum(int dotnum) {
        this.dotnum = dotnum;
    }

    @Override
    public String toString() {
        return "UserCenterType3Bean{" +
                "iconclass='" + iconclass + '\'' +
                ", text='" + text + '\'' +
                ", linkurl='" + linkurl + '\'' +
                ", dotnum=" + dotnum +
                '}';
    }
}
