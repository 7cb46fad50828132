/*
 * Holds one province entry, a name and a value string, both fixed by the constructor and read back
 * through getters.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 省 (raw/address.json)
 */
public class ProvinceBean {
    private String province;
    private String value;

    public ProvinceBean(String province, String value) {
        this.province = province;
        this.value = value;
    }

    public String getProvince() {
        return province;
    }

    public String getValue() {
        return value;
    }
}
