/*
 * Binds a list of rebate withdrawal records into a RecyclerView, with two row types registered in
 * the constructor: a record row and a footer row. For each bound row, convert switches on the
 * entity's item type and passes it to setItemData. setItemData reads the wrapped RebateListBean,
 * turns its type code into a withdrawal-target label and fills the time, amount and status fields.
 * Footer rows get no data binding.
 */
package com.example.administrator.me.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.usercenter_entity.RebateListBean;
import com.example.administrator.me.usercenter_entity.RebateListEntity;

import java.util.List;

public class RebateListAdapter extends BaseMultiItemQuickAdapter<RebateListEntity,BaseViewHolder>{
    public RebateListAdapter(List<RebateListEntity> data) {
        super(data);
        addItemType(RebateListEntity.Type_item, R.layout.item_rebate_list);
        addItemType(RebateListEntity.Type_footer, R.layout.item_footer);
    }

    @Override
    protected void convert(BaseViewHolder helper, RebateListEntity item) {
        switch (item.getItemType()) {
            case RebateListEntity.Type_item:
                setItemData(helper, item);
                break;
            case RebateListEntity.Type_footer:  // 加载更多
                setFooterData(helper, item);
                break;
            default:
                break;
        }
    }

    private void setItemData(BaseViewHolder helper, RebateListEntity entity) {
        RebateListBean bean = entity.getData();
        String type = bean.getType();
        String dealtime = bean.getDealtime();
        String commission_pay = bean.getCommission_pay();
        String statusstr = bean.getStatusstr();
        String commission = bean.getCommission();
        String realmoney = bean.getRealmoney();
        String deductionmoney = bean.getDeductionmoney();

        TextView tv_type = helper.getView(R.id.tv_RebateList_type);
        // type must be non-null, because switching on a null String throws NullPointerException.
        // Codes "0" to "3" each pick one of four withdrawal-target labels, and any other code
        // leaves the label's current text unchanged.
        switch (type) {
            case "0":
                tv_type.setText("提现到余额");
                break;
            case "1":
                tv_type.setText("提现到微信红包");
                break;
            case "2":
                tv_type.setText("提现到支付宝");
                break;
            case "3":
                tv_type.setText("提现到银行卡");
                break;
        }
        // Appending "" turns a null field into the text "null" instead of passing null to setText.
        helper.setText(R.id.tv_RebateList_dealtime, dealtime + "")
                .setText(R.id.tv_RebateList_commission_pay, commission_pay + "")
                .setText(R.id.tv_RebateList_statusstr, statusstr + "")
                .setText(R.id.tv_RebateList_commission, commission + "")
                .setText(R.id.tv_RebateList_realmoney, realmoney + "")
                .setText(R.id.tv_RebateList_deductionmoney, deductionmoney + "");

        // Registers the whole row as a child-click target, so the host's item-child click listener
        // receives taps on it.
        helper.addOnClickListener(R.id.item_RebateList);
    }

    private void setFooterData(BaseViewHolder helper, RebateListEntity entity) {
    }
}
