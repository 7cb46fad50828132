/*
 * Lists announcements followed by a footer row, using BaseMultiItemQuickAdapter, which picks each
 * row's layout from the entity's item type. The constructor registers a layout for each of the two
 * types, and convert dispatches on the same type. Announcement rows get a thumbnail, title and
 * creation time and register their container for child clicks. Footer rows show the item_footer
 * layout with nothing bound.
 */
package com.example.administrator.me.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.usercenter_entity.MessageAnnouncementEntity;
import com.example.administrator.me.usercenter_entity.MessageAnnouncementItemEntity;
import com.example.administrator.me.utils.GlideImageLoader;

import java.util.List;

public class MessageAnnouncementAdapter extends BaseMultiItemQuickAdapter<MessageAnnouncementEntity,BaseViewHolder> {
    private Context context;
    private GlideImageLoader imageLoader = new GlideImageLoader();

    public MessageAnnouncementAdapter(List<MessageAnnouncementEntity> data, Context context) {
        super(data);
        this.context = context;
        // item type 0: announcement item, 1: footer
        addItemType(MessageAnnouncementEntity.Type_item, R.layout.item_message_announcement);
        addItemType(MessageAnnouncementEntity.Type_footer,R.layout.item_footer);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageAnnouncementEntity item) {

        switch (item.getItemType()){
            case MessageAnnouncementEntity.Type_item:
                setItemData(helper,item);
                break;
            case MessageAnnouncementEntity.Type_footer:
                setFooterData(helper,item);
                break;
        }
    }

    /**
     * The footer is shown exactly as inflated; it needs no data.
     */
    private void setFooterData(BaseViewHolder helper, MessageAnnouncementEntity item) {

    }

    private void setItemData(BaseViewHolder helper, MessageAnnouncementEntity item) {
        MessageAnnouncementItemEntity itemEntity = item.getData();
        String title = itemEntity.getTitle();
        String thumb = itemEntity.getThumb();
        String createtime = itemEntity.getCreatetime();
        ImageView imageView = helper.getView(R.id.img_MessageAnnouncement);
        // thumb goes to the loader as given, with no StringUtil.URL_ prefix.
        imageLoader.displayImage(context,thumb,imageView);
        // Concatenating with "" turns a null title or creation time into the text "null" instead
        // of failing.
        helper.setText(R.id.tv_MessageAnnouncement_title,""+title)
                .setText(R.id.tv_MessageAnnouncement_date,""+createtime);
        // The row container is reported through the child-click listener.
        helper.addOnClickListener(R.id.rl_item_MessageAnnouncement);
    }
}
