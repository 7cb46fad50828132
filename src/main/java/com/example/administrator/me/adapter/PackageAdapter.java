/*
 * Lists shipment packages in one layout, showing the courier company and tracking number of each
 * PackageBean.
 */
package com.example.administrator.me.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.usercenter_entity.PackageBean;

import java.util.List;

public class PackageAdapter extends BaseQuickAdapter<PackageBean,BaseViewHolder>{
    public PackageAdapter(@LayoutRes int layoutResId, @Nullable List<PackageBean> data) {
        // Uses the layout id the caller passes; it must contain the package TextViews and the
        // item_order_package view.
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PackageBean item) {
        helper.setText(R.id.tv_package_company,""+item.getExpresscom())
                .setText(R.id.tv_package_number,""+item.getExpresssn());
        // A tap on the package row reaches the owner's child-click listener, which finds the
        // package by position.
        helper.addOnClickListener(R.id.item_order_package);
    }
}
