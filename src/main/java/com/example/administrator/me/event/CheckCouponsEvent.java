/*
 * Event carrying one selected coupon bean. Unlike most events here, a setter lets the payload be
 * replaced after construction.
 */
package com.example.administrator.me.event;

import com.example.administrator.me.shopcar_entity.CouponSelectBean;

public class CheckCouponsEvent {
    private CouponSelectBean.DataBean.CouponsBean couponsBean;
    /**
     * The coupon is stored as given with no null check, so getCouponsBean may return null.
     */
    public CheckCouponsEvent(CouponSelectBean.DataBean.CouponsBean couponsBean){
        this.couponsBean=couponsBean;
    }

    public CouponSelectBean.DataBean.CouponsBean getCouponsBean() {
        return couponsBean;
    }

    public void setCouponsBean(CouponSelectBean.DataBean.CouponsBean couponsBean) {
        this.couponsBean = couponsBean;
    }
}
