/*
 * Empty marker event with no fields; only its class carries meaning.
 */
package com.example.administrator.me.event;

public class DownLoadEvent {
    public DownLoadEvent() {
    }
}
