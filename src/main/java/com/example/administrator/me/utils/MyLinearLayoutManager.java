/*
 * Adds nothing to LinearLayoutManager; the constructor passes orientation and reverseLayout
 * straight through.
 */
package com.example.administrator.me.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
