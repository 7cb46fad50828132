/*
 * Holds one goods line of the order being confirmed as strings set once by the constructor and
 * read back through getters. Every field is a String, so an instance can be serialized whole
 * together with the list that carries it.
 */
package com.example.administrator.me.confirm_order_entity;

import java.io.Serializable;

/**
 * 确认订单商品; Serializable, as the list goes into an Intent.
 */
public class ConfirmOrder_GoodsBean implements Serializable {
    /**
     * id and goodsid are separate values, and neither is checked against or derived from the
     * other.
     */
    private String id;
    private String goodsid;
    private String title;
    private String thumb;
    private String optionid;
    private String optiontitle;
    private String hasdiscount;
    /**
     * total and price are kept as text, so any arithmetic on them needs parsing first, and
     * Integer.parseInt or Double.parseDouble throws on null or non-numeric text.
     */
    private String total;
    private String price;
    private String marketprice;
    private String merchid;
    private String cates;
    private String unit;
    private String totalmaxbuy;
    private String minbuy;

    /**
     * Takes fifteen String values by position, so two swapped arguments compile without any error.
     * Callers must keep their argument order in step with this parameter list.
     */
    public ConfirmOrder_GoodsBean(String id, String goodsid, String title, String thumb, String optionid, String optiontitle, String hasdiscount, String total, String price, String marketprice, String merchid, String cates, String unit, String totalmaxbuy, String minbuy) {
        this.id = id;
        this.goodsid = goodsid;
        this.title = title;
        this.thumb = thumb;
        this.optionid = optionid;
        this.optiontitle = optiontitle;
        this.hasdiscount = hasdiscount;
        this.total = total;
        this.price = price;
        this.marketprice = marketprice;
        this.merchid = merchid;
        this.cates = cates;
        this.unit = unit;
        this.totalmaxbuy = totalmaxbuy;
        this.minbuy = minbuy;
    }

    public String getCates() {
        return cates;
    }

    public String getId() {
        return id;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public String getMarketprice() {
        return marketprice;
    }

    public String getMerchid() {
        return merchid;
    }

    public String getOptionid() {
        return optionid;
    }

    public String getOptiontitle() {
        return optiontitle;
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

    public String getTotal() {
        return total;
    }
}
