/*
 * Event carrying an int that picks which tab opens, fixed at construction with no setter.
 */
package com.example.administrator.me.event;

/**
 * 点击跳转购物车，不同页面不同的进入tab
 */
public class ToShopCarEvent {
    private int whichPage;
    public ToShopCarEvent(int whichPage){
        this.whichPage=whichPage;
    }

    public int getWhichPage() {
        return whichPage;
    }
}
