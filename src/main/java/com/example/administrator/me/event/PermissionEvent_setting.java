/*
 * Separate empty event type, so receivers can tell it apart from PermissionEvent.
 */
package com.example.administrator.me.event;

public class PermissionEvent_setting {
    public PermissionEvent_setting() {
    }
}
