/*
 * Keeps one browsing-history entry for a list row: nine strings fixed by the constructor and a
 * check flag, which is the only value that setSelect can change afterwards.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 足迹; select is the edit-mode check box.
 */
public class MyFooterItemEntity {
    private String id;
    private String goodsid;
    private String title;
    private String thumb;
    /**
     * Both prices stay strings exactly as passed in, so any formatting or sum has to parse them in
     * the caller, where a non-numeric value would fail.
     */
    private String marketprice;
    private String productprice;
    private String createtime;
    private String merchid;
    private String merchname;
    private boolean select;

    public MyFooterItemEntity(String id, String goodsid, String title, String thumb, String marketprice, String productprice, String createtime, String merchid, String merchname, boolean select) {
        this.id = id;
        this.goodsid = goodsid;
        this.title = title;
        this.thumb = thumb;
        this.marketprice = marketprice;
        this.productprice = productprice;
        this.createtime = createtime;
        this.merchid = merchid;
        this.merchname = merchname;
        this.select = select;
    }

    public String getCreatetime() {
        return createtime;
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

    public String getProductprice() {
        return productprice;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * The check state is kept on the entity itself, so any code that later reads isSelect sees the
     * latest value set here.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
