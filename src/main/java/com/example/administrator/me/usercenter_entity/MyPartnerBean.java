/*
 * Holds one partner row as seven strings set once by the constructor, with no setters, so a
 * changed row needs a new object.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 我的合伙人
 */
public class MyPartnerBean {
    private String id;
    private String createtime;
    private String nickname;
    private String avatar;
    /**
     * The order count, the money total and isagent stay strings as passed in; turning them into
     * numbers or a yes/no is left to the code that shows them.
     */
    private String ordercount;
    private String moneycount;
    private String isagent;

    public MyPartnerBean(String id, String createtime, String nickname, String avatar, String ordercount, String moneycount, String isagent) {
        this.id = id;
        this.createtime = createtime;
        this.nickname = nickname;
        this.avatar = avatar;
        this.ordercount = ordercount;
        this.moneycount = moneycount;
        this.isagent = isagent;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getIsagent() {
        return isagent;
    }

    public String getMoneycount() {
        return moneycount;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOrdercount() {
        return ordercount;
    }
}
