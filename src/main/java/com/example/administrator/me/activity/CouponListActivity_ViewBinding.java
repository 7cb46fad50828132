/*
 * Connects CouponListActivity to its layout. The constructor finds ten views by id and assigns
 * them to the activity's fields. It then attaches click listeners to the back button and to the
 * three tab containers, and all of these listeners call onViewClicked. The four clicked views are
 * kept in fields so that unbind can detach their listeners and drop every reference. unbind may
 * run only once, and a second call throws.
 */
package com.example.administrator.me.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.administrator.me.R;

public class CouponListActivity_ViewBinding implements Unbinder {
  private CouponListActivity target;

  private View view2131230953;

  private View view2131231060;

  private View view2131231061;

  private View view2131231062;

  @UiThread
  public CouponListActivity_ViewBinding(CouponListActivity target) {
    // With no root given, views are looked up from the activity window's decor view. The activity
    // therefore calls ButterKnife.bind only after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CouponListActivity_ViewBinding(final CouponListActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field when the id is absent from the layout
    // or the view has a different type.
    target.tvHead = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tvHead'", TextView.class);
    target.tvNotUse = Utils.findRequiredViewAsType(source, R.id.tv_not_use, "field 'tvNotUse'", TextView.class);
    target.llNotUse = Utils.findRequiredViewAsType(source, R.id.ll_not_use, "field 'llNotUse'", LinearLayout.class);
    target.tvAlreadyUse = Utils.findRequiredViewAsType(source, R.id.tv_already_use, "field 'tvAlreadyUse'", TextView.class);
    target.llAlreadyUse = Utils.findRequiredViewAsType(source, R.id.ll_already_use, "field 'llAlreadyUse'", LinearLayout.class);
    target.tvAlreadyPass = Utils.findRequiredViewAsType(source, R.id.tv_already_pass, "field 'tvAlreadyPass'", TextView.class);
    target.llAlreadyPass = Utils.findRequiredViewAsType(source, R.id.ll_already_pass, "field 'llAlreadyPass'", LinearLayout.class);
    target.couponRecyclerview = Utils.findRequiredViewAsType(source, R.id.coupon_recyclerview, "field 'couponRecyclerview'", RecyclerView.class);
    target.tvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMore'", TextView.class);
    target.refreshCoupon = Utils.findRequiredViewAsType(source, R.id.refresh_coupon, "field 'refreshCoupon'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onViewClicked'");
    view2131230953 = view;
    // DebouncingOnClickListener collapses rapid repeated clicks into one, so a quick double tap
    // calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_1, "method 'onViewClicked'");
    view2131231060 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_2, "method 'onViewClicked'");
    view2131231061 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_3, "method 'onViewClicked'");
    view2131231062 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CouponListActivity target = this.target;
    // Clearing target before anything else makes a second unbind throw, instead of touching fields
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHead = null;
    target.tvNotUse = null;
    target.llNotUse = null;
    target.tvAlreadyUse = null;
    target.llAlreadyUse = null;
    target.tvAlreadyPass = null;
    target.llAlreadyPass = null;
    target.couponRecyclerview = null;
    target.tvMore = null;
    target.refreshCoupon = null;

    // Removing the listeners stops these views from holding references back to the activity
    // through the anonymous classes.
    view2131230953.setOnClickListener(null);
    view2131230953 = null;
    view2131231060.setOnClickListener(null);
    view2131231060 = null;
    view2131231061.setOnClickListener(null);
    view2131231061 = null;
    view2131231062.setOnClickListener(null);
    view2131231062 = null;
  }
}
