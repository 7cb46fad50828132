/*
 * Holds one favourite item: seven strings fixed by the constructor plus a select flag, which is
 * the only value that can change afterwards.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 我的收藏; select is the edit-mode check box.
 */
public class MyCollectBean {
    private String id;
    private String goodsid;
    private String title;
    private String thumb;
    private String marketprice;
    private String productprice;
    private String merchid;
    private boolean select;

    /**
     * The caller supplies the starting select value, so passing false builds the list with every
     * item unchecked.
     */
    public MyCollectBean(String id, String goodsid, String title, String thumb, String marketprice, String productprice, String merchid, boolean select) {
        this.id = id;
        this.goodsid = goodsid;
        this.title = title;
        this.thumb = thumb;
        this.marketprice = marketprice;
        this.productprice = productprice;
        this.merchid = merchid;
        this.select = select;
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
     * Changes this item only and touches no other items, so select-all or clear-all means looping
     * over the list.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
