/*
 * Models the cart reply's data object: the check-all flag, the total price, an empty flag and the
 * list of cart entries. Each ListBean carries the same eighteen fields as ShopCarItemEntity but
 * has only getters, so an entry that must change after loading has to be moved into that type,
 * whose constructor takes the same values.
 */
package com.example.administrator.me.shopcar_entity;

import java.util.List;

/**
 * 购物车列表, read from the "data" object:
 * {"ischeckall":false,"totalprice":"0.00","empty":false,"list":[{"id","total","goodsid",...}]}
 */
public class ShopCarListBean {
    private boolean ischeckall;
    /**
     * totalprice stays as the server-formatted string, such as "0.00", and nothing here recomputes
     * it when items change.
     */
    private String totalprice;
    /**
     * empty and list are separate values, and nothing here checks one against the other.
     */
    private boolean empty;
    private List<ListBean> list;

    public boolean isIscheckall() {
        return ischeckall;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public boolean isEmpty() {
        return empty;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Static nested class, so entries can be built without an outer instance. Its field order
     * matches ShopCarItemEntity's constructor parameters, so the getters can be passed across one
     * by one in sequence.
     */
    public static class ListBean {
        private String id;
        private String total;
        private String goodsid;
        private String stock;
        private String optionstock;
        private String title;
        private String thumb;
        private String marketprice;
        private String productprice;
        private String optiontitle;
        private String optionid;
        private String specs;
        private String minbuy;
        private String unit;
        private String merchid;
        private String merchsale;
        /**
         * selected is text, not a boolean, unlike ischeckall above.
         */
        private String selected;
        private String totalmaxbuy;

        public String getId() {
            return id;
        }

        public String getTotal() {
            return total;
        }

        public String getGoodsid() {
            return goodsid;
        }

        public String getStock() {
            return stock;
        }

        public String getOptionstock() {
            return optionstock;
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

        public String getOptiontitle() {
            return optiontitle;
        }

        public String getOptionid() {
            return optionid;
        }

        public String getSpecs() {
            return specs;
        }

        public String getMinbuy() {
            return minbuy;
        }

        public String getUnit() {
            return unit;
        }

        public String getMerchid() {
            return merchid;
        }

        public String getMerchsale() {
            return merchsale;
        }

        public String getSelected() {
            return selected;
        }

        public String getTotalmaxbuy() {
            return totalmaxbuy;
        }
    }
}
