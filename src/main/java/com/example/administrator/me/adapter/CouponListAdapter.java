/*
 * Binds a list of coupon records into RecyclerView rows. One status string, passed to the
 * constructor, sets the action label and colours for the whole list. onCreateViewHolder inflates
 * coupon_list_item and MyViewHolder looks up its views once; onBindViewHolder then fills them from
 * the record at the bound position. A listener registered through setOnItemClickListener gets taps
 * on the action label only. The tap handler is attached at bind time, so set the listener before
 * rows are bound, or refresh the list afterwards, for taps to be reported.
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
import com.example.administrator.me.usercenter_entity.CouponListBean;

import java.util.List;

public class CouponListAdapter extends RecyclerView.Adapter<CouponListAdapter.MyViewHolder> {
    private Context context;
    private List<CouponListBean.DataBean.ListBean> list;
    /**
     * Selects the row style: "" gives the "use now" look, "used" and "past" give the greyed looks.
     * It must be non-null, because onBindViewHolder calls equals on it.
     */
    private String status;

    public CouponListAdapter(Context context, List<CouponListBean.DataBean.ListBean> list,String status) {
        this.list = list;
        this.context = context;
        this.status = status;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CouponListAdapter.MyViewHolder holder, final int position) {
        CouponListBean.DataBean.ListBean entity = list.get(position);
        holder.moneyTv.setText(entity.get_backmoney());
        holder.limitTv.setText(entity.getTitle2());
        holder.titleTv.setText(entity.getCouponname());
        holder.contentTv.setText(entity.getTitle5());
        // Prefixes the validity-period label to the record's time string.
        holder.timeTv.setText("有效期:"+entity.getTimestr());

        // Status is fixed for the adapter, so every row takes the same branch. Each branch sets
        // the label text, its colour, its background and the strip background, so a recycled
        // holder is fully restyled.
        if (status.equals("")){
            holder.useTv.setText("立即使用");
            holder.useTv.setTextColor(context.getResources().getColor(R.color.croci));
            holder.useTv.setBackground(context.getResources().getDrawable(R.drawable.use_bg));
            holder.llBg.setBackgroundColor(context.getResources().getColor(R.color.croci));
        } else if (status.equals("used")){
            holder.useTv.setText("已使用");
            holder.useTv.setTextColor(context.getResources().getColor(R.color.editColor));
            holder.useTv.setBackground(context.getResources().getDrawable(R.drawable.use_bg1));
            holder.llBg.setBackgroundColor(context.getResources().getColor(R.color.editColor));
        }else if (status.equals("past")){
            holder.useTv.setText("已过期");
            holder.useTv.setTextColor(context.getResources().getColor(R.color.editColor));
            holder.useTv.setBackground(context.getResources().getDrawable(R.drawable.use_bg1));
            holder.llBg.setBackgroundColor(context.getResources().getColor(R.color.editColor));
        }

        // The listener is read at bind time; if it is still null, this row gets no click handler.
        if (mItemClickListener != null) {
            holder.useTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at click time, not the captured bind position,
                    // so the index stays right after inserts or removals that did not rebind this
                    // row. It is RecyclerView.NO_POSITION (-1) while the row is being removed.
                    int position = holder.getAdapterPosition();
                    mItemClickListener.onItemClick(position, v);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    /**
     * Holds the row's views, looked up once per inflated row, so binding does not search the view
     * tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView moneyTv;
        TextView limitTv;
        TextView titleTv;
        TextView contentTv;
        TextView timeTv;
        TextView useTv;
        LinearLayout llBg;

        public MyViewHolder(View itemView) {
            super(itemView);
            moneyTv = itemView.findViewById(R.id.tv_money);
            limitTv = itemView.findViewById(R.id.tv_limit);
            titleTv = itemView.findViewById(R.id.tv_title);
            contentTv = itemView.findViewById(R.id.tv_contenet);
            timeTv = itemView.findViewById(R.id.tv_time);
            useTv = itemView.findViewById(R.id.tv_use);
            llBg = itemView.findViewById(R.id.ll_bg);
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
