/*
 * Carries the header row of the profile form: nickname, realname, mobile, weixin, birthday, city,
 * mobileverify and avatar. All eight are set once in the constructor and never change. Only
 * avatar, mobile and nickname have getters, so the other five are stored but cannot be read from
 * outside.
 */
package com.example.administrator.me.ComplateDataEntity;

/**
 * 完善资料头部: 头像和昵称
 */
public class ComplateData_BeanUserIcon {
    private String nickname;
    private String realname;
    private String mobile;
    private String weixin;
    private String birthday;
    private String city;
    private String mobileverify;
    private String avatar;

    public ComplateData_BeanUserIcon(String nickname, String realname, String mobile, String weixin, String birthday, String city, String mobileverify, String avatar) {
        this.nickname = nickname;
        this.realname = realname;
        this.mobile = mobile;
        this.weixin = weixin;
        this.birthday = birthday;
        this.city = city;
        this.mobileverify = mobileverify;
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }
}
