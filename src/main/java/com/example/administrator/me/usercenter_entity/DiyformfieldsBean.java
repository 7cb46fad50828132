/*
 * Describes one field of an application form: its data type, display name, whether it is required
 * and, for built-in components, a sub-type. All four values come in through the constructor and
 * each has a setter.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 申请表单数据项
 */
public class DiyformfieldsBean {

    /**
     * 数据类型(text文本, textarea多行文本, select单选, radio多选, calendar日期, data_text 内设组件, image图片)
     */
    private String data_type;

    /**
     * 表单项名称
     */
    private String tp_name;

    /**
     * 是否必需（1，必须,0 非 必须）
     */
    private int tp_must;


    //内设组件(data_text文本,data_mobile手机号码,data_zipcode邮编号码,data_date日期,data_time时间,data_datetime日期时间)
    private String diy_type;


    /**
     * Nothing here checks that tp_must is 0 or 1 or that diy_type fits data_type, so whatever
     * values callers pass are kept unchanged.
     */
    public DiyformfieldsBean(String data_type, String tp_name, int tp_must, String diy_type) {
        this.data_type = data_type;
        this.tp_name = tp_name;
        this.tp_must = tp_must;
        this.diy_type = diy_type;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public String getTp_name() {
        return tp_name;
    }

    public void setTp_name(String tp_name) {
        this.tp_name = tp_name;
    }

    public int getTp_must() {
        return tp_must;
    }

    public void setTp_must(int tp_must) {
        this.tp_must = tp_must;
    }

    public String getDiy_type() {
        return diy_type;
    }

    public void setDiy_type(String diy_type) {
        this.diy_type = diy_type;
    }
}
