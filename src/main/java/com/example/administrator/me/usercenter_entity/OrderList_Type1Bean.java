/*
 * Holds one goods line of an order in the order list as twenty strings and one boolean, all fixed
 * by the constructor, with getters for orderid, title, optiontitle, thumb, price and total.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 订单商品
 */
public class OrderList_Type1Bean {
    private String orderid;
    private String goodsid;
    private String total;
    private String title;
    private String thumb;
    private String status;
    private String price;
    private String optiontitle;
    private String optionid;
    private String specs;
    private String merchid;
    private String seckill;
    private String seckill_taskid;
    private String sendtype;
    private String expresscom;
    private String expresssn;
    private String express;
    private String sendtime;
    private String finishtime;
    private String remarksend;
    private boolean seckilltask;

    /**
     * Every parameter but the last is a String, and each must follow the field order by position,
     * because two swapped arguments still compile and silently land in the wrong fields;
     * seckilltask alone is a boolean.
     */
    public OrderList_Type1Bean(String orderid, String goodsid, String total, String title, String thumb, String status, String price, String optiontitle, String optionid, String specs, String merchid, String seckill, String seckill_taskid, String sendtype, String expresscom, String expresssn, String express, String sendtime, String finishtime, String remarksend, boolean seckilltask) {
        this.orderid = orderid;
        this.goodsid = goodsid;
        this.total = total;
        this.title = title;
        this.thumb = thumb;
        this.status = status;
        this.price = price;
        this.optiontitle = optiontitle;
        this.optionid = optionid;
        this.specs = specs;
        this.merchid = merchid;
        this.seckill = seckill;
        this.seckill_taskid = seckill_taskid;
        this.sendtype = sendtype;
        this.expresscom = expresscom;
        this.expresssn = expresssn;
        this.express = express;
        this.sendtime = sendtime;
        this.finishtime = finishtime;
        this.remarksend = remarksend;
        this.seckilltask = seckilltask;
    }

    public String getOptiontitle() {
        return optiontitle;
    }

    public String getOrderid() {
        return orderid;
    }

    /**
     * price and total are returned as the strings given, so a caller that multiplies or adds them
     * must parse them first, and a non-numeric value fails there, not in this class.
     */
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
