/*
 * Models the user's coupon list reply as data, then list, then one ListBean per coupon holding
 * five display strings. There are no setters or constructors, and the reply's code and message are
 * not kept.
 */
package com.example.administrator.me.usercenter_entity;

import java.util.List;

/**
 * 我的优惠券 (r=sale.coupon.my.getlist_new): {"code":0,"message":"...","data":{"pagecount":1,
 * "list":[{"_backmoney","title2","couponname","title5","timestr"}]}}
 */
public class CouponListBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            /**
             * The leading underscore in _backmoney follows the key shown in the class comment, and
             * the getter get_backmoney keeps the same spelling.
             */
            private String _backmoney;
            private String title2;
            private String couponname;
            private String title5;
            private String timestr;

            public String get_backmoney() {
                return _backmoney;
            }

            public String getTitle2() {
                return title2;
            }

            public String getCouponname() {
                return couponname;
            }

            public String getTitle5() {
                return title5;
            }

            public String getTimestr() {
                return timestr;
            }
        }
    }
}
