/*
 * Binds MyFooterEntity rows to a list with two layouts, one for entries and one for the footer,
 * chosen in convert by item type. An entry row loads the thumbnail through GlideImageLoader, shows
 * date, title, current price and a struck-through old price, and shows a CheckBox only while
 * isEditState is set. The box's ticked state always mirrors the bean's isSelect. The row container
 * and the CheckBox are registered as child-click sources, so selection changes are handled by the
 * owner's listener, not here.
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
import com.example.administrator.me.usercenter_entity.MyFooterEntity;
import com.example.administrator.me.usercenter_entity.MyFooterItemEntity;
import com.example.administrator.me.utils.GlideImageLoader;

import java.util.List;

public class MyFooterAdapter extends BaseMultiItemQuickAdapter<MyFooterEntity,BaseViewHolder> {
    private Context context;
    /**
     * Read during each bind; setEditState changes it without redrawing rows.
     */
    private boolean isEditState;
    private GlideImageLoader imageLoader=new GlideImageLoader();
    public MyFooterAdapter(List<MyFooterEntity> data, Context context, boolean isEditState) {
        super(data);
        this.context=context;
        this.isEditState=isEditState;
        addItemType(MyFooterEntity.Type_item,R.layout.item_myfooter);
        addItemType(MyFooterEntity.Type_footer,R.layout.item_footer);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyFooterEntity item) {
        switch (item.getItemType()){
            case MyFooterEntity.Type_item:
                setItemData(helper,item);
                break;
            case MyFooterEntity.Type_footer:
                setFooterData(helper,item);
                break;
            default:
                break;
        }
    }

    private void setItemData(BaseViewHolder helper, MyFooterEntity item) {
        MyFooterItemEntity data=item.getData();
        String title=data.getTitle();
        String thumb=data.getThumb();
        String createtime=data.getCreatetime();
        String marketprice=data.getMarketprice();
        String productprice=data.getProductprice();
        boolean isSelect=data.isSelect();
        // The image view is passed with the context given to the constructor, so the loader is
        // tied to that context's lifetime.
        ImageView img= helper.getView(R.id.img_Item_MyFooter);
        imageLoader.displayImage(context,thumb,img);
        TextView tv_Item_MyFooter_oldprice= helper.getView(R.id.tv_Item_MyFooter_oldprice);
        tv_Item_MyFooter_oldprice.setText("￥"+productprice);
        CheckBox checkBox= helper.getView(R.id.checkbox_Item_MyFooter);
        // Both branches set the checked state so a recycled row never carries over a tick from the
        // entry it showed before; hiding the box does not clear it.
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
        // Applied on every bind, since a recycled view could otherwise lack the strike-through.
        tv_Item_MyFooter_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线
        // The creation time is shown as the string received; a price of "12.5" shows as "￥12.5".
        helper.setText(R.id.tv_Item_MyFooter_date,""+createtime)
                .setText(R.id.tv_Item_MyFooter_title,""+title)
                .setText(R.id.tv_Item_MyFooter_price,"￥"+marketprice);
        helper.addOnClickListener(R.id.rl_Item_MyFooter)
        .addOnClickListener(R.id.checkbox_Item_MyFooter);
    }

    /**
     * Visible rows keep their old box visibility until the adapter is told its data changed.
     */
    public void setEditState(boolean editState) {
        this.isEditState = editState;
    }

    /**
     * The footer layout needs no data, so this binder does nothing.
     */
    private void setFooterData(BaseViewHolder helper, MyFooterEntity item) {

    }
}
