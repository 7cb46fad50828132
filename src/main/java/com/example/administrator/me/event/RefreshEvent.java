/*
 * Carries no data; only the class distinguishes this signal from others.
 */
package com.example.administrator.me.event;

/**
 * 刷新界面
 */
public class RefreshEvent {
    public RefreshEvent() {
    }
}
