// Stand-in for the SmartRefreshLayout library's ClassicsFooter: the text line below the content that
// SmartRefreshLayout reveals and labels while it is pulled up and loading more.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsFooter extends TextView {
    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("上拉加载更多");
    }
}
