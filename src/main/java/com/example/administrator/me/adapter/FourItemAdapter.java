/*
 * Fills a strip of menu entries, each with a title and an icon loaded through GlideImageLoader. An
 * image URL that contains "http" is used as given; any other value is treated as relative and
 * prefixed with StringUtil.URL_. HomePageAdapter builds this adapter for its menu header and
 * listens for child clicks on item_HomePagefour.
 */
package com.example.administrator.me.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.homepage_entity.MenuEntity;
import com.example.administrator.me.utils.GlideImageLoader;
import com.example.administrator.me.utils.StringUtil;

import java.util.List;

public class FourItemAdapter extends BaseQuickAdapter<MenuEntity, BaseViewHolder> {
    private GlideImageLoader imageLoader = new GlideImageLoader();
    private Context context;

    public FourItemAdapter(@LayoutRes int layoutResId, @Nullable List<MenuEntity> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MenuEntity item) {
        String title = item.getText();
        String url = item.getImgurl();
        helper.setText(R.id.tv_fourItem, title);
        ImageView imgFour = helper.getView(R.id.shap_fourItem);
        // The test is contains, not startsWith. For example, "upload/a.png" becomes
        // StringUtil.URL_ + "upload/a.png", while any value holding "http" anywhere is left
        // unchanged. A null imgurl throws here.
        if (url.contains("http")){
            imageLoader.displayImage(context, url, imgFour);
        }else {
            imageLoader.displayImage(context, StringUtil.URL_ + url, imgFour);
        }
        // The click is reported through the adapter's child-click listener with the item's
        // position.
        helper.addOnClickListener(R.id.item_HomePagefour);
    }
}
