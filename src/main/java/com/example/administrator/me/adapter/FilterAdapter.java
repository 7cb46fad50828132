/*
 * Renders filter options as text rows in a BaseQuickAdapter. Each name is drawn in the checked
 * colour when its entity is checked and in the unchecked colour otherwise. The whole row is
 * registered as a child-click target, so the host's item-child listener is where selection changes
 * are handled.
 */
package com.example.administrator.me.adapter;

import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.me.R;
import com.example.administrator.me.allsort_entity.FilterEntity;

import java.util.List;

public class FilterAdapter extends BaseQuickAdapter<FilterEntity, BaseViewHolder> {
    /**
     * Parsed with Color.parseColor on every bind, so both must stay in a form parseColor accepts,
     * such as #RRGGBB, or binding throws IllegalArgumentException.
     */
    private String checkedColor = "#fd5454";
    private String uncheckedColor = "#666666";

    public FilterAdapter(@LayoutRes int layoutResId, @Nullable List<FilterEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FilterEntity item) {
        TextView textView = helper.getView(R.id.tv_FilterItem);

        helper.setText(R.id.tv_FilterItem,item.getName());
        if (item.isChecked()){
            textView.setTextColor(Color.parseColor(checkedColor));
        }else {
            textView.setTextColor(Color.parseColor(uncheckedColor));
        }
        // The adapter never changes isChecked itself. The child-click listener must update the
        // entity and refresh the adapter for the colour to change.
        helper.addOnClickListener(R.id.item_Filter);
    }
}
