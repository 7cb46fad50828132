/*
 * Holds one shopping-cart item as eighteen strings set by the constructor. Only the quantity and
 * the checked flag can change afterwards, through setTotal and setSelected, so cart edits update
 * this object in place instead of building a new one.
 */
package com.example.administrator.me.shopcar_entity;

/**
 * 购物车商品; selected is "1" when checked.
 */
public class ShopCarItemEntity {
    private String id;
    /**
     * total is text, so stepping it means parsing, for example "3" to 3, adding one and storing
     * "4" back through setTotal; non-numeric text makes Integer.parseInt throw.
     */
    private String total;
    private String goodsid;
    private String stock;
    private String optionstock;
    private String title;
    private String thumb;
    private String marketprice;
    private String productprice;
    private String optiontitle;
    private String optionid;
    private String specs;
    private String minbuy;
    private String unit;
    private String merchid;
    private String merchsale;
    private String selected;
    private String totalmaxbuy;

    /**
     * All eighteen parameters are Strings taken by position, so a swapped pair such as stock and
     * optionstock compiles and silently stores the wrong values.
     */
    public ShopCarItemEntity(String id, String total, String goodsid, String stock, String optionstock, String title, String thumb, String marketprice, String productprice, String optiontitle, String optionid, String specs, String minbuy, String unit, String merchid, String merchsale, String selected, String totalmaxbuy) {
        this.id = id;
        this.total = total;
        this.goodsid = goodsid;
        this.stock = stock;
        this.optionstock = optionstock;
        this.title = title;
        this.thumb = thumb;
        this.marketprice = marketprice;
        this.productprice = productprice;
        this.optiontitle = optiontitle;
        this.optionid = optionid;
        this.specs = specs;
        this.minbuy = minbuy;
        this.unit = unit;
        this.merchid = merchid;
        this.merchsale = merchsale;
        this.selected = selected;
        this.totalmaxbuy = totalmaxbuy;
    }

    public String getId() {
        return id;
    }

    public String getMarketprice() {
        return marketprice;
    }

    public String getOptiontitle() {
        return optiontitle;
    }

    public String getSelected() {
        return selected;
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

    public String getTotalmaxbuy() {
        return totalmaxbuy;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * Takes the flag as text, so callers must pass exactly "1" to mark the item checked; values
     * such as "true" or "on" are stored as given.
     */
    public void setSelected(String selected) {
        this.selected = selected;
    }
}
