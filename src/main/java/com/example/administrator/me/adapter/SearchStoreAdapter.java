/*
 * Shows each StoreBean as one row holding its store name, using a layout the caller supplies. The
 * name view itself is registered as a child-click target, so a tap on it reaches the host's
 * item-child click listener.
 */
package com.example.administrator.me.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.homepage_entity.StoreBean;

import java.util.List;

public class SearchStoreAdapter extends BaseQuickAdapter<StoreBean,BaseViewHolder> {

    public SearchStoreAdapter(@LayoutRes int layoutResId, @Nullable List<StoreBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StoreBean item) {
        helper.setText(R.id.tv_searchStore_popup,item.getStorename()+"");
        helper.addOnClickListener(R.id.tv_searchStore_popup);
    }
}
