/*
 * Builds a parcel list from two row types: title rows whose data is a plain String, and goods rows
 * whose data is a PackList_GoodsBean with thumbnail, title and count. convert dispatches on type,
 * and both row kinds register their container as a child-click source for the owner.
 */
package com.example.administrator.me.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.usercenter_entity.PackListEntity;
import com.example.administrator.me.usercenter_entity.PackList_GoodsBean;
import com.example.administrator.me.utils.GlideImageLoader;

import java.util.List;

public class PackListAdapter extends BaseMultiItemQuickAdapter<PackListEntity,BaseViewHolder> {
    private GlideImageLoader imageLoader=new GlideImageLoader();
    private Context context;
    public PackListAdapter(List<PackListEntity> data, Context context) {
        super(data);
        this.context=context;
        addItemType(0,R.layout.item_packlist_title);
        // Type 0 is a title and type 1 is a goods row; any other type gets a view but no binding.
        addItemType(1,R.layout.item_packlist_goods);
    }

    @Override
    protected void convert(BaseViewHolder helper, PackListEntity item) {
        switch (item.getItemType()){
            case 0:
                setTitleData(helper,item);
                break;
            case 1:
                setGoodsData(helper,item);
                break;
            default:
                break;
        }
    }

    private void setGoodsData(BaseViewHolder helper, PackListEntity item) {
        // Only valid for type 1 rows; any other data class throws ClassCastException here.
        PackList_GoodsBean data= (PackList_GoodsBean) item.getData();
        String title=data.getTitle();
        String thumb=data.getThumb();
        String total=data.getTotal();
        ImageView img= helper.getView(R.id.img_packList_goods);
        imageLoader.displayImage(context,thumb,img);
        // The count is followed by 件商品, so a total of "3" reads "3件商品".
        helper.setText(R.id.tv_packList_goods_count,total+"件商品")
                .setText(R.id.tv_packList_goods_GoodsTitle,""+title);
        helper.addOnClickListener(R.id.item_packList_goods);
    }

    private void setTitleData(BaseViewHolder helper, PackListEntity item) {
        // Type 0 rows must hold a String; the cast fails for any other data class.
        helper.setText(R.id.tv_packList_title,""+(String) item.getData());
        helper.addOnClickListener(R.id.item_packList_title);
    }
}
