/*
 * Binds MyCollectEntity rows to a list through BaseMultiItemQuickAdapter: the constructor maps
 * each item type to a layout, and convert picks a binder by the row's type. Item rows show a
 * thumbnail, title, current price and a struck-through old price, plus a CheckBox whose visibility
 * follows the shared isEditState flag and whose ticked state comes from the bean. Taps on the row
 * and on the box reach the owner as child clicks, told apart by view id.
 */
package com.example.administrator.me.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.usercenter_entity.MyCollectBean;
import com.example.administrator.me.usercenter_entity.MyCollectEntity;
import com.example.administrator.me.utils.GlideImageLoader;

import java.util.List;

public class MyCollectAdapter extends BaseMultiItemQuickAdapter<MyCollectEntity,BaseViewHolder> {
    private Context context;
    private GlideImageLoader imageLoader=new GlideImageLoader();
    /**
     * Shared by every row and read at bind time, so a change reaches a visible row only after that
     * row is bound again.
     */
    private boolean isEditState;
    public MyCollectAdapter(List<MyCollectEntity> data, Context context, boolean isEditState) {
        super(data);
        this.context=context;
        this.isEditState=isEditState;
        // A row can only be inflated if its type is registered here; item and footer are the two
        // types registered.
        addItemType(MyCollectEntity.Type_item,R.layout.item_my_collect);
        addItemType(MyCollectEntity.Type_footer,R.layout.item_footer);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyCollectEntity item) {
        switch (item.getItemType()){
            case MyCollectEntity.Type_item:
                setItemData(helper,item);
                break;
            case MyCollectEntity.Type_footer:
                setFooterData(helper,item);
                break;
            default:
                break;
        }
    }

    private void setItemData(BaseViewHolder helper, MyCollectEntity item) {
        MyCollectBean data=item.getData();
        String title=data.getTitle();
        String thumb=data.getThumb();
        String marketprice=data.getMarketprice();
        String productprice=data.getProductprice();
        boolean isSelect=data.isSelect();
        ImageView img= helper.getView(R.id.img_Item_MyCollect);
        imageLoader.displayImage(context,thumb,img);
        TextView tv_Item_MyCollect_oldprice= helper.getView(R.id.tv_Item_MyCollect_oldprice);
        tv_Item_MyCollect_oldprice.setText("￥"+productprice);
        // Set on every bind because the TextView may come from a recycled row.
        tv_Item_MyCollect_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线
        CheckBox checkBox= helper.getView(R.id.checkbox_Item_MyCollect);
        // The ticked state is written in both branches so a recycled CheckBox never keeps the
        // previous row's selection, even while hidden; for example, a row whose isSelect is false
        // that reuses a ticked box is unticked.
        if (isEditState) {
            checkBox.setVisibility(View.VISIBLE);
            if (isSelect){
                checkBox.setChecked(true);
            }else {
                checkBox.setChecked(false);
            }
        }else {
            checkBox.setVisibility(View.GONE);
            if (isSelect){
                checkBox.setChecked(true);
            }else {
                checkBox.setChecked(false);
            }
        }
        // Concatenation turns a null title into the text null, and a marketprice of "59" shows as
        // "￥59".
        helper.setText(R.id.tv_Item_MyCollect_title,""+title)
                .setText(R.id.tv_Item_MyCollect_price,"￥"+marketprice);
        helper.addOnClickListener(R.id.item_MyCollect)
        .addOnClickListener(R.id.checkbox_Item_MyCollect);
    }

    /**
     * Only stores the flag; the owner must refresh the adapter, for example with
     * notifyDataSetChanged, for visible rows to show or hide their boxes.
     */
    public void setEditState(boolean editState) {
        this.isEditState = editState;
    }

    /**
     * Footer rows show their layout as inflated; nothing is bound.
     */
    private void setFooterData(BaseViewHolder helper, MyCollectEntity item) {

    }
}
