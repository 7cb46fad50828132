// Stand-in for the SmartRefreshLayout library's OnRefreshListener: told when a pull down is released
// past the header's height.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
