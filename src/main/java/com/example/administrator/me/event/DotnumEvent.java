/*
 * Field-less event whose type alone is the message to receivers.
 */
package com.example.administrator.me.event;

public class DotnumEvent {
    public DotnumEvent() {
    }
}
