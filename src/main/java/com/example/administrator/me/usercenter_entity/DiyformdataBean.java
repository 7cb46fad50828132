/*
 * Holds one submitted custom form entry as a field-name and value pair of strings, set together in
 * the constructor and changeable later.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 自定义表单字段
 */
public class DiyformdataBean {

    /**
     * 字段名
     */
    private String fild;

    /**
     * 字段值
     */
    private String value;

    public DiyformdataBean(String fild, String value) {
        this.fild = fild;
        this.value = value;
    }

    public String getFild() {
        return fild;
    }

    public void setFild(String fild) {
        this.fild = fild;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
