/*
 * Holds one commission order record as seven strings fixed at construction, exposing the
 * commission, creation time, level and order number.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 佣金明细: 订单
 */
public class CommissionDetailBean {
    private String id;
    private String ordersn;
    private String openid;
    private String createtime;
    private String status;
    private String commission;
    private String level;

    /**
     * All seven parameters are Strings taken by position, so swapping createtime and status
     * compiles. createtime and commission stay as unparsed text.
     */
    public CommissionDetailBean(String id, String ordersn, String openid, String createtime, String status, String commission, String level) {
        this.id = id;
        this.ordersn = ordersn;
        this.openid = openid;
        this.createtime = createtime;
        this.status = status;
        this.commission = commission;
        this.level = level;
    }

    public String getCommission() {
        return commission;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getLevel() {
        return level;
    }

    public String getOrdersn() {
        return ordersn;
    }
}
