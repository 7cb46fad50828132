/*
 * Renders an order list in which each order is split into several rows of different types: a
 * header with order number and status, goods lines, a summary with total price and count, and
 * action rows whose buttons depend on the order state. The constructor maps type numbers to
 * layouts and convert dispatches on the same numbers. Header, goods and summary rows read their
 * data by casting getData to a bean chosen by type. Action rows bind nothing and only register
 * buttons as child-click sources, so the owner's listener decides what delete, pay, cancel or
 * logistics does.
 */
package com.example.administrator.me.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.usercenter_entity.OrderListEntity;
import com.example.administrator.me.usercenter_entity.OrderList_Type0Bean;
import com.example.administrator.me.usercenter_entity.OrderList_Type1Bean;
import com.example.administrator.me.usercenter_entity.OrderList_Type2Bean;
import com.example.administrator.me.utils.GlideImageLoader;

import java.util.List;

public class OrderListAdapter extends BaseMultiItemQuickAdapter<OrderListEntity,BaseViewHolder> {
    private Context context;
    private GlideImageLoader imageLoader=new GlideImageLoader();
    public OrderListAdapter(List<OrderListEntity> data, Context context) {
        super(data);
        this.context=context;
        // Only types 0–4, 6, 7, 9 and the footer 10 are registered; numbers 5 and 8 have no layout
        // here, and convert handles exactly the same set.
        addItemType(0,R.layout.item_order_list_type0);
        addItemType(1,R.layout.item_order_list_type1);
        addItemType(2,R.layout.item_order_list_type2);
        addItemType(3,R.layout.item_order_list_type3);
        addItemType(4,R.layout.item_order_list_type4);
        addItemType(6,R.layout.item_order_list_type6);
        addItemType(7,R.layout.item_order_list_type7);
        addItemType(9,R.layout.item_order_list_type9);
        addItemType(10,R.layout.item_footer);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderListEntity item) {
        // The cast inside each data binder depends on this type: type 0 must hold an
        // OrderList_Type0Bean, 1 an OrderList_Type1Bean and 2 an OrderList_Type2Bean, or a
        // ClassCastException is thrown.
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
            case 6:
                setType6Data(helper,item);
                break;
            case 7:
                setType7Data(helper,item);
                break;
            case 9:
                setType9Data(helper,item);
                break;
            case 10:
                setType10Data(helper,item);
                break;
            default:
                break;
        }
    }

    /**
     * Types 3, 4, 6, 7 and 9 carry no data; each only marks its buttons as clickable so the owner
     * can act on the order by view id.
     */
    private void setType9Data(BaseViewHolder helper, OrderListEntity item) {
        helper.addOnClickListener(R.id.tv_OrderList_Type9_del);
    }

    private void setType7Data(BaseViewHolder helper, OrderListEntity item) {
        helper.addOnClickListener(R.id.tv_OrderList_Type7_wuliu)
                .addOnClickListener(R.id.tv_OrderList_Type7_del);
    }

    private void setType6Data(BaseViewHolder helper, OrderListEntity item) {
        helper.addOnClickListener(R.id.tv_OrderList_Type6_cancle)
                .addOnClickListener(R.id.tv_OrderList_Type6_pay);
    }

    /**
     * Type 4 and type 6 both offer pay and cancel, but with different view ids, so a listener must
     * check both pairs.
     */
    private void setType4Data(BaseViewHolder helper, OrderListEntity item) {
        helper.addOnClickListener(R.id.tv_OrderList_Type4_pay)
                .addOnClickListener(R.id.tv_OrderList_Type4_cancle);
    }

    private void setType3Data(BaseViewHolder helper, OrderListEntity item) {
        helper.addOnClickListener(R.id.tv_OrderList_Type3_del);
    }

    private void setType2Data(BaseViewHolder helper, OrderListEntity item) {
        OrderList_Type2Bean data= (OrderList_Type2Bean) item.getData();
        String price=data.getPrice();
        int count=data.getGoods_num();
        // The price string follows ￥, and the int count becomes text; for example, price "99.00"
        // with 3 goods shows "￥99.00" and "3".
        helper.setText(R.id.tv_OrderList_Type2_payCount,"￥"+price)
                .setText(R.id.tv_OrderList_Type2_count,""+count);
        helper.addOnClickListener(R.id.item_OrderList_Type2);
    }

    private void setType1Data(BaseViewHolder helper, OrderListEntity item) {
        OrderList_Type1Bean data= (OrderList_Type1Bean) item.getData();
        String title=data.getTitle();
        String thumb=data.getThumb();
        String optiontitle=data.getOptiontitle();
        String total=data.getTotal();
        String price=data.getPrice();
        // The thumbnail is loaded before the texts, with the constructor's context.
        ImageView img= helper.getView(R.id.img_OrderList_Type1);
        imageLoader.displayImage(context,thumb,img);
        // The quantity is prefixed with ×, so a total of "2" shows as "×2"; optiontitle fills the
        // variant line.
        helper.setText(R.id.tv_OrderList_Type1_price,"￥"+price)
                .setText(R.id.tv_OrderList_Type1_count,"×"+total)
                .setText(R.id.tv_OrderList_Type1_title,""+title)
                .setText(R.id.tv_OrderList_Type1_whichtype,""+optiontitle);
        helper.addOnClickListener(R.id.item_OrderList_Type1);
    }

    private void setType0Data(BaseViewHolder helper, OrderListEntity item) {
        OrderList_Type0Bean data= (OrderList_Type0Bean) item.getData();
        String ordersn=data.getOrdersn();
        String statusstr=data.getStatusstr();
        // The order number and status come straight from the bean; a null value shows as the text
        // null through concatenation.
        helper.setText(R.id.tv_OrderList_Type0_ordernum,""+ordersn)
                .setText(R.id.tv_OrderList_Type0_status,""+statusstr);
        helper.addOnClickListener(R.id.item_OrderList_Type0);
    }

    /**
     * The footer (type 10) layout is shown with no data bound.
     */
    private void setType10Data(BaseViewHolder helper, OrderListEntity item) {

    }
}
