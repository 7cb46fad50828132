/*
 * Builds the home page list from section entries. Header entries carry a numeric type and a
 * payload in getHeadData; plain entries carry a GoodsEntity in t. For types 0 to 8, convertHead
 * leaves at most one of nine pre-laid-out containers visible and fills it: a banner, a horizontal
 * menu strip backed by FourItemAdapter, a title, one goods card, blocks with no bound data, a
 * picture, or a notice marquee. convert fills ordinary goods rows. Header and goods clicks reach
 * the adapter's child-click listener, while menu taps are posted as messages to the Handler given
 * to the constructor.
 */
package com.example.administrator.me.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.homepage_entity.BannerEntity;
import com.example.administrator.me.homepage_entity.GoodsEntity;
import com.example.administrator.me.homepage_entity.HomePageEntity;
import com.example.administrator.me.homepage_entity.MenuEntity;
import com.example.administrator.me.homepage_entity.NoticeEntity;
import com.example.administrator.me.homepage_entity.PictureEntity;
import com.example.administrator.me.homepage_entity.TitleEntity;
import com.example.administrator.me.utils.GlideImageLoader;
import com.example.administrator.me.utils.StringUtil;
import com.sunfusheng.marqueeview.MarqueeView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.List;

public class HomePageAdapter extends BaseSectionQuickAdapter<HomePageEntity,BaseViewHolder> {
    private Context context;
    private GlideImageLoader imageLoader = new GlideImageLoader();
    /**
     * Both this and the adapter field below are replaced on every type-1 header bind, so they
     * refer only to the most recently bound menu strip.
     */
    private LinearLayoutManager layoutManager;
    private FourItemAdapter adapter;
    /**
     * Receives menu-tap messages; it must be non-null by the time a menu item is tapped.
     */
    private Handler handler;

    /**
     * layoutResId inflates plain goods rows and sectionHeadResId inflates header rows.
     */
    public HomePageAdapter(int layoutResId, int sectionHeadResId, List<HomePageEntity> data,Context context,Handler handler) {
        super(layoutResId, sectionHeadResId, data);
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, HomePageEntity item) {
        //视图
        LinearLayout ll_type0 = helper.getView(R.id.ll_type0);
        LinearLayout ll_type1 = helper.getView(R.id.ll_type1);
        LinearLayout ll_type2 = helper.getView(R.id.ll_type2);
        RelativeLayout rl_type3 = helper.getView(R.id.rl_type3);
        LinearLayout ll_type4 = helper.getView(R.id.ll_type4);
        LinearLayout ll_type5 = helper.getView(R.id.ll_type5);
        LinearLayout ll_type6 = helper.getView(R.id.ll_type6);
        LinearLayout ll_type7 = helper.getView(R.id.ll_type7);
        LinearLayout ll_type8 = helper.getView(R.id.ll_type8);

        int type = item.getType();
        // Header views are recycled across types, so each case hides the other eight containers.
        // Without that, a reused holder could show the previous type's container as well. A type
        // outside 0 to 8 changes nothing.
        switch (type){
            case 0:
                ll_type0.setVisibility(View.VISIBLE);
                ll_type1.setVisibility(View.GONE);
                ll_type2.setVisibility(View.GONE);
                rl_type3.setVisibility(View.GONE);
                ll_type4.setVisibility(View.GONE);
                ll_type5.setVisibility(View.GONE);
                ll_type6.setVisibility(View.GONE);
                ll_type7.setVisibility(View.GONE);
                ll_type8.setVisibility(View.GONE);

                //banner
                List<BannerEntity> listBanner = (List<BannerEntity>) item.getHeadData();
                // The payload must be a List<BannerEntity>; the cast is unchecked, so a wrong
                // payload fails only when an element is read. URLs without "http" get the
                // StringUtil.URL_ prefix.
                List<String> images = new ArrayList<>();
                for (int i = 0; i < listBanner.size(); i++) {
                    if (listBanner.get(i).getImgurl().contains("http")){
                        images.add(listBanner.get(i).getImgurl());
                    }else {
                        images.add(StringUtil.URL_ +listBanner.get(i).getImgurl());
                    }
                }
                Banner banner = helper.getView(R.id.banner_homepage);
                // A new loader and a new configuration are applied to the banner on every bind of
                // this header.
                banner.setImageLoader(new GlideImageLoader());
                banner.setImages(images);
                banner.setBannerAnimation(Transformer.DepthPage);
                // Auto-play with a 5000 ms delay, so the slide changes every five seconds.
                banner.isAutoPlay(true);
                banner.setDelayTime(5000);
                banner.setIndicatorGravity(BannerConfig.CENTER);

                // start is called last so the banner runs with the images and settings set above.
                banner.start();
                break;
            case 1:
                ll_type0.setVisibility(View.GONE);
                ll_type1.setVisibility(View.VISIBLE);
                ll_type2.setVisibility(View.GONE);
                rl_type3.setVisibility(View.GONE);
                ll_type4.setVisibility(View.GONE);
                ll_type5.setVisibility(View.GONE);
                ll_type6.setVisibility(View.GONE);
                ll_type7.setVisibility(View.GONE);
                ll_type8.setVisibility(View.GONE);

                // final so the click handler can index into it. The position from the child click
                // matches this list because FourItemAdapter is built on the same list.
                final List<MenuEntity> menuList = (List<MenuEntity>) item.getHeadData();
                RecyclerView rvFour = helper.getView(R.id.rv_fourItem);
                // A new layout manager and FourItemAdapter are created on each bind, replacing
                // whatever the recycled RecyclerView held.
                layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
                rvFour.setLayoutManager(layoutManager);
                adapter = new FourItemAdapter(R.layout.four_item, menuList, context);
                rvFour.setAdapter(adapter);

                adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                        MenuEntity menuEntity = menuList.get(position);
                        // obtainMessage takes a pooled Message tied to this Handler. It carries
                        // what = 2 and the tapped MenuEntity in obj, and the Handler's owner
                        // decides the action.
                        Message message = handler.obtainMessage();
                        message.what = 2;
                        message.obj = menuEntity;
                        handler.sendMessage(message);
                    }
                });
                break;
            case 2:
                ll_type0.setVisibility(View.GONE);
                ll_type1.setVisibility(View.GONE);
                ll_type2.setVisibility(View.VISIBLE);
                rl_type3.setVisibility(View.GONE);
                ll_type4.setVisibility(View.GONE);
                ll_type5.setVisibility(View.GONE);
                ll_type6.setVisibility(View.GONE);
                ll_type7.setVisibility(View.GONE);
                ll_type8.setVisibility(View.GONE);

                // The payload must be a TitleEntity here.
                TitleEntity entity = (TitleEntity) item.getHeadData();
                helper.setText(R.id.tv_title, entity.getTitle());
                // The whole title container is reported through the child-click listener.
                helper.addOnClickListener(R.id.ll_type2);
                break;
            case 3:
                ll_type0.setVisibility(View.GONE);
                ll_type1.setVisibility(View.GONE);
                ll_type2.setVisibility(View.GONE);
                rl_type3.setVisibility(View.VISIBLE);
                ll_type4.setVisibility(View.GONE);
                ll_type5.setVisibility(View.GONE);
                ll_type6.setVisibility(View.GONE);
                ll_type7.setVisibility(View.GONE);
                ll_type8.setVisibility(View.GONE);

                GoodsEntity goodsEntity = (GoodsEntity) item.getHeadData();
                String title = goodsEntity.getTitle();
                String cost = goodsEntity.getPrice();
                String imgUrl = goodsEntity.getThumb();
                // Same relative-URL rule as the banner: prefix StringUtil.URL_ unless the value
                // contains "http".
                String img = imgUrl.contains("http") ? imgUrl : StringUtil.URL_ + imgUrl;
                ImageView imgType3 = helper.getView(R.id.img_type3);
                imageLoader.displayImage(context, img, imgType3);
                // The price gets a ￥ prefix; for example, price "12.50" shows "￥12.50".
                helper.setText(R.id.tv_type3_title, title)
                        .setText(R.id.tv_type3_cost, "￥"+cost);
                helper.addOnClickListener(R.id.rl_type3);
                break;
            case 4:
                ll_type0.setVisibility(View.GONE);
                ll_type1.setVisibility(View.GONE);
                ll_type2.setVisibility(View.GONE);
                rl_type3.setVisibility(View.GONE);
                ll_type4.setVisibility(View.VISIBLE);
                ll_type5.setVisibility(View.GONE);
                ll_type6.setVisibility(View.GONE);
                ll_type7.setVisibility(View.GONE);
                ll_type8.setVisibility(View.GONE);

                // Type 4 binds no data; its container is only made clickable.
                helper.addOnClickListener(R.id.ll_type4);
                break;
            // Types 5 and 6 only switch visibility; no data is bound and no click is registered.
            case 5:
                ll_type0.setVisibility(View.GONE);
                ll_type1.setVisibility(View.GONE);
                ll_type2.setVisibility(View.GONE);
                rl_type3.setVisibility(View.GONE);
                ll_type4.setVisibility(View.GONE);
                ll_type5.setVisibility(View.VISIBLE);
                ll_type6.setVisibility(View.GONE);
                ll_type7.setVisibility(View.GONE);
                ll_type8.setVisibility(View.GONE);
                break;
            case 6:
                ll_type0.setVisibility(View.GONE);
                ll_type1.setVisibility(View.GONE);
                ll_type2.setVisibility(View.GONE);
                rl_type3.setVisibility(View.GONE);
                ll_type4.setVisibility(View.GONE);
                ll_type5.setVisibility(View.GONE);
                ll_type6.setVisibility(View.VISIBLE);
                ll_type7.setVisibility(View.GONE);
                ll_type8.setVisibility(View.GONE);
                break;
            case 7:
                ll_type0.setVisibility(View.GONE);
                ll_type1.setVisibility(View.GONE);
                ll_type2.setVisibility(View.GONE);
                rl_type3.setVisibility(View.GONE);
                ll_type4.setVisibility(View.GONE);
                ll_type5.setVisibility(View.GONE);
                ll_type6.setVisibility(View.GONE);
                ll_type7.setVisibility(View.VISIBLE);
                ll_type8.setVisibility(View.GONE);
                PictureEntity pictureEntity = (PictureEntity) item.getHeadData();
                ImageView imgPicture = helper.getView(R.id.img_picture);
                // The picture URL goes to the loader's setBackground as given, with no
                // StringUtil.URL_ prefix added.
                imageLoader.setBackground(context,pictureEntity.getImgurl(),imgPicture);
                break;
            case 8:
                ll_type0.setVisibility(View.GONE);
                ll_type1.setVisibility(View.GONE);
                ll_type2.setVisibility(View.GONE);
                rl_type3.setVisibility(View.GONE);
                ll_type4.setVisibility(View.GONE);
                ll_type5.setVisibility(View.GONE);
                ll_type6.setVisibility(View.GONE);
                ll_type7.setVisibility(View.GONE);
                ll_type8.setVisibility(View.VISIBLE);

                List<NoticeEntity> noticeList = (List<NoticeEntity>) item.getHeadData();
                List<String> noticeArray = new ArrayList<>();
                for (int i = 0; i < noticeList.size(); i++) {
                    // Concatenating with "" turns a null title into the text "null" instead of
                    // failing.
                    noticeArray.add(""+noticeList.get(i).getTitle());
                }
                MarqueeView marqueeView = helper.getView(R.id.marqueeView);
                // An empty notice list hides the container, so a type-8 header with no notices
                // shows no content.
                if (noticeArray.size() > 0){
                    marqueeView.startWithList(noticeArray);
                }else {
                    ll_type8.setVisibility(View.GONE);
                }
                break;
        }

    }

    @Override
    protected void convert(BaseViewHolder helper, HomePageEntity item) {
        // Plain rows must carry a GoodsEntity in t; any other object fails this cast.
        GoodsEntity entity = (GoodsEntity) item.t;
        String url = entity.getThumb();
        String title = entity.getTitle();
        String price = entity.getPrice();
        ImageView imgView = helper.getView(R.id.img_item);
        if (url.contains("http")){
            imageLoader.displayImage(context, url, imgView);
        }else {
            // Normal rows prefix StringUtil.URL_, as the header rows do.
            imageLoader.displayImage(context, StringUtil.URL_ + url, imgView);
        }
        helper.setText(R.id.tv_item_title, title)
                .setText(R.id.tv_item_price, "￥"+price);
        // The whole goods row is reported through the child-click listener.
        helper.addOnClickListener(R.id.item_group);
    }
}
