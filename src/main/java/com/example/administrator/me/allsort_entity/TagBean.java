/*
 * Pairs a tag's text with a checked flag. TagAdapter reads both on every bind, so a change to
 * checked shows after the adapter is next notified.
 */
package com.example.administrator.me.allsort_entity;

/**
 * 筛选标签
 */
public class TagBean {
    private String msg;
    private boolean checked;

    public TagBean(String msg, boolean checked) {
        this.msg = msg;
        this.checked = checked;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
