/*
 * Holds nothing; receivers tell it apart from other events by type alone.
 */
package com.example.administrator.me.event;

public class InstallEvent {
    public InstallEvent() {
    }
}
