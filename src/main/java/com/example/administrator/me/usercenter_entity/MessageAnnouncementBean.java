/*
 * Models a paged message and notice list reply: code and message at the top, then a page count and
 * list inside data, with one ListBean per entry. Every entry field, including status, createtime
 * and iswxapp, is kept as a String, so callers parse or compare text.
 * MessageAnnouncementItemEntity's constructor takes the same eleven values in the same order.
 */
package com.example.administrator.me.usercenter_entity;

import java.util.List;

/**
 * 消息和公告列表: {"code":0,"message":"...","data":{"pagecount":1,"list":[{"id","uniacid",
 * "displayorder","title","thumb","link","detail","status","createtime","shopid","iswxapp"}]}}
 */
public class MessageAnnouncementBean {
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
        /**
         * pagecount is the only numeric field in DataBean; the list entries hold strings only.
         */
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
            private String uniacid;
            /**
             * displayorder is text, so sorting it as a string puts "10" before "9"; parse it first
             * to sort by number.
             */
            private String displayorder;
            private String title;
            private String thumb;
            private String link;
            private String detail;
            private String status;
            /**
             * createtime is text as well, and nothing here converts it to a date or number.
             */
            private String createtime;
            private String shopid;
            private String iswxapp;

            public String getId() {
                return id;
            }

            public String getUniacid() {
                return uniacid;
            }

            public String getDisplayorder() {
                return displayorder;
            }

            public String getTitle() {
                return title;
            }

            public String getThumb() {
                return thumb;
            }

            public String getLink() {
                return link;
            }

            public String getDetail() {
                return detail;
            }

            public String getStatus() {
                return status;
            }

            public String getCreatetime() {
                return createtime;
            }

            public String getShopid() {
                return shopid;
            }

            public String getIswxapp() {
                return iswxapp;
            }
        }
    }
}
