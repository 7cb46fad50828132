/*
 * Pairs a district name with its value string, both fixed at construction, one entry per district
 * in the address data.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 区县 (raw/address.json)
 */
public class AreaBean {
    private String area;
    private String value;

    public AreaBean(String area, String value) {
        this.area = area;
        this.value = value;
    }

    public String getArea() {
        return area;
    }

    public String getValue() {
        return value;
    }
}
