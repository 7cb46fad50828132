/*
 * Shows picture thumbnails in a BaseQuickAdapter list. Each item is a plain Object handed as-is to
 * GlideImageLoader, so an item can be a drawable resource id or any other source the loader takes.
 * The delete badge shows on every item except one equal to R.drawable.add.
 */
package com.example.administrator.me.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.utils.GlideImageLoader;

import java.util.List;

public class EvaluatePictureAdapter extends BaseQuickAdapter<Object, BaseViewHolder>{
    private Context context;
    private GlideImageLoader imageLoader = new GlideImageLoader();
    public EvaluatePictureAdapter(@LayoutRes int layoutResId, @Nullable List<Object> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        ImageView imageView = helper.getView(R.id.img_item_Evaluate);
        ImageView imageViewDel = helper.getView(R.id.img_item_Evaluate_del);

        // the "add" placeholder picture has no delete button
        if (item.equals(R.drawable.add)){
            // R.drawable.add is boxed to an Integer, so only an Integer item with that value
            // matches; a String or other object never does and keeps the badge.
            imageViewDel.setVisibility(View.GONE);
        }else {
            imageViewDel.setVisibility(View.VISIBLE);
        }
        // The same Object goes to the loader whatever its type, including the add placeholder.
        imageLoader.displayImage(context,item,imageView);

    }
}
