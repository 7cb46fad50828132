/*
 * Models a paged address-list reply in three levels: status code and message at the top, a page
 * count and list inside data, and one ListBean per saved address. Every address field is a String,
 * including flags such as isdefault and deleted, so callers compare text rather than booleans.
 * AddressItemBean's constructor takes these fifteen values in the same order as ListBean declares
 * them.
 */
package com.example.administrator.me.usercenter_entity;

import java.util.List;

/**
 * 收货地址列表: {"code":0,"message":"...","data":{"pagecount":1,"list":[{"id","uniacid","openid",
 * "realname","mobile","province","city","area","address","isdefault","zipcode","deleted","street",
 * "datavalue","streetdatavalue"}]}}
 */
public class AddressBean {
    /**
     * code is the numeric status and message the text that goes with it; nothing here interprets
     * either value.
     */
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int pagecount;
        private List<ListBean> list;

        public int getPagecount() {
            return pagecount;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Static nested class, creatable without an outer instance. province, city, area, street
         * and address are separate strings, and nothing here joins them into one line.
         */
        public static class ListBean {
            private String id;
            private String uniacid;
            private String openid;
            private String realname;
            private String mobile;
            private String province;
            private String city;
            private String area;
            private String address;
            /**
             * isdefault and deleted are text flags, so a check must compare with equals; using ==
             * would test object identity, not content.
             */
            private String isdefault;
            private String zipcode;
            private String deleted;
            private String street;
            private String datavalue;
            private String streetdatavalue;

            public String getId() {
                return id;
            }

            public String getUniacid() {
                return uniacid;
            }

            public String getOpenid() {
                return openid;
            }

            public String getRealname() {
                return realname;
            }

            public String getMobile() {
                return mobile;
            }

            public String getProvince() {
                return province;
            }

            public String getCity() {
                return city;
            }

            public String getArea() {
                return area;
            }

            public String getAddress() {
                return address;
            }

            public String getIsdefault() {
                return isdefault;
            }

            public String getZipcode() {
                return zipcode;
            }

            public String getDeleted() {
                return deleted;
            }

            public String getStreet() {
                return street;
            }

            public String getDatavalue() {
                return datavalue;
            }

            public String getStreetdatavalue() {
                return streetdatavalue;
            }
        }
    }
}
