/*
 * Binds a commission-detail screen that mixes four row kinds in one list: commission records,
 * buyer rows, commissioned goods and a footer, each mapped to its own layout. convert switches on
 * the item type, and each setter casts the entity's data to the bean that type carries, so an
 * entity's type and data class must agree or the cast throws. Buyer avatars and goods thumbnails
 * are loaded through the shared GlideImageLoader with the stored Context.
 */
package com.example.administrator.me.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.usercenter_entity.BuyerBean;
import com.example.administrator.me.usercenter_entity.CommissionDetailBean;
import com.example.administrator.me.usercenter_entity.CommissionDetailEntity;
import com.example.administrator.me.usercenter_entity.CommissionGoodsBean;
import com.example.administrator.me.utils.GlideImageLoader;

import java.util.List;

public class CommissionDetailAdapter extends BaseMultiItemQuickAdapter<CommissionDetailEntity,BaseViewHolder>{

    private GlideImageLoader imageLoader = new GlideImageLoader();
    private Context context;

    public CommissionDetailAdapter(List<CommissionDetailEntity> data, Context context) {
        super(data);
        //0:佣金明细 1:底部 2:买家 3:商品
        addItemType(CommissionDetailEntity.Type_item,R.layout.item_commission_detail);
        addItemType(CommissionDetailEntity.Type_footer,R.layout.item_footer);
        addItemType(CommissionDetailEntity.Type_user,R.layout.item_buyer);
        addItemType(CommissionDetailEntity.Type_goods,R.layout.item_commission_goods);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommissionDetailEntity item) {
        // Any type other than the four registered ones falls through without binding.
        switch (item.getItemType()) {
            case CommissionDetailEntity.Type_item:
                setItemData(helper,item);
                break;
            case CommissionDetailEntity.Type_footer:
                setFooterData(helper,item);
                break;
            case CommissionDetailEntity.Type_user:
                setUserData(helper,item);
                break;
            case CommissionDetailEntity.Type_goods:
                setGoodsData(helper,item);
                break;

        }
    }

    /**
     * Goods rows show a "×" count and the integer commission with a full-width "＋". For example,
     * total "3" and commission 5 read "×3" and "＋5".
     */
    private void setGoodsData(BaseViewHolder helper, CommissionDetailEntity item) {
        CommissionGoodsBean data = (CommissionGoodsBean) item.getData();
        String thumb = data.getThumb();
        String total = data.getTotal();
        String title = data.getTitle();
        int commission = data.getCommission();
        ImageView imageView = helper.getView(R.id.img_CommissionDetail_goods);
        imageLoader.displayImage(context,thumb,imageView);
        helper.setText(R.id.tv_CommissionDetail_goods_title,""+title)
                .setText(R.id.tv_CommissionDetail_goods_count,"×"+total)
                .setText(R.id.tv_CommissionDetail_goods_yongjin,"＋"+commission);

    }

    /**
     * Buyer rows show the avatar, the nickname and a status label. A null nickname prints as
     * "null" through the "" prefix.
     */
    private void setUserData(BaseViewHolder helper, CommissionDetailEntity item) {
        BuyerBean data = (BuyerBean) item.getData();
        String avatar = data.getAvatar();
        String nickname = data.getNickname();
        String status = data.getStatus();
        // statusTxt starts as the raw status, so a code outside "0" to "3" is shown exactly as
        // received. Codes "0" to "3" are replaced by the four labels below; for example, "2"
        // becomes "已发货".
        String statusTxt = data.getStatus();

        if(status.equals("0")){
            statusTxt = "待付款";
        }else if(status.equals("1")){
            statusTxt = "已付款";
        }else if(status.equals("2")){
            statusTxt = "已发货";
        }else if(status.equals("3")){
            statusTxt = "已完成";
        }

        ImageView imageView = helper.getView(R.id.img_CommissionDetai_avatar);
        imageLoader.displayImage(context,avatar,imageView);

        helper.setText(R.id.tv_CommissionDetai_buyer,""+nickname)
                .setText(R.id.tv_CommissionDetai_status,""+statusTxt);



    }

    private void setFooterData(BaseViewHolder helper, CommissionDetailEntity item) {

    }

    /**
     * Commission record rows show the level, order number and creation time as given, and prefix
     * the string commission with an ASCII "+", so "1.20" becomes "+1.20".
     */
    private void setItemData(BaseViewHolder helper, CommissionDetailEntity item) {
        CommissionDetailBean data = (CommissionDetailBean) item.getData();
        String level = data.getLevel();
        String ordersn = data.getOrdersn();
        String createtime = data.getCreatetime();
        String commission = data.getCommission();

        helper.setText(R.id.tv_CommissionDetail_level,level)
                .setText(R.id.tv_CommissionDetail_ordersn,ordersn)
                .setText(R.id.tv_CommissionDetail_creattime,createtime)
                .setText(R.id.tv_CommissionDetail_commission,"+"+commission);



    }
}
