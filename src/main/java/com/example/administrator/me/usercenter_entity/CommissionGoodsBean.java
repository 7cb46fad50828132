/*
 * Holds one goods line of a commission record: seven strings plus an int commission, fixed at
 * construction. Only commission, thumbnail, title and total can be read.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 佣金明细: 商品
 */
public class CommissionGoodsBean {
    private String id;
    private String goodsid;
    private String thumb;
    private String price;
    private String total;
    private String title;
    private String optionname;
    /**
     * commission is an int here, while CommissionDetailBean keeps it as a String, so only whole
     * values fit; a value such as 2.5 cannot be stored.
     */
    private int commission;

    public CommissionGoodsBean(String id, String goodsid, String thumb, String price, String total, String title, String optionname, int commission) {
        this.id = id;
        this.goodsid = goodsid;
        this.thumb = thumb;
        this.price = price;
        this.total = total;
        this.title = title;
        this.optionname = optionname;
        this.commission = commission;
    }

    public int getCommission() {
        return commission;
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
