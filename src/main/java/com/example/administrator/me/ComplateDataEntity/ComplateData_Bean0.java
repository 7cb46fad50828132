/*
 * Holds one single-line text field of the profile form: its label, required flag, placeholder,
 * current text and the key it goes out under. Only text_data has a setter, so the entered text is
 * the one part that can change after construction. The other five values are fixed by the
 * constructor.
 */
package com.example.administrator.me.ComplateDataEntity;

/**
 * 单行文本; tp_must 1 means required.
 */
public class ComplateData_Bean0 {
    private String data_type;
    private String tp_name;
    private int tp_must;
    private String placeholder;
    private String text_data;
    private String key;

    public ComplateData_Bean0(String data_type, String tp_name, int tp_must, String placeholder, String text_data, String key) {
        this.data_type = data_type;
        this.tp_name = tp_name;
        this.tp_must = tp_must;
        this.placeholder = placeholder;
        this.text_data = text_data;
        this.key = key;
    }

    public String getData_type() {
        return data_type;
    }

    public String getKey() {
        return key;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getText_data() {
        return text_data;
    }

    public void setText_data(String text_data) {
        this.text_data = text_data;
    }

    public int getTp_must() {
        return tp_must;
    }

    public String getTp_name() {
        return tp_name;
    }
}
