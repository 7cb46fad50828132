/*
 * Models the coupons usable for an order, nested as reply, then data object, then coupon entries.
 * Each coupon keeps its server fields read-only and adds one mutable select flag, so the choice
 * lives on the coupon objects themselves. A freshly built list starts with every flag false.
 */
package com.example.administrator.me.shopcar_entity;

import java.util.List;

/**
 * 下单可用的优惠券: {"code":0,"message":"...","data":{"coupons":[{"id","backtype","discount",
 * "backmoney","couponname","timestr"}]}}
 * backtype 0 立减 (backmoney is the amount), 1 折扣 (discount is the rate out of 10).
 */
public class CouponSelectBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CouponsBean> coupons;

        public List<CouponsBean> getCoupons() {
            return coupons;
        }

        public static class CouponsBean {
            private String id;
            /**
             * Example: backtype 1 with discount "9" reads as 9 out of 10, that is 90% of the
             * price; backtype 0 with backmoney "5" takes 5 off.
             */
            private int backtype;
            private String discount;
            private String backmoney;
            private String couponname;
            private String timestr;
            /**
             * Not in the JSON: set on the coupon the user picked.
             */
            private boolean select;

            public String getId() {
                return id;
            }

            public int getBacktype() {
                return backtype;
            }

            public String getDiscount() {
                return discount;
            }

            public String getBackmoney() {
                return backmoney;
            }

            public String getCouponname() {
                return couponname;
            }

            public String getTimestr() {
                return timestr;
            }

            public boolean isSelect() {
                return select;
            }

            /**
             * Sets this coupon's flag only and does not clear the others, so keeping a single
             * selection depends on the caller resetting the rest.
             */
            public void setSelect(boolean select) {
                this.select = select;
            }
        }
    }
}
