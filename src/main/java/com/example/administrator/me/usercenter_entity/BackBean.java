/*
 * Reads the shared reply status, code as a number and message as text, with no setters or
 * constructor.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 接口的通用返回: {"code":0,"message":"..."}
 */
public class BackBean {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
