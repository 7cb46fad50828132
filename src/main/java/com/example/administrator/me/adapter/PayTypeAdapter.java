/*
 * Shows the payment options in a list, with one fixed layout per method: credit balance, WeChat,
 * Alipay and cash. convert dispatches on item type. Only the credit row binds data, the balance
 * from the entity, and every row registers its container so the owner's child-click listener can
 * tell which method was picked.
 */
package com.example.administrator.me.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.confirm_order_entity.PayTypeEntity;

import java.util.List;

public class PayTypeAdapter extends BaseMultiItemQuickAdapter<PayTypeEntity,BaseViewHolder> {
    public PayTypeAdapter(List<PayTypeEntity> data) {
        super(data);
        // Type numbers 0–3 map to credit, WeChat, Alipay and cash; other numbers are not
        // registered.
        addItemType(0,R.layout.item_paytype_credit);
        addItemType(1,R.layout.item_paytype_wechat);
        addItemType(2,R.layout.item_paytype_alipay);
        addItemType(3,R.layout.item_paytype_cash);
    }

    @Override
    protected void convert(BaseViewHolder helper, PayTypeEntity item) {
        switch (item.getItemType()){
            case 0:
                setCreditData(helper,item);
                break;
            case 1:
                setWechatData(helper,item);
                break;
            case 2:
                setAlipayData(helper,item);
                break;
            case 3:
                setCashData(helper,item);
                break;
            default:
                break;
        }
    }

    /**
     * The cash, Alipay and WeChat rows only mark their container as clickable.
     */
    private void setCashData(BaseViewHolder helper, PayTypeEntity item) {
        helper.addOnClickListener(R.id.item_PayType_cash);
    }

    private void setAlipayData(BaseViewHolder helper, PayTypeEntity item) {
        helper.addOnClickListener(R.id.item_PayType_alipay);
    }

    private void setWechatData(BaseViewHolder helper, PayTypeEntity item) {
        helper.addOnClickListener(R.id.item_PayType_wechat);
    }

    private void setCreditData(BaseViewHolder helper, PayTypeEntity item) {
        // getData is shown after ￥ whatever its class, so a balance of 120 reads "￥120" and a null
        // reads "￥null".
        helper.setText(R.id.tv_PayType_credit_yu,"￥"+item.getData());
        helper.addOnClickListener(R.id.item_PayType_credit);
    }
}
