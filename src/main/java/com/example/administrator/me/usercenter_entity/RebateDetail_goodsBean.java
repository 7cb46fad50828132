/*
 * Holds one goods line of a withdrawal detail: id, goodsid, thumb, title and level as strings and
 * commission as an int, all fixed by the constructor.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 提现详情: 商品
 */
public class RebateDetail_goodsBean {
    private String id;
    private String goodsid;
    private String thumb;
    private String title;
    private int commission;
    private String level;

    public RebateDetail_goodsBean(String id, String goodsid, String thumb, String title, int commission, String level) {
        this.id = id;
        this.goodsid = goodsid;
        this.thumb = thumb;
        this.title = title;
        this.commission = commission;
        this.level = level;
    }

    /**
     * commission is an int, so a caller can show it or add it up without parsing, unlike the
     * string fields.
     */
    public int getCommission() {
        return commission;
    }

    public String getLevel() {
        return level;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }
}
