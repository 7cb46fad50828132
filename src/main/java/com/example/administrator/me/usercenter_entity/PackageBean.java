/*
 * Holds one package of an order: sendtype, orderid, expresscom and expresssn as four strings fixed
 * by the constructor, each read back through its own getter, with no setters.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 订单包裹
 */
public class PackageBean {
    private String sendtype;
    private String orderid;
    private String expresscom;
    private String expresssn;

    public PackageBean(String sendtype, String orderid, String expresscom, String expresssn) {
        this.sendtype = sendtype;
        this.orderid = orderid;
        this.expresscom = expresscom;
        this.expresssn = expresssn;
    }

    public String getExpresscom() {
        return expresscom;
    }

    public String getExpresssn() {
        return expresssn;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getSendtype() {
        return sendtype;
    }
}
