/*
 * Binds MyPartnerEntity rows into a list, with an item layout for each partner and a shared footer
 * layout. For each partner row, convert loads the avatar into a ShapeImageView through
 * GlideImageLoader and writes the join time, nickname, order count and money total as text. No
 * click sources are registered, so partner rows are display only.
 */
package com.example.administrator.me.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.custom.ShapeImageView;
import com.example.administrator.me.usercenter_entity.MyPartnerBean;
import com.example.administrator.me.usercenter_entity.MyPartnerEntity;
import com.example.administrator.me.utils.GlideImageLoader;

import java.util.List;

public class MyPartnerAdapter extends BaseMultiItemQuickAdapter<MyPartnerEntity,BaseViewHolder> {
    private Context context;
    private GlideImageLoader imageLoader=new GlideImageLoader();
    public MyPartnerAdapter(List<MyPartnerEntity> data, Context context) {
        super(data);
        this.context=context;
        // The two registrations cover the only types convert handles; a row of another type is
        // bound by no branch.
        addItemType(MyPartnerEntity.Type_item,R.layout.item_my_partner);
        addItemType(MyPartnerEntity.Type_footer,R.layout.item_footer);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyPartnerEntity item) {
        switch (item.getItemType()){
            case MyPartnerEntity.Type_item:
                setItemData(helper,item);
                break;
            case MyPartnerEntity.Type_footer:
                setFooterData(helper,item);
                break;
            default:
                break;
        }
    }

    private void setItemData(BaseViewHolder helper, MyPartnerEntity item) {
        // All fields are strings shown as received; an ordercount of "7" shows as "7", and a null
        // one as the text null.
        MyPartnerBean data=item.getData();
        String createtime=data.getCreatetime();
        String nickname=data.getNickname();
        String avatar=data.getAvatar();
        String ordercount=data.getOrdercount();
        String moneycount=data.getMoneycount();
        data.getIsagent();
        // The view behind img_MyPartner_avatar must be a ShapeImageView, or this assignment throws.
        ShapeImageView img= helper.getView(R.id.img_MyPartner_avatar);
        // The avatar is loaded with the constructor's context; an empty or failing URL leaves
        // whatever the loader shows by default.
        imageLoader.displayImage(context,avatar,img);
        helper.setText(R.id.tv_MyPartner_createtime,""+createtime)
                .setText(R.id.tv_MyPartner_nickname,""+nickname)
                .setText(R.id.tv_MyPartner_ordercount,""+ordercount)
                .setText(R.id.tv_MyPartner_moneycount,""+moneycount);
    }

    /**
     * Footer rows carry no data to bind.
     */
    private void setFooterData(BaseViewHolder helper, MyPartnerEntity item) {

    }
}
