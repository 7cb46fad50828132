/*
 * Holds the header block of the personal center: user id, settings link, two navigation labels
 * with their links, avatar, nickname, level name, and the captions and values for balance and
 * points. All thirteen values arrive through one positional constructor and stay editable through
 * setters. toString prints every field except userID.
 */
package com.example.administrator.me.usercenter_entity;

public class UserCenterType1Bean {
    /**
     * setLink : /app/index.php?i=1&t=1&v=1&from=wxapp&c=entry&op=set&do=member&m=ewei_shopv2
     * leftnav : 立即开通
     * leftnavlink : /app/index.php?i=1&t=0&v=0&from=wxapp&c=entry&do=openmember&m=ewei_shopv2
     * rightnav : 已开启
     * rightnavlink : /app/index.php?i=1&t=0&v=0&from=wxapp&c=entry&do=mobile&r=member&m=ewei_shopv2
     * avatar : http://shop.example/attachment/headimg_1.jpg
     * nickname : user
     * levelname : 股东
     * textmoney : 余额
     * textcredit : 积分
     * money : 5.00
     * credit : 0
     */

    private String userID;
    /**
     * The link fields are relative paths beginning with /app/index.php in the sample data, without
     * a host.
     */
    private String setLink;
    private String leftnav;
    private String leftnavlink;
    private String rightnav;
    private String rightnavlink;
    private String avatar;
    private String nickname;
    private String levelname;
    /**
     * textmoney and textcredit are caption texts paired with money and credit, e.g. 余额 with 5.00.
     * No formatting is applied to either.
     */
    private String textmoney;
    private String textcredit;
    /**
     * Kept as text such as "5.00"; parse it to a number before arithmetic, since string operations
     * do not treat it as one.
     */
    private String money;
    private String credit;

    /**
     * Thirteen positional String parameters. Swapping two of them, for example leftnav and
     * leftnavlink, compiles without error and stores a link as a label.
     */
    public UserCenterType1Bean(String userID, String setLink, String leftnav, String leftnavlink, String rightnav, String rightnavlink, String avatar, String nickname, String levelname, String textmoney, String textcredit, String money, String credit) {
        this.userID = userID;
        this.setLink = setLink;
        this.leftnav = leftnav;
        this.leftnavlink = leftnavlink;
        this.rightnav = rightnav;
        this.rightnavlink = rightnavlink;
        this.avatar = avatar;
        this.nickname = nickname;
        this.levelname = levelname;
        this.textmoney = textmoney;
        this.textcredit = textcredit;
        this.money = money;
        this.credit = credit;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getSetLink() {
        return setLink;
    }

    public void setSetLink(String setLink) {
        this.setLink = setLink;
    }

    public String getLeftnav() {
        return leftnav;
    }

    public void setLeftnav(String leftnav) {
        this.leftnav = leftnav;
    }

    public String getLeftnavlink() {
        return leftnavlink;
    }

    public void setLeftnavlink(String leftnavlink) {
        this.leftnavlink = leftnavlink;
    }

    public String getRightnav() {
        return rightnav;
    }

    public void setRightnav(String rightnav) {
        this.rightnav = rightnav;
    }

    public String getRightnavlink() {
        return rightnavlink;
    }

    public void setRightnavlink(String rightnavlink) {
        this.rightnavlink = rightnavlink;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLevelname() {
        return levelname;
    }

    public void setLevelname(String levelname) {
        this.levelname = levelname;
    }

    public String getTextmoney() {
        return textmoney;
    }

    public void setTextmoney(String textmoney) {
        this.textmoney = textmoney;
    }

    public String getTextcredit() {
        return textcredit;
    }

    public void setTextcredit(String textcredit) {
        this.textcredit = textcredit;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    @Override
    public String toString() {
        // userID is left out, so two beans that differ only in id print identically.
        return "UserCenterType1Bean{" +
                "setLink='" + setLink + '\'' +
                ", leftnav='" + leftnav + '\'' +
                ", leftnavlink='" + leftnavlink + '\'' +
                ", rightnav='" + rightnav + '\'' +
                ", rightnavlink='" + rightnavlink + '\'' +
                ", avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", levelname='" + levelname + '\'' +
                ", textmoney='" + textmoney + '\'' +
                ", textcredit='" + textcredit + '\'' +
                ", money='" + money + '\'' +
                ", credit='" + credit + '\'' +
                '}';
    }
}
