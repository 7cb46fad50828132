/*
 * Shows a plain list of strings in the cancel-order popup, one string per row, using the layout id
 * the caller supplies. Each row's container is registered for child clicks, so the listener learns
 * which string was tapped from the row position.
 */
package com.example.administrator.me.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;

import java.util.List;

public class CancalOrderPopupWindowAdapter extends BaseQuickAdapter<String, BaseViewHolder>{


    public CancalOrderPopupWindowAdapter(@LayoutRes int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_cancleOrder_popup,item);
        helper.addOnClickListener(R.id.item_cancleOrder_popup);
    }
}
