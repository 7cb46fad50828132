/*
 * Field-less event; its type is the whole message, with nothing to read.
 */
package com.example.administrator.me.event;

/**
 * 退出登录
 */
public class LogoutEvent {
    public LogoutEvent() {
    }
}
