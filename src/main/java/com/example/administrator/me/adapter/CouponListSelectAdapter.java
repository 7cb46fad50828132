/*
 * Shows coupons the user can pick from, using the same coupon_list_item layout as the plain coupon
 * list. Each row is marked chosen or not from its record's own select flag. onBindViewHolder
 * formats the amount by backtype, hides the limit line and attaches the registered listener to the
 * whole row. To change which row shows as selected, the caller must flip the flag in the data and
 * refresh the adapter. Taps are reported only for rows bound after setOnItemClickListener was
 * called.
 */
package com.example.administrator.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.me.R;
import com.example.administrator.me.shopcar_entity.CouponSelectBean;

import java.util.List;

public class CouponListSelectAdapter extends RecyclerView.Adapter<CouponListSelectAdapter.MyViewHolder> {
    private Context context;
    private List<CouponSelectBean.DataBean.CouponsBean> list;

    public CouponListSelectAdapter(Context context, List<CouponSelectBean.DataBean.CouponsBean> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        CouponSelectBean.DataBean.CouponsBean data = list.get(position);

        // Hidden on every row; this list shows no limit line.
        holder.limitTv.setVisibility(View.GONE);
        // backtype 1 shows the bare amount and backtype 0 prefixes ￥. For example, backmoney 10
        // shows "10" in the first case and "￥10" in the second.
        if (data.getBacktype()==1){
            holder.moneyTv.setText(data.getBackmoney()+"");
        }else if (data.getBacktype()==0){
            holder.moneyTv.setText("￥"+data.getBackmoney());
        }
        holder.titleTv.setText(data.getCouponname());
        holder.timeTv.setText("有效期:"+data.getTimestr());
        // Default label; the select-state branch below sets it again.
        holder.useTv.setText("选择");

        if (mItemClickListener != null) {
            // The listener goes on the whole row container, not just the label as in the plain
            // coupon list.
            holder.llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position at click time, so it stays valid after structural changes
                    // that did not rebind this row.
                    int position = holder.getAdapterPosition();
                    mItemClickListener.onItemClick(position, v);
                }
            });
        }

        // Both branches set the label and the background, so a recycled row always ends up showing
        // this record's own select state.
        if (data.isSelect()){
            holder.useTv.setText("已选择");
            holder.llItem.setBackground(context.getResources().getDrawable(R.drawable.coupon_bg));
        }else {
            holder.useTv.setText("选择");
            holder.llItem.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView moneyTv;
        TextView limitTv;
        TextView titleTv;
        TextView contentTv;
        TextView timeTv;
        TextView useTv;
        LinearLayout llItem;

        public MyViewHolder(View itemView) {
            super(itemView);
            moneyTv = itemView.findViewById(R.id.tv_money);
            limitTv = itemView.findViewById(R.id.tv_limit);
            titleTv = itemView.findViewById(R.id.tv_title);
            contentTv = itemView.findViewById(R.id.tv_contenet);
            timeTv = itemView.findViewById(R.id.tv_time);
            useTv = itemView.findViewById(R.id.tv_use);
            llItem = itemView.findViewById(R.id.ll_item);
        }

    }

    // 定义点击事件接口       在这里点击按钮使用,可以点击指定按钮或者整个item
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * Null until setOnItemClickListener is called.
     */
    protected OnItemClickListener mItemClickListener;

    // 在自定义适配器中，添加 setOnItemClickListener 方法
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

}
