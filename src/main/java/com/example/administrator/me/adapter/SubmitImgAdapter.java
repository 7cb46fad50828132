/*
 * Binds an image-upload grid with two row types: type 0 is the add button and type 1 is a chosen
 * image. Image rows load their picture from StringUtil.URL_pic joined with the entity's data, so
 * the data holds a path relative to that prefix. The host learns of taps through child clicks on
 * the add button and on each image's delete view.
 */
package com.example.administrator.me.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.usercenter_entity.SubmitImgEntity;
import com.example.administrator.me.utils.GlideImageLoader;
import com.example.administrator.me.utils.StringUtil;

import java.util.List;

public class SubmitImgAdapter extends BaseMultiItemQuickAdapter<SubmitImgEntity,BaseViewHolder> {
    private GlideImageLoader imageLoader = new GlideImageLoader();
    private Context context;

    public SubmitImgAdapter(List<SubmitImgEntity> data, Context context) {
        super(data);
        this.context = context;
        addItemType(0, R.layout.item_submit_add);
        addItemType(1, R.layout.item_submit_img);
    }

    @Override
    protected void convert(BaseViewHolder helper, SubmitImgEntity item) {
        switch (item.getItemType()) {
            case 0:  // 添加按钮
                setAddData(helper, item);
                break;
            case 1:  // 图片
                setImgData(helper, item);
                break;
            default:
                break;
        }
    }

    private void setImgData(BaseViewHolder helper, SubmitImgEntity item) {

        ImageView image = helper.getView(R.id.img_item_submitImg);
        // The URL is plain string concatenation, for example the prefix followed by "a/b.jpg". No
        // separator is inserted, so the data must start in the form the prefix expects.
        imageLoader.displayImage(context,StringUtil.URL_pic + item.getData(),image);
        helper.addOnClickListener(R.id.img_item_submitImg_del);
    }

    private void setAddData(BaseViewHolder helper, SubmitImgEntity item) {
        helper.addOnClickListener(R.id.item_img_add);
    }
}
