/*
 * Holds a filter category's id, display name and checked flag; only checked can change after
 * construction.
 */
package com.example.administrator.me.allsort_entity;

/**
 * 筛选弹框里的分类
 */
public class FilterEntity {
    private String id;
    private String name;
    private boolean checked;

    public FilterEntity(String id, String name, boolean checked) {
        this.id = id;
        this.name = name;
        this.checked = checked;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
