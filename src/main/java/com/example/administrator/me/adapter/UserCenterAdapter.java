/*
 * Builds the personal-center page as one multi-type list. Each UserCenterEntity carries an item
 * type and an untyped data object, and convert hands it to the matching setTypeNData method, which
 * casts the data to the bean expected for that type. The mallTxt string, passed in or set later,
 * decides whether the header row shows its left navigation view. Most rows register their
 * clickable views as child-click targets, so the host's item-child click listener handles
 * navigation, logout and version taps while this adapter only fills views.
 */
package com.example.administrator.me.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.custom.ShapeImageView;
import com.example.administrator.me.usercenter_entity.UserCenterEntity;
import com.example.administrator.me.usercenter_entity.UserCenterType1Bean;
import com.example.administrator.me.usercenter_entity.UserCenterType2Bean;
import com.example.administrator.me.usercenter_entity.UserCenterType3Bean;
import com.example.administrator.me.usercenter_entity.UserCenterType6Bean;
import com.example.administrator.me.usercenter_entity.UserCenterType7Bean;
import com.example.administrator.me.utils.GlideImageLoader;

import java.util.List;

/**
 * 个人中心适配器
 */
public class UserCenterAdapter extends BaseMultiItemQuickAdapter<UserCenterEntity,BaseViewHolder> {

    /**
     * Must be non-null whenever a header row is bound, because setType1Data calls equals on it.
     */
    private String mallTxt ;
    private GlideImageLoader imageLoader = new GlideImageLoader();
    private Context context;
    public UserCenterAdapter(List<UserCenterEntity> data,Context context,String mallTxt) {
        super(data);
        this.context = context;
        this.mallTxt = mallTxt;
        addItemType(1, R.layout.usercenter_type1);
        addItemType(2, R.layout.usercenter_type2);
        addItemType(3, R.layout.usercenter_type3);
        // Types 4 and 5 use each other's layout names: type 5 inflates usercenter_type4 and type 4
        // inflates usercenter_type5. convert routes type 5 to setType5Data, which expects the
        // logout and change-password buttons in that layout.
        addItemType(5, R.layout.usercenter_type4);
        addItemType(4, R.layout.usercenter_type5);
        addItemType(6, R.layout.usercenter_type6);
        addItemType(7, R.layout.usercenter_type7);
        addItemType(8, R.layout.item_one_px);
        addItemType(9, R.layout.item_version);
    }
    /**
     * Only rows bound after this call use the new value. Rows already on screen keep their header
     * state until the host rebinds them, for example through notifyDataSetChanged.
     */
    public void setMallTxt(String mallTxt){
        this.mallTxt = mallTxt;
    }


    @Override
    protected void convert(BaseViewHolder helper, UserCenterEntity item) {
        // Types 4 and 8 have empty binders, so those rows show only their static layout.
        switch (item.getItemType()) {
            case 1:
                setType1Data(helper, item);
                break;
            case 2:
                setType2Data(helper, item);
                break;
            case 3:
                setType3Data(helper, item);
                break;
            case 4:
                setType4Data(helper, item);
                break;
            case 5:
                setType5Data(helper, item);
                break;
            case 6:
                setType6Data(helper, item);
                break;
            case 7:
                setType7Data(helper, item);
                break;
            case 8:  // 1像素
                setType8Data(helper, item);
                break;
            case 9:  // version
                setType9Data(helper, item);
                break;
            default:
                break;

        }
    }

    private void setType9Data(BaseViewHolder helper, UserCenterEntity item) {
        // The data of a version row must be a String; any other object makes the cast throw
        // ClassCastException.
        helper.setText(R.id.tv_version,"当前版本 " + (String)item.getData());
        helper.addOnClickListener(R.id.tv_version);
    }

    private void setType1Data(BaseViewHolder helper, UserCenterEntity entity) {
        // Each binder's cast must match the data stored for its item type; a header row whose data
        // is not a UserCenterType1Bean throws ClassCastException here.
        UserCenterType1Bean bean = (UserCenterType1Bean)entity.getData();
        String textmoney = bean.getTextmoney();
        String money = bean.getMoney();
        String nickname = bean.getNickname();
        String levelname = bean.getLevelname();
        String userID = bean.getUserID();
        String avatar = bean.getAvatar();

        // The level name is wrapped in brackets, so "VIP" shows as "[VIP]". The other text fields
        // append "", so a null shows as "null", while userID is passed as is.
        helper.setText(R.id.tv_textmoney, textmoney + "")
                .setText(R.id.tv_money, money + "")
                .setText(R.id.tv_nickname, nickname + "")
                .setText(R.id.tv_levelname, "[" + levelname+ "]")
                .setText(R.id.tv_userID, userID);

        // Only the exact value "A" shows the left navigation view. Both branches set visibility,
        // so a recycled header does not keep the previous state.
        if (mallTxt.equals("A")){
            helper.setVisible(R.id.tv_leftnav,true);
        }else {
            helper.setVisible(R.id.tv_leftnav,false);
        }

        ShapeImageView img = helper.getView(R.id.img_avatar);
        imageLoader.displayImage(context,avatar,img);

        helper.addOnClickListener(R.id.tv_leftnav);
        helper.addOnClickListener(R.id.img_avatar);
    }

    private void setType2Data(BaseViewHolder helper, UserCenterEntity entity) {
        UserCenterType2Bean bean = (UserCenterType2Bean)entity.getData();

        ImageView iconclass = helper.getView(R.id.img_iconclass);
        TextView dotnum = helper.getView(R.id.tv_dotnum);
        setIcon(iconclass,bean.getIconclass());

        helper.setText(R.id.tv_text, bean.getText() + "");
        // Here dotnum is a String and must be non-null. "0" or an empty string hides the badge,
        // and any other value, such as "3", is shown as the badge text.
        if (bean.getDotnum().equals("0") || bean.getDotnum().equals("")){
            dotnum.setVisibility(View.GONE);
        }else {
            dotnum.setVisibility(View.VISIBLE);
            dotnum.setText(bean.getDotnum() + "");
        }

        helper.addOnClickListener(R.id.item_UserCenter_type2);
    }

    private void setType3Data(BaseViewHolder helper, UserCenterEntity entity) {
        // Up to four entries fill the four fixed boxes in list order; entries after the fourth are
        // not shown.
        List<UserCenterType3Bean> listBean = (List<UserCenterType3Bean>) entity.getData();

        LinearLayout box1 = helper.getView(R.id.ll_UserCenter_type3_1);
        LinearLayout box2 = helper.getView(R.id.ll_UserCenter_type3_2);
        LinearLayout box3 = helper.getView(R.id.ll_UserCenter_type3_3);
        LinearLayout box4 = helper.getView(R.id.ll_UserCenter_type3_4);

        // All boxes are hidden first so that a recycled row bound to a shorter list does not keep
        // boxes from an earlier, longer one. For example, a two-entry list leaves boxes 3 and 4
        // hidden.
        box1.setVisibility(View.GONE);
        box2.setVisibility(View.GONE);
        box3.setVisibility(View.GONE);
        box4.setVisibility(View.GONE);

        TextView dotnum1 = helper.getView(R.id.tv_dotnum_1);
        TextView dotnum2 = helper.getView(R.id.tv_dotnum_2);
        TextView dotnum3 = helper.getView(R.id.tv_dotnum_3);
        TextView dotnum4 = helper.getView(R.id.tv_dotnum_4);

        TextView textText1 = helper.getView(R.id.tv_text_1);
        TextView textText2 = helper.getView(R.id.tv_text_2);
        TextView textText3 = helper.getView(R.id.tv_text_3);
        TextView textText4 = helper.getView(R.id.tv_text_4);


        for (int i = 0; i < listBean.size(); i++) {
            switch (i){
                case 0:
                    box1.setVisibility(View.VISIBLE);
                    // Here dotnum is an int: zero hides the badge, and any other count, such as 5,
                    // is shown as "5".
                    if (listBean.get(i).getDotnum() == 0){
                        dotnum1.setVisibility(View.GONE);
                    }else {
                        dotnum1.setVisibility(View.VISIBLE);
                        dotnum1.setText(listBean.get(i).getDotnum() + "");
                    }

                    textText1.setText(listBean.get(i).getText() + "");
                    break;
                case 1:
                    box2.setVisibility(View.VISIBLE);
                    if (listBean.get(i).getDotnum() == 0){
                        dotnum2.setVisibility(View.GONE);
                    }else {
                        dotnum2.setVisibility(View.VISIBLE);
                        dotnum2.setText(listBean.get(i).getDotnum() + "");
                    }

                    textText2.setText(listBean.get(i).getText() + "");
                    break;
                case 2:
                    box3.setVisibility(View.VISIBLE);
                    if (listBean.get(i).getDotnum() == 0){
                        dotnum3.setVisibility(View.GONE);
                    }else {
                        dotnum3.setVisibility(View.VISIBLE);
                        dotnum3.setText(listBean.get(i).getDotnum() + "");
                    }

                    textText3.setText(listBean.get(i).getText() + "");

                    break;
                case 3:
                    box4.setVisibility(View.VISIBLE);
                    if (listBean.get(i).getDotnum() == 0){
                        dotnum4.setVisibility(View.GONE);
                    }else {
                        dotnum4.setVisibility(View.VISIBLE);
                        dotnum4.setText(listBean.get(i).getDotnum() + "");
                    }

                    textText4.setText(listBean.get(i).getText() + "");

                    break;
            }
        }

        // All four boxes are registered even when hidden, so the host tells entries apart by the
        // clicked view id.
        helper.addOnClickListener(R.id.ll_UserCenter_type3_1)
        .addOnClickListener(R.id.ll_UserCenter_type3_2)
        .addOnClickListener(R.id.ll_UserCenter_type3_3)
        .addOnClickListener(R.id.ll_UserCenter_type3_4);

    }

    /**
     * Type 4 rows, inflated from usercenter_type5, get no data or click binding.
     */
    private void setType4Data(BaseViewHolder helper, UserCenterEntity entity) {
    }

    /**
     * Type 5 rows ignore their data and only forward the logout and change-password buttons to the
     * host.
     */
    private void setType5Data(BaseViewHolder helper, UserCenterEntity entity) {
        helper.addOnClickListener(R.id.btn_logout)
                .addOnClickListener(R.id.btn_changepwd);
    }

    private void setType6Data(BaseViewHolder helper, UserCenterEntity entity) {
        UserCenterType6Bean bean = (UserCenterType6Bean)entity.getData();
        String title = bean.getTitle();
        // The encoded angle brackets are removed, so "&lt;Help&gt;" becomes "Help". title must be
        // non-null.
        title = title.replace("&gt;","").replace("&lt;","");

        helper.setText(R.id.tv_title,title + "");
        helper.addOnClickListener(R.id.item_UserCenter_type6);
    }

    private void setType7Data(BaseViewHolder helper, UserCenterEntity entity) {
        // Type 7 rows show a title and text from UserCenterType7Bean and forward taps on the whole
        // row.
        UserCenterType7Bean bean = (UserCenterType7Bean)entity.getData();

        helper.setText(R.id.tv_title, bean.getTitle() + "")
                .setText(R.id.tv_text, bean.getText() + "");
        helper.addOnClickListener(R.id.item_UserCenter_type7);
    }

    /**
     * Type 8 rows are one-pixel separators from item_one_px, with nothing to bind.
     */
    private void setType8Data(BaseViewHolder helper, UserCenterEntity entity) {
    }

    /**
     * Matches the icon class name exactly against nine known names, each giving a bundled
     * drawable. s must be non-null. An unknown name leaves the ImageView with whatever image it
     * already had, which may come from a recycled row.
     */
    private void setIcon(ImageView iconclass, String s) {
        switch (s){
            case "icon-list":
                iconclass.setImageResource(R.drawable.dingdan);
                break;
            case "icon-likefill":
                iconclass.setImageResource(R.drawable.l_youhuiquan);
                break;
            case "icon-group":
                iconclass.setImageResource(R.drawable.hehuoren);
                break;
            case "icon-creditlevel":
                iconclass.setImageResource(R.drawable.m_bi);
                break;
            case "icon-cart":
                iconclass.setImageResource(R.drawable.gouwuche);
                break;
            case "icon-like":
                iconclass.setImageResource(R.drawable.guanzhu);
                break;
            case "icon-footprint":
                iconclass.setImageResource(R.drawable.zuji);
                break;
            case "icon-notice":
                iconclass.setImageResource(R.drawable.xiaoxi);
                break;
            case "icon-address":
                iconclass.setImageResource(R.drawable.address);
                break;
        }
    }

}
