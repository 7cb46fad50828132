/*
 * Holds a banner's image address and link, fixed at construction; only the image address can be
 * read from outside.
 */
package com.example.administrator.me.homepage_entity;

/**
 * 首页轮播图
 */
public class BannerEntity {
    private String imgurl;
    private String linkurl;

    public BannerEntity(String imgurl, String linkurl) {
        this.imgurl = imgurl;
        this.linkurl = linkurl;
    }

    public String getImgurl() {
        return imgurl;
    }
}
