/*
 * Wraps one picture address in the IThumbViewInfo interface that the preview library reads; the
 * constructor sets url once, and getUrl returns it unchanged.
 */
package com.example.administrator.me.usercenter_entity;

import android.graphics.Rect;

import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * 图片预览的一张图: the address only; no thumbnail bounds and no video.
 */
public class ReadPicBean implements IThumbViewInfo {
    private String url;

    public ReadPicBean(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Rect getBounds() {
        return null;
    }

    @Override
    public String getVideoUrl() {
        return null;
    }
}
