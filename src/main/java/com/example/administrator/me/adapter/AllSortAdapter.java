/*
 * Binds the product listing in one of two looks, a grid card (type 0) or a list row (type 1), plus
 * a footer (type 2), with each type mapped to its own layout. Both product setters read the same
 * title, thumbnail and minimum price, and load the thumbnail through the shared GlideImageLoader
 * with the stored Context. Each also registers the whole card for child clicks, which reach the
 * list's child-click listener with the row position.
 */
package com.example.administrator.me.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.allsort_entity.GoodsEntity_AllSort;
import com.example.administrator.me.allsort_entity.GoodsItemEntity;
import com.example.administrator.me.utils.GlideImageLoader;

import java.util.List;

public class AllSortAdapter extends BaseMultiItemQuickAdapter<GoodsEntity_AllSort, BaseViewHolder>{

    /**
     * One loader instance serves every row, and it loads against the Context passed to the
     * constructor.
     */
    private GlideImageLoader imageLoader = new GlideImageLoader();
    private Context context;

    public AllSortAdapter(List<GoodsEntity_AllSort> data, Context context) {
        super(data);

        this.context = context;

        //0:网格 1:列表 2:底部
        addItemType(0, R.layout.item_goods_allsort);
        addItemType(1, R.layout.item_goods_allsort_linear);
        addItemType(2, R.layout.item_footer);
    }


    @Override
    protected void convert(BaseViewHolder helper, GoodsEntity_AllSort item) {
        switch (item.getItemType()){
            case 0:
                setItem1Data(helper,item);
                break;
            case 1:
                setItem2Data(helper,item);
                break;
            case 2:
                setFooterData(helper,item);
                break;
        }
    }

    private void setItem1Data(BaseViewHolder helper, GoodsEntity_AllSort item) {

        GoodsItemEntity data = item.getData();
        // A row whose entity carries no data is not bound at all, so its views keep whatever the
        // layout or a recycled row already shows, and no click is registered for it.
        if(data!=null){
            String title = data.getTitle();
            String thumb = data.getThumb();
            String minprice = data.getMinprice();

            ImageView img = helper.getView(R.id.img_AllSort_goods);
            imageLoader.setBackground(context,thumb,img);
            // The price gets a "￥" prefix, so a minprice of "12.50" reads "￥12.50".
            helper.setText(R.id.tv_AllSort_goods_title,title)
                    .setText(R.id.tv_AllSort_goods_price,"￥"+minprice);

            helper.addOnClickListener(R.id.item_AllSort_goods);
        }
    }

    /**
     * Same binding as the grid card, but against the list layout's view ids.
     */
    private void setItem2Data(BaseViewHolder helper, GoodsEntity_AllSort item) {
        GoodsItemEntity data = item.getData();
        if(data!=null){
            String title = data.getTitle();
            String thumb = data.getThumb();
            String minprice = data.getMinprice();
            ImageView img = helper.getView(R.id.img_rl_AllSort_goods);
            imageLoader.setBackground(context,thumb,img);
            helper.setText(R.id.tv_rl_AllSort_goods_title,title)
                    .setText(R.id.tv_rl_AllSort_goods_cost,"￥"+minprice);
            helper.addOnClickListener(R.id.rl_AllSort_goods);
        }

    }

    private void setFooterData(BaseViewHolder helper, GoodsEntity_AllSort item) {

    }
}
