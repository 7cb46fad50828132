/*
 * Builds a rebate detail screen from five row kinds: order commission, goods, order number, a
 * spacer and a footer. The constructor registers a layout per type constant and convert dispatches
 * on the same constants. Each data row casts getData to its own bean and writes numbers as plain
 * text, while spacer and footer rows are only inflated. No click sources are registered, so every
 * row is display only.
 */
package com.example.administrator.me.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.usercenter_entity.RebateDetailEntity;
import com.example.administrator.me.usercenter_entity.RebateDetail_commissionBean;
import com.example.administrator.me.usercenter_entity.RebateDetail_goodsBean;
import com.example.administrator.me.usercenter_entity.RebateDetail_ordersnBean;
import com.example.administrator.me.utils.GlideImageLoader;

import java.util.List;

public class RebateDetailAdapter extends BaseMultiItemQuickAdapter<RebateDetailEntity,BaseViewHolder> {
    private Context context;
    private GlideImageLoader imageLoader=new GlideImageLoader();
    public RebateDetailAdapter(List<RebateDetailEntity> data, Context context) {
        super(data);
        this.context=context;
        // Each constant needs a layout here; a type without one has no view to bind.
        addItemType(RebateDetailEntity.Type_item_ordercommission,R.layout.item_rebate_detail_ordercommission);
        addItemType(RebateDetailEntity.Type_item_goods,R.layout.item_rebate_detail_goods);
        addItemType(RebateDetailEntity.Type_item_ordersn,R.layout.item_rebate_detail_ordersn);
        addItemType(RebateDetailEntity.Type_item_10dp,R.layout.item_rebate_detail_10dp);
        addItemType(RebateDetailEntity.Type_footer,R.layout.item_footer);
    }

    @Override
    protected void convert(BaseViewHolder helper, RebateDetailEntity item) {
        // The data class must match the type: the commission row holds
        // RebateDetail_commissionBean, goods RebateDetail_goodsBean and order number
        // RebateDetail_ordersnBean, or the cast in its binder throws.
        switch (item.getItemType()){
            case RebateDetailEntity.Type_item_ordercommission:
                setOrdercommissionItemData(helper,item);
                break;
            case RebateDetailEntity.Type_item_goods:
                setGoodsItemData(helper,item);
                break;
            case RebateDetailEntity.Type_item_ordersn:
                setOrdersnItemData(helper,item);
                break;
            case RebateDetailEntity.Type_item_10dp:
                set10dpItemData(helper,item);
                break;
            case RebateDetailEntity.Type_footer:
                setFooterData(helper,item);
                break;
            default:
                break;
        }
    }

    private void setOrdercommissionItemData(BaseViewHolder helper, RebateDetailEntity item) {
        RebateDetail_commissionBean data= (RebateDetail_commissionBean) item.getData();
        // Commission and order pay are ints shown in decimal with no currency sign, for example 15
        // and 300 show "15" and "300".
        int ordercommission=data.getOrdercommission();
        int orderpay=data.getOrderpay();
        helper.setText(R.id.tv_RebateDetail_ordercommission,""+ordercommission)
                .setText(R.id.tv_RebateDetail_orderpay,""+orderpay);
    }

    private void setGoodsItemData(BaseViewHolder helper, RebateDetailEntity item) {
        RebateDetail_goodsBean data= (RebateDetail_goodsBean) item.getData();
        String thumb=data.getThumb();
        String title=data.getTitle();
        int commission=data.getCommission();
        String level=data.getLevel();
        // The goods thumbnail is loaded through the constructor's context.
        ImageView img= helper.getView(R.id.img_RebateDetail_goods);
        imageLoader.displayImage(context,thumb,img);
        // The title is passed as is, while commission is made text and level gets 级 appended, so
        // level "2" reads "2级".
        helper.setText(R.id.tv_RebateDetail_goods_title,title)
                .setText(R.id.tv_RebateDetail_goods_ordercommission,""+commission)
                .setText(R.id.tv_RebateDetail_goods_level,level+"级");
    }

    private void setOrdersnItemData(BaseViewHolder helper, RebateDetailEntity item) {
        RebateDetail_ordersnBean data= (RebateDetail_ordersnBean) item.getData();
        String ordersn=data.getOrdersn();
        // goodsprice is an int, printed in decimal with no ￥ sign.
        int goodprice=data.getGoodsprice();
        helper.setText(R.id.tv_RebateDetail_ordersn,""+ordersn)
                .setText(R.id.tv_RebateDetail_goodsprice,""+goodprice);
    }

    /**
     * The spacer row exists only for its fixed height in the layout; nothing is bound.
     */
    private void set10dpItemData(BaseViewHolder helper, RebateDetailEntity item) {

    }

    /**
     * The footer layout is shown unchanged.
     */
    private void setFooterData(BaseViewHolder helper, RebateDetailEntity item) {

    }
}
