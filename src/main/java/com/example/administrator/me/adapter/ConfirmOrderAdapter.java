/*
 * Binds the confirm-order screen as one list of typed rows: the address, a section title, goods,
 * an order count and total, left-right amount lines and a coupon row, with each registered type
 * mapped to its own layout. convert switches on the type, and each setter casts the entity's data
 * to the class that type carries, so a mismatched type and data pair throws a ClassCastException.
 * The address and coupon rows register child clicks that reach the list's child-click listener.
 */
package com.example.administrator.me.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.confirm_order_entity.ConfirmOrderEntity;
import com.example.administrator.me.confirm_order_entity.ConfirmOrder_GoodsBean;
import com.example.administrator.me.confirm_order_entity.ConfirmOrder_Type3Bean;
import com.example.administrator.me.confirm_order_entity.ConfirmOrder_Type5Bean;
import com.example.administrator.me.confirm_order_entity.ConfirmOrder_Type7Bean;
import com.example.administrator.me.usercenter_entity.AddressItemBean;
import com.example.administrator.me.utils.GlideImageLoader;

import java.util.List;

public class ConfirmOrderAdapter extends BaseMultiItemQuickAdapter<ConfirmOrderEntity,BaseViewHolder>{

    private Context context;
    private GlideImageLoader imageLoader = new GlideImageLoader();

    public ConfirmOrderAdapter(List<ConfirmOrderEntity> data, Context context) {
        super(data);
        this.context = context;
        // Types 0 to 7 are registered one-to-one, with type n using item_confirmorder_typen.
        addItemType(0,R.layout.item_confirmorder_type0);
        addItemType(1,R.layout.item_confirmorder_type1);
        addItemType(2,R.layout.item_confirmorder_type2);
        addItemType(3,R.layout.item_confirmorder_type3);
        addItemType(4,R.layout.item_confirmorder_type4);
        addItemType(5,R.layout.item_confirmorder_type5);
        addItemType(6,R.layout.item_confirmorder_type6);
        addItemType(7,R.layout.item_confirmorder_type7);

    }

    @Override
    protected void convert(BaseViewHolder helper, ConfirmOrderEntity item) {
        switch (item.getItemType()){
            case 0:
                setType0Data(helper,item);
                break;
            case 1:
                setType1Data(helper,item);
                break;
            case 2:
                setType2Data(helper,item);
                break;
            case 3:
                setType3Data(helper,item);
                break;
            case 4:
                setType4Data(helper,item);
                break;
            case 5:
                setType5Data(helper,item);
                break;
            case 7:
                setType7Data(helper,item);
                break;
        }
    }

    /**
     * In the coupon row the title decides the look. A title containing "已选择" shows the content as
     * a "￥" amount, so "3" reads "￥3", in normal text colour on white at 14sp. Any other title
     * shows the content as-is in white on the badge drawable at 10sp, with 10px of padding on each
     * side.
     */
    private void setType7Data(BaseViewHolder helper, ConfirmOrderEntity item) {
        ConfirmOrder_Type7Bean data = (ConfirmOrder_Type7Bean) item.getData();
        TextView tv_count = helper.getView(R.id.tv_coupon_count);
        TextView tv_title = helper.getView(R.id.tv_title);
        tv_title.setText(data.getTitle());
        if(data.getTitle().contains("已选择")){//已选择优惠卷
            tv_count.setText("￥"+data.getContext());
            tv_count.setTextColor(context.getResources().getColor(R.color.textColor));
            tv_count.setBackgroundColor(context.getResources().getColor(R.color.white));
            tv_count.setTextSize(14);
        }else{
            tv_count.setText(data.getContext());
            tv_count.setTextColor(context.getResources().getColor(R.color.white));
            tv_count.setBackground(context.getResources().getDrawable(R.drawable.cpupon_count_bg));
            tv_count.setTextSize(10);
            tv_count.setPadding(10,0,10,0);
        }


        helper.addOnClickListener(R.id.ll_item_coupon);
    }

    /**
     * Left-right rows print the title and prefix the content with "￥", so "10" reads "￥10".
     */
    private void setType5Data(BaseViewHolder helper, ConfirmOrderEntity item) {
        ConfirmOrder_Type5Bean data = (ConfirmOrder_Type5Bean) item.getData();
        helper.setText(R.id.tv_ConfirmOrderLeftRight_title,""+data.getTitle())
                .setText(R.id.tv_ConfirmOrderLeftRight_context,"￥"+data.getContext());
    }

    private void setType4Data(BaseViewHolder helper, ConfirmOrderEntity item) {

    }

    /**
     * The count row shows the item count as given and the payable total with a "￥" prefix.
     */
    private void setType3Data(BaseViewHolder helper, ConfirmOrderEntity item) {
        ConfirmOrder_Type3Bean data = (ConfirmOrder_Type3Bean) item.getData();
        String count = data.getCount();
        String countpay = data.getCountpay();
        helper.setText(R.id.tv_ConfirmOrderCount_count,""+count)
                .setText(R.id.tv_ConfirmOrderCount_payCount,"￥"+countpay);
    }

    private void setType2Data(BaseViewHolder helper, ConfirmOrderEntity item) {
        ConfirmOrder_GoodsBean data = (ConfirmOrder_GoodsBean) item.getData();
        String title = data.getTitle();
        String thumb = data.getThumb();
        String optiontitle = data.getOptiontitle();
        // A null option title, the literal text "null" and an empty one are all treated alike, so
        // a goods line without a variant shows blank variant text instead of "null".
        if(optiontitle == null || optiontitle.equals("null") || optiontitle.equals("")){
            optiontitle = "";
        }

        String price = data.getPrice();
        String total = data.getTotal();
        ImageView img = helper.getView(R.id.img_ConfirmOrder_goods);
        imageLoader.displayImage(context,thumb,img);
        // The count gets "× " with a space, so total "2" reads "× 2", and a price of "9.90" reads
        // "￥9.90".
        helper.setText(R.id.tv_ConfirmOrder_goods_count,"× "+total)
                .setText(R.id.tv_ConfirmOrder_goods_price,"￥"+price)
                .setText(R.id.tv_ConfirmOrder_goods_title,""+title)
                .setText(R.id.tv_ConfirmOrder_goods_whichtype,""+optiontitle);
    }

    private void setType1Data(BaseViewHolder helper, ConfirmOrderEntity item) {
        // Title rows carry a bare String as their data.
        String data = (String) item.getData();
        helper.setText(R.id.tv_item_ConfirmOrder_title,data);
    }

    private void setType0Data(BaseViewHolder helper, ConfirmOrderEntity item) {
        AddressItemBean data = (AddressItemBean) item.getData();
        // A missing address blanks all three texts, which also clears whatever a recycled row
        // showed. The row's click is registered in both cases.
        if(data!=null){
            String realname = data.getRealname();
            String mobile = data.getMobile();
            String province = data.getProvince();
            String city = data.getCity();
            String area = data.getArea();
            String address = data.getAddress();
            String street = data.getStreet();
            helper.setText(R.id.tv_item_userName,""+realname)
                    .setText(R.id.tv_item_userTel,""+mobile)
                    .setText(R.id.tv_item_userAddress,province+city+area+address+street);

        }else{
            helper.setText(R.id.tv_item_userName,"")
                    .setText(R.id.tv_item_userTel,"")
                    .setText(R.id.tv_item_userAddress,"");

        }
        helper.addOnClickListener(R.id.rl_item_ConfirmOrderAddress);
    }
}
