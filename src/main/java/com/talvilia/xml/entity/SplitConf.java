/*
 * Stores an id and two float spreads as a plain bean; both spreads default to 0.0f and are kept at
 * float precision, so a value such as 0.1 is held only approximately.
 */
package com.talvilia.xml.entity;

public class SplitConf {
    private int id;
    private float catalogSpread;
    private float orderSpread;

    public float getCatalogSpread() {
        return catalogSpread;
    }

    public void setCatalogSpread(float catalogSpread) {
        this.catalogSpread = catalogSpread;
    }

    public float getOrderSpread() {
        return orderSpread;
    }

    public void setOrderSpread(float orderSpread) {
        this.orderSpread = orderSpread;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
