/*
 * Binds the address picker, where address rows use a selectable layout and footer rows use the
 * shared footer layout. An address row shows a check mark only when its id equals the id given at
 * construction, and a default badge when isdefault is "1". It also shows the name, phone and
 * joined address, and sends taps on the row and on its edit icon to the list's child-click
 * listener.
 */
package com.example.administrator.me.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.usercenter_entity.AddressEntity;
import com.example.administrator.me.usercenter_entity.AddressItemBean;

import java.util.List;

public class ChoiceAddressAdapter extends BaseMultiItemQuickAdapter<AddressEntity,BaseViewHolder>{

    /**
     * Id of the address already chosen. It is compared by string equality with each row's id, so
     * only a row with exactly the same id gets the check mark.
     */
    private String checkedId;

    public ChoiceAddressAdapter(List<AddressEntity> data, String checkedId) {
        super(data);
        this.checkedId = checkedId;
        //0:地址条目 1:底部
        addItemType(AddressEntity.Type_item,R.layout.item_choice_address);
        addItemType(AddressEntity.Type_footer,R.layout.item_footer);
    }


    @Override
    protected void convert(BaseViewHolder helper, AddressEntity item) {

        switch (item.getItemType()) {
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
        String id = data.getId();
        String realname = data.getRealname();
        String mobile = data.getMobile();
        String province = data.getProvince();
        String city = data.getCity();
        String area = data.getArea();
        String address = data.getAddress();
        String isdefault = data.getIsdefault();
        String street = data.getStreet();

        ImageView checkedImg = helper.getView(R.id.img_checked);
        // Visibility is set in both branches so a recycled row never keeps the check mark or the
        // badge of the row it showed before.
        if(checkedId.equals(id)){
            checkedImg.setVisibility(View.VISIBLE);
        }else{
            checkedImg.setVisibility(View.GONE);
        }

        TextView textView = helper.getView(R.id.tv_default);
        if(isdefault.equals("1")){//1为默认地址
            textView.setVisibility(View.VISIBLE);
        }else{
            textView.setVisibility(View.GONE);
        }
        // The five address parts are joined with no separator, and null values print as "null".
        helper.setText(R.id.tv_item_userName,""+realname)
                .setText(R.id.tv_item_userTel,""+mobile)
                .setText(R.id.tv_item_userAddress,province+city+area+address+street);

        helper.addOnClickListener(R.id.item_choiceAddress)
                .addOnClickListener(R.id.img_edit);
    }
}
