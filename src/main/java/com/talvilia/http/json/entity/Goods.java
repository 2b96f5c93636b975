/*
 * Carries one order line: an identifier, price, quantity and a list of Packs, with plain getters
 * and setters. Order holds a list of these. The GUID accessors read and write the lowercase guid
 * field.
 */
package com.talvilia.http.json.entity;

import java.util.List;

public class Goods {
    private String guid;
    private double price;
    private int qty;
    private List<Packs> packs;

    public String getGUID() {
        return guid;
    }

    public void setGUID(String GUID) {
        this.guid = GUID;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public List<Packs> getPacks() {
        return packs;
    }

    public void setPacks(List<Packs> packs) {
        this.packs = packs;
    }
}
