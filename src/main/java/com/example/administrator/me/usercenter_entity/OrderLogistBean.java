/*
 * Holds one tracking step of a shipment as two strings fixed by the constructor and read back
 * through getters.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 物流信息: 时间和进度
 */
public class OrderLogistBean {
    private String time;
    private String step;

    public OrderLogistBean(String time, String step) {
        this.time = time;
        this.step = step;
    }

    public String getStep() {
        return step;
    }

    public String getTime() {
        return time;
    }
}
