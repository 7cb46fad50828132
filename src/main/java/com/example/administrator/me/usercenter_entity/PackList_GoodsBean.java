/*
 * Holds one goods line inside a package: sendtype, orderid, title, thumb and total as five
 * strings, fixed by the constructor, each with its own getter.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 包裹商品
 */
public class PackList_GoodsBean {
    private String sendtype;
    private String orderid;
    private String title;
    private String thumb;
    private String total;

    /**
     * No value is checked or converted here, so a non-numeric total only fails where a caller
     * parses it.
     */
    public PackList_GoodsBean(String sendtype, String orderid, String title, String thumb, String total) {
        this.sendtype = sendtype;
        this.orderid = orderid;
        this.title = title;
        this.thumb = thumb;
        this.total = total;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getSendtype() {
        return sendtype;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getTotal() {
        return total;
    }
}
