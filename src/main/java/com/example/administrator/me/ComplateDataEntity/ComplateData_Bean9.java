/*
 * Holds the region field of the profile form: label, required flag, the province, city and area
 * parts, a combined value string and a key. The type, label, flag and key are fixed at
 * construction. The four location fields have setters, so they can be overwritten after the object
 * is built.
 */
package com.example.administrator.me.ComplateDataEntity;

/**
 * 所在地区 (省市区); tp_must 1 means required.
 */
public class ComplateData_Bean9 {
    private String data_type;
    private String tp_name;
    private int tp_must;
    private String province;
    private String city;
    private String area;
    /**
     * Stored separately from the three parts. Nothing here derives it from province, city and
     * area, so a caller that changes the parts must set this too.
     */
    private String value;
    private String key;

    public ComplateData_Bean9(String data_type, String tp_name, int tp_must, String province, String city, String area, String value, String key) {
        this.data_type = data_type;
        this.tp_name = tp_name;
        this.tp_must = tp_must;
        this.province = province;
        this.city = city;
        this.area = area;
        this.value = value;
        this.key = key;
    }

    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public String getData_type() {
        return data_type;
    }

    public String getKey() {
        return key;
    }

    public String getProvince() {
        return province;
    }

    public int getTp_must() {
        return tp_must;
    }

    public String getTp_name() {
        return tp_name;
    }

    public String getValue() {
        return value;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
