/*
 * Holds one goods item, with every field kept as the String given to the constructor, prices and
 * counts included. Only id, title, thumb and minprice have getters, so the other twelve fields are
 * stored but cannot be read from outside.
 */
package com.example.administrator.me.allsort_entity;

/**
 * 分类商品
 */
public class GoodsItemEntity {
    private String id;
    private String title;
    private String subtitle;
    private String thumb;
    private String thumb_url;
    private String minprice;
    private String isdiscount;
    private String isdiscount_time;
    private String sales;
    private String salesreal;
    private String total;
    private String bargain;
    private String type;
    private String ispresell;
    private String virtual;
    private String hasoption;

    /**
     * All sixteen arguments are positional Strings, so swapping two of them, such as sales and
     * salesreal, still compiles; keep callers in this exact order.
     */
    public GoodsItemEntity(String id, String title, String subtitle, String thumb, String thumb_url, String minprice, String isdiscount, String isdiscount_time, String sales, String salesreal, String total, String bargain, String type, String ispresell, String virtual, String hasoption) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.thumb = thumb;
        this.thumb_url = thumb_url;
        this.minprice = minprice;
        this.isdiscount = isdiscount;
        this.isdiscount_time = isdiscount_time;
        this.sales = sales;
        this.salesreal = salesreal;
        this.total = total;
        this.bargain = bargain;
        this.type = type;
        this.ispresell = ispresell;
        this.virtual = virtual;
        this.hasoption = hasoption;
    }

    /**
     * The price is returned as text; any arithmetic needs the caller to parse it.
     */
    public String getMinprice() {
        return minprice;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}
