/*
 * Empty event; receivers react to its type alone, since it holds no fields.
 */
package com.example.administrator.me.event;

public class CommissionChangeEvent {
    public CommissionChangeEvent() {
    }
}
