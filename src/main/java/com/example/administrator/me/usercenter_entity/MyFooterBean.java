/*
 * Models a paged browsing-history reply: code and message at the top, a page count and list inside
 * data, and one ListBean per visited goods item. Entry fields are all Strings, including the
 * prices and createtime, so any sorting or arithmetic needs parsing first. Each entry also carries
 * a merchant name beside the merchant id.
 */
package com.example.administrator.me.usercenter_entity;

import java.util.List;

/**
 * 我的足迹列表: {"code":0,"message":"...","data":{"pagecount":1,"list":[{"id","goodsid","title",
 * "thumb","marketprice","productprice","createtime","merchid","merchname"}]}}
 */
public class MyFooterBean {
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
         * Static nested class, creatable without an outer instance.
         */
        public static class ListBean {
            private String id;
            private String goodsid;
            private String title;
            private String thumb;
            /**
             * marketprice and productprice are separate strings, so a value such as "12.50" must
             * go through Double.parseDouble or BigDecimal before it is compared with the other.
             */
            private String marketprice;
            private String productprice;
            private String createtime;
            private String merchid;
            private String merchname;

            public String getId() {
                return id;
            }

            public String getGoodsid() {
                return goodsid;
            }

            public String getTitle() {
                return title;
            }

            public String getThumb() {
                return thumb;
            }

            public String getMarketprice() {
                return marketprice;
            }

            public String getProductprice() {
                return productprice;
            }

            public String getCreatetime() {
                return createtime;
            }

            public String getMerchid() {
                return merchid;
            }

            public String getMerchname() {
                return merchname;
            }
        }
    }
}
