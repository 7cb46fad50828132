/*
 * Pairs a store bean with an int position; setters can replace either value after construction.
 */
package com.example.administrator.me.homepage_entity;

public class StoreEntity {
    private StoreBean storeBean;

    public StoreEntity(StoreBean storeBean, int position) {
        this.storeBean = storeBean;
        this.position = position;
    }

    /**
     * Declared after the constructor but still assigned there, because Java field order does not
     * affect constructor assignment.
     */
    private int position;

    public StoreBean getStoreBean() {
        return storeBean;
    }

    public void setStoreBean(StoreBean storeBean) {
        this.storeBean = storeBean;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
