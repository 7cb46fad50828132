// Stand-in for the BaseRecyclerViewAdapterHelper library's MultiItemEntity: an item that tells
// BaseMultiItemQuickAdapter which row layout it takes.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
