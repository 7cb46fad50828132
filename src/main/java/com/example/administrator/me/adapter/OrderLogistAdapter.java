/*
 * Shows logistics tracking steps as a single-layout list, writing each step and its time into two
 * TextViews.
 */
package com.example.administrator.me.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.usercenter_entity.OrderLogistBean;

import java.util.List;

public class OrderLogistAdapter extends BaseQuickAdapter<OrderLogistBean,BaseViewHolder> {
    /**
     * The layout passed in must contain tv_item_OrderLogist_step and tv_item_OrderLogist_time;
     * data may be null.
     */
    public OrderLogistAdapter(@LayoutRes int layoutResId, @Nullable List<OrderLogistBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderLogistBean item) {
        String time=item.getTime();
        // Both values are turned into text by concatenation, so a null shows as the text null.
        helper.setText(R.id.tv_item_OrderLogist_step,""+item.getStep())
                .setText(R.id.tv_item_OrderLogist_time,""+time);
    }
}
