/*
 * Carries no data; only the type of the object acts as the signal.
 */
package com.example.administrator.me.event;

/**
 * 检查支付结果
 */
public class CheckIsPayEvent {

    public CheckIsPayEvent() {
    }
}
