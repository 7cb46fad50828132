/*
 * Binds shopping-cart goods rows of item type 0, the only type registered, showing title, price,
 * option text, selection state, thumbnail and a quantity stepper. Quantity changes on the stepper
 * are not applied here. Each successful add or delete posts a message with what = 2 to the Handler
 * passed in by the host, which must be non-null; the message carries a CountBean of the goods id
 * and the new count. Taps on the checkbox, the option area and the row are forwarded as child
 * clicks for the host to handle.
 */
package com.example.administrator.me.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.shopcar_entity.CountBean;
import com.example.administrator.me.shopcar_entity.ShopCarEntity;
import com.example.administrator.me.shopcar_entity.ShopCarItemEntity;
import com.example.administrator.me.utils.GlideImageLoader;
import com.mcxtzhang.lib.AnimShopButton;
import com.mcxtzhang.lib.IOnAddDelListener;

import java.util.List;

/**
 * 购物车适配器
 */
public class ShopCarAdapter extends BaseMultiItemQuickAdapter<ShopCarEntity,BaseViewHolder> {
    private GlideImageLoader imageLoader = new GlideImageLoader();
    private Context context;
    private Handler handler;
    public ShopCarAdapter(List<ShopCarEntity> data,Context context,Handler handler) {
        super(data);
        this.context = context;
        this.handler = handler;
        addItemType(0, R.layout.item_shop_car);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopCarEntity item) {
        switch (item.getItemType()) {
            case 0:
                setItemData(helper, item);
                break;
            default:
                break;
        }
    }

    private void setItemData(BaseViewHolder helper, ShopCarEntity entity) {
        ShopCarItemEntity bean = entity.getData();
        // id is final so the stepper listener created below can capture it for its messages.
        final String id = bean.getId();
        String title = bean.getTitle();
        String thumb = bean.getThumb();
        String optiontitle = bean.getOptiontitle();
        String marketprice = bean.getMarketprice();
        String total = bean.getTotal();
        String totalmaxbuy = bean.getTotalmaxbuy();
        String selected = bean.getSelected();

        helper.setText(R.id.tv_ShopCar_title, title + "")
                .setText(R.id.tv_ShopCar_price, "￥"+marketprice);


        TextView tv_whichtype = helper.getView(R.id.tv_whichtype);
        // The option line is hidden when optiontitle is null or empty and shown otherwise. Both
        // branches set visibility because recycled rows keep the previous row's state.
        if (optiontitle == null || optiontitle.equals("")){
            tv_whichtype.setVisibility(View.GONE);
        }else {
            tv_whichtype.setVisibility(View.VISIBLE);
            tv_whichtype.setText(optiontitle + "");
        }

        CheckBox checkbox = helper.getView(R.id.checkbox_item_ShopGoods);
        ImageView image = helper.getView(R.id.img_ShopGoods);
        AnimShopButton anim_button = helper.getView(R.id.btn_animShop);

        // selected must be non-null, and only the exact string "1" checks the box.
        if (selected.equals("1")){
            checkbox.setChecked(true);
        }else {
            checkbox.setChecked(false);
        }

        imageLoader.displayImage(context,thumb,image);

        // total and totalmaxbuy must be numeric when present, because Integer.parseInt throws
        // NumberFormatException otherwise. A null value falls back to 99; for example, a null
        // totalmaxbuy caps the stepper at 99.
        if (total != null){
            anim_button.setCount(Integer.parseInt(total));
        }else {
            anim_button.setCount(99);
        }

        if (totalmaxbuy != null){
            anim_button.setMaxCount(Integer.parseInt(totalmaxbuy));
        }else {
            anim_button.setMaxCount(99);
        }


        // A listener is set on every bind, holding the id of the goods bound now. Add and delete
        // successes post the same message shape, so the host tells them apart only by the count.
        // Failed attempts send nothing.
        anim_button.setOnAddDelListener(new IOnAddDelListener() {
            @Override
            public void onAddSuccess(int count) {
                CountBean bean  = new CountBean(id,count);
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = bean;
                handler.sendMessage(msg);
            }

            @Override
            public void onAddFailed(int count, FailType failType) {

            }

            @Override
            public void onDelSuccess(int count) {
                CountBean bean  = new CountBean(id,count);
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = bean;
                handler.sendMessage(msg);
            }

            @Override
            public void onDelFaild(int count, FailType failType) {

            }
        });

        helper.addOnClickListener(R.id.checkbox_item_ShopGoods);
        helper.addOnClickListener(R.id.rl_whichtype);
        helper.addOnClickListener(R.id.item_ShopCar);
    }

}
