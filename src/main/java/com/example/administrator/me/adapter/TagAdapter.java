/*
 * Builds tag views in code: each tag is a TextView whose text colour and border follow its
 * selected state. getView copies a bean's message and checked flag into a reused or new TextView,
 * and onlyAddAll appends beans and refreshes. The colours come from a ColorStateList and a
 * StateListDrawable keyed on state_selected, so calling setSelected alone switches a view between
 * the checked and normal looks.
 */
package com.example.administrator.me.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.me.allsort_entity.TagBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选标签 for FlowTagLayout: one TextView per tag, drawn red while selected. A tag checked in its
 * bean is handed over selected, and FlowTagLayout starts with it selected.
 */
public class TagAdapter<T extends TagBean> extends BaseAdapter {
    /**
     * Used for both the text and the border of a selected tag. NORMAL_COLOR covers only unselected
     * text; the unselected border uses its own colour literal in newTagView.
     */
    private static final int CHECKED_COLOR = Color.parseColor("#fd5454");
    private static final int NORMAL_COLOR = Color.parseColor("#333333");

    private Context context;
    /**
     * Starts empty and is never cleared here; it only grows through onlyAddAll.
     */
    private List<T> list = new ArrayList<>();

    public TagAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The cast of convertView expects every recycled view to be a TextView made by newTagView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = newTagView();
        }
        textView.setText(list.get(position).getMsg());
        // The selected state is set from the bean on every bind, so a recycled view never keeps
        // the previous tag's selection.
        textView.setSelected(list.get(position).isChecked());
        return textView;
    }

    /**
     * Adds the tags after those already shown.
     */
    public void onlyAddAll(List<T> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    private TextView newTagView() {
        // Sizes below are given in dp and multiplied by density. For example, at density 2.0 the
        // 5dp margins become 10px and the 12dp side padding becomes 24px.
        float dp = context.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(context);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) (5 * dp), (int) (5 * dp), (int) (5 * dp), (int) (5 * dp));
        textView.setLayoutParams(params);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setPadding((int) (12 * dp), (int) (5 * dp), (int) (12 * dp), (int) (5 * dp));
        // The selected entry comes first because a ColorStateList uses the first state set that
        // matches. The empty set matches every state, so putting it first would hide
        // CHECKED_COLOR.
        textView.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{CHECKED_COLOR, NORMAL_COLOR}));
        StateListDrawable background = new StateListDrawable();
        // Same ordering rule as the text colours: the state_selected entry must be added before
        // the catch-all empty state set.
        background.addState(new int[]{android.R.attr.state_selected}, frame(CHECKED_COLOR, dp));
        background.addState(new int[]{}, frame(Color.parseColor("#cccccc"), dp));
        textView.setBackground(background);
        return textView;
    }

    /**
     * Builds a white rounded box with a 1dp outline, cast to int, so at density 1.5 the stroke is
     * 1px, with a 4dp corner radius.
     */
    private static GradientDrawable frame(int color, float dp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setStroke((int) dp, color);
        drawable.setCornerRadius(4 * dp);
        return drawable;
    }
}
