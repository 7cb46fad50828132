// Stand-in for the SmartRefreshLayout library's ClassicsHeader: the text line above the content that
// SmartRefreshLayout reveals and labels while it is pulled down and refreshing.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsHeader extends TextView {
    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("下拉可以刷新");
    }
}
