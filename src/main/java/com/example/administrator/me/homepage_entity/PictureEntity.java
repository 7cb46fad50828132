/*
 * Holds a single home-page picture with its link, fixed at construction; only the image address
 * can be read.
 */
package com.example.administrator.me.homepage_entity;

/**
 * 首页单图
 */
public class PictureEntity {
    private String imgurl;
    private String linkurl;

    public PictureEntity(String imgurl, String linkurl) {
        this.imgurl = imgurl;
        this.linkurl = linkurl;
    }

    public String getImgurl() {
        return imgurl;
    }
}
