/*
 * Binds the address-management list, where each AddressEntity row is either an address item or a
 * footer, by mapping each item type to its layout and letting convert pick the matching setter.
 * Address rows fill in the name, phone and joined address, and set the default checkbox. They also
 * register four child views for clicks, which reach the list's child-click listener together with
 * the row position.
 */
package com.example.administrator.me.adapter;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.usercenter_entity.AddressEntity;
import com.example.administrator.me.usercenter_entity.AddressItemBean;

import java.util.List;

@SuppressWarnings("all")
public class AddressManageAdapter extends BaseMultiItemQuickAdapter<AddressEntity,BaseViewHolder>{

    public AddressManageAdapter(List<AddressEntity> data) {
        super(data);

        //0:地址条目 1:底部
        addItemType(AddressEntity.Type_item, R.layout.item_address_mamage);
        addItemType(AddressEntity.Type_footer, R.layout.item_footer);
    }


    @Override
    protected void convert(BaseViewHolder helper, AddressEntity item) {
        switch (item.getItemType()){
            case AddressEntity.Type_item:
                setItemData(helper,item);
                break;
            case AddressEntity.Type_footer:
                setFooterData(helper,item);
                break;
        }
    }

    private void setFooterData(BaseViewHolder helper, AddressEntity item) {

    }

    private void setItemData(BaseViewHolder helper, AddressEntity item) {
        AddressItemBean data = item.getData();
        String realname = data.getRealname();
        String mobile = data.getMobile();
        String province = data.getProvince();
        String city = data.getCity();
        String area = data.getArea();
        String address = data.getAddress();
        String isdefault = data.getIsdefault();
        String street = data.getStreet();
        // The five address parts are joined with no separator, so parts "A", "B", "C", "D", "E"
        // show as "ABCDE". A null part prints as "null", and so does a null name or phone through
        // the "" prefix.
        helper.setText(R.id.tv_item_userName,""+realname)
                .setText(R.id.tv_item_userTel,""+mobile)
                .setText(R.id.tv_item_userAddress,province+city+area+address+street);

        CheckBox checkBox = helper.getView(R.id.checkbox_setDefault);
        // Both branches set the checkbox state, because a recycled checkbox keeps the previous
        // row's tick. Only the exact string "1" counts as the default address.
        if(isdefault.equals("1")){
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }

        helper.addOnClickListener(R.id.checkbox_setDefault)
                .addOnClickListener(R.id.ll_Edit)
                .addOnClickListener(R.id.ll_Delete)
                .addOnClickListener(R.id.rl_item_AddressManage);

    }
}
