/*
 * Pairs a city name with its value string, both fixed at construction, in the same shape as
 * AreaBean one level up.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 市 (raw/address.json)
 */
public class CityBean {
    private String city;
    private String value;

    public CityBean(String city, String value) {
        this.city = city;
        this.value = value;
    }

    public String getCity() {
        return city;
    }

    public String getValue() {
        return value;
    }
}
