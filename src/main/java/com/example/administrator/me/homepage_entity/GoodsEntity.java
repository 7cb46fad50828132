/*
 * Holds one home-page goods tile as twelve strings fixed by the constructor, of which only the id,
 * price, thumbnail and title can be read back.
 */
package com.example.administrator.me.homepage_entity;

/**
 * 首页商品
 */
public class GoodsEntity {
    private String thumb;
    private String title;
    private String subtitle;
    private String price;
    private String gid;
    private String total;
    private String bargain;
    private String productprice;
    private String credit;
    private String ctype;
    private String gtype;
    private String sales;

    /**
     * Twelve String parameters are taken by position, so two swapped arguments compile without
     * error. price stays text and must be parsed by any caller that does arithmetic with it.
     */
    public GoodsEntity(String thumb, String title, String subtitle, String price, String gid, String total, String bargain, String productprice, String credit, String ctype, String gtype, String sales) {
        this.thumb = thumb;
        this.title = title;
        this.subtitle = subtitle;
        this.price = price;
        this.gid = gid;
        this.total = total;
        this.bargain = bargain;
        this.productprice = productprice;
        this.credit = credit;
        this.ctype = ctype;
        this.gtype = gtype;
        this.sales = sales;
    }

    public String getGid() {
        return gid;
    }

    public String getPrice() {
        return price;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }
}
