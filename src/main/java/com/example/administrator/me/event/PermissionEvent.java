/*
 * Empty event class whose type alone is the signal sent to receivers.
 */
package com.example.administrator.me.event;

public class PermissionEvent {
    public PermissionEvent() {
    }
}
