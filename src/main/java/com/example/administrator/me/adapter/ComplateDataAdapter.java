/*
 * Builds the profile-completion form as a list of text-field rows (type 0), a province/city/area
 * row (type 9) and a user header (type 14), each bound from its own bean. Text rows write what the
 * user types straight back into their bean through a TextWatcher, so the bean list holds the
 * form's current values rather than the views. The region row and the header only display values
 * and register child clicks; picking a region and binding a phone are left to whoever handles the
 * list's child clicks.
 */
package com.example.administrator.me.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.ComplateDataEntity.ComplateDataEntity;
import com.example.administrator.me.ComplateDataEntity.ComplateData_Bean0;
import com.example.administrator.me.ComplateDataEntity.ComplateData_Bean9;
import com.example.administrator.me.ComplateDataEntity.ComplateData_BeanUserIcon;
import com.example.administrator.me.R;
import com.example.administrator.me.utils.GlideImageLoader;

import java.util.List;

/**
 * 完善资料
 */
public class ComplateDataAdapter extends BaseMultiItemQuickAdapter<ComplateDataEntity,BaseViewHolder>{

    private GlideImageLoader imageLoader = new GlideImageLoader();
    private Context context;

    public ComplateDataAdapter(List<ComplateDataEntity> data, Context context) {
        super(data);
        this.context = context;

        //0:文本输入 9:省市区选择 14:用户信息
        addItemType(0, R.layout.item_complate_0);
        addItemType(9,R.layout.item_complate_9);
        addItemType(14,R.layout.item_complate_usericon);
    }

    @Override
    protected void convert(BaseViewHolder helper, ComplateDataEntity item) {

        // Types other than 0, 9 and 14 have no layout registered and are not bound here.
        switch (item.getItemType()){
            case 0:
                setType0Data(helper,item);
                break;
            case 9:
                setType9Data(helper,item);
                break;
            case 14:
                setUserMsgData(helper,item);
                break;
        }

    }

    /**
     * The header shows the avatar, the nickname and the phone state. A null or empty mobile
     * switches both texts to the unbound wording. Otherwise the number is shown with the bound
     * label and the link text offers to change it, so "123" reads "123(已绑定)".
     */
    private void setUserMsgData(BaseViewHolder helper, ComplateDataEntity item) {

        ComplateData_BeanUserIcon data = (ComplateData_BeanUserIcon) item.getData();
        String nickname = data.getNickname();
        String mobile = data.getMobile();
        String avatar = data.getAvatar();

        ImageView img = helper.getView(R.id.img_ComplateData_typeIcon);
        imageLoader.displayImage(context,avatar,img);

        TextView tv_mobile = helper.getView(R.id.tv_ComplateData_typeIcon_mobile);
        TextView tv_changeMobile = helper.getView(R.id.tv_ComplateData_typeIcon_changeMobile);
        if(mobile==null || mobile.equals("") ){
            tv_mobile.setText("(未绑定)");
            tv_changeMobile.setText("去绑定");
        }else{
            tv_mobile.setText(mobile+"(已绑定)");
            tv_changeMobile.setText("更换绑定");
        }

        helper.setText(R.id.tv_ComplateData_typeIcon_username,nickname);
        helper.addOnClickListener(R.id.tv_ComplateData_typeIcon_changeMobile)
                .addOnClickListener(R.id.ll_ComplateData_typeIcon);

    }

    private void setType9Data(BaseViewHolder helper, ComplateDataEntity item) {

        ComplateData_Bean9 data = (ComplateData_Bean9) item.getData();
        String tp_name = data.getTp_name();
        int tp_must = data.getTp_must();//是否必填
        String province = data.getProvince();
        String city = data.getCity();
        String area = data.getArea();

        // The region is the three parts joined with no separator, and a null part prints as
        // "null".
        helper.setText(R.id.tv_ComplateData_type9_filed,""+tp_name)
                .setText(R.id.tv_ComplateData_type9_province,province+city+area);

        TextView textView = helper.getView(R.id.tv_ComplateData_type9_isMust);
        // Only tp_must 1 shows the required marker. Both branches set visibility so a recycled row
        // does not keep another field's marker.
        if(tp_must == 1){
            textView.setVisibility(View.VISIBLE);
        }else{
            textView.setVisibility(View.GONE);
        }


        // Only the region text is clickable, and the tap goes to the list's child-click listener.
        helper.addOnClickListener(R.id.tv_ComplateData_type9_province);


    }

    private void setType0Data(BaseViewHolder helper, ComplateDataEntity item) {

        // Declared final so the anonymous watcher below can capture this row's bean, which makes
        // edits land in the bean of the row being bound now.
        final ComplateData_Bean0 data = (ComplateData_Bean0) item.getData();
        String tp_name = data.getTp_name();
        int tp_must = data.getTp_must();//是否必填
        String placeholder = data.getPlaceholder();
        String text_data = data.getText_data();


        EditText editText = helper.getView(R.id.et_ComplateData_type0_data);
        // The watcher of the item this recycled row showed before is taken off first, so the text
        // set below and what is typed go to this item alone.
        if(editText.getTag() instanceof TextWatcher){
            editText.removeTextChangedListener((TextWatcher) editText.getTag());
        }
        // The placeholder becomes the hint, and a null placeholder shows as "null" through the ""
        // prefix.
        editText.setHint(""+placeholder);
        // A null or empty value clears the field, so a recycled row does not keep another item's
        // text.
        if(text_data==null || text_data.equals(""))
        {
            editText.setText("");
        }else{
            editText.setText(""+text_data);
        }
        // What is typed is kept in the item, so it outlives the row being scrolled away and is
        // what the activity checks and submits.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                data.setText_data(s.toString());
            }
        };
        editText.addTextChangedListener(watcher);
        // The watcher is kept in the view's tag so the next bind of this EditText can find it and
        // remove it. For that check to work, the tag must not be used for anything else on this
        // view.
        editText.setTag(watcher);

        TextView textView = helper.getView(R.id.tv_ComplateData_type0_isMust);
        // Same required-marker rule as the region row.
        if(tp_must == 1){
            textView.setVisibility(View.VISIBLE);
        }else{
            textView.setVisibility(View.GONE);
        }

        helper.setText(R.id.tv_ComplateData_type0_filed,""+tp_name);


    }
}
