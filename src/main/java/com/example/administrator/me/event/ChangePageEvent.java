/*
 * Immutable event carrying one page index, set in the constructor.
 */
package com.example.administrator.me.event;

public class ChangePageEvent {
    private int page;
    public ChangePageEvent(int page){
        this.page=page;
    }

    public int getPage() {
        return page;
    }
}
