/*
 * Holds one buyer's avatar address, nickname and status text, all fixed at construction and
 * readable through getters; status stays raw text with no mapping here.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 佣金明细: 买家
 */
public class BuyerBean {
    private String avatar;
    private String nickname;
    private String status;

    public BuyerBean(String avatar, String nickname, String status) {
        this.avatar = avatar;
        this.nickname = nickname;
        this.status = status;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getStatus() {
        return status;
    }
}
