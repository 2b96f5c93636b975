/*
 * Describes one order as text fields for the action, client, comment, contract, date, delivery
 * point, guid, number and id, plus a list of Goods lines. Each field is set and read through plain
 * accessors with no checks or conversion, so dates and identifiers stay in whatever text form the
 * caller supplies. Fields that were never set read as null.
 */
package com.talvilia.http.json.entity;

import java.util.List;

public class Order {
    private String action;
    private String clientID;
    private String comment;
    private String contract;
    private String date;
    private String deliveryPoint;
    /**
     * guid and id are separate fields; their accessors use uppercase names (getGUID, getID) over
     * the lowercase fields.
     */
    private String guid;
    private String number;
    private String id;
    /**
     * Holds the list object that was passed to setGoods; it stays null until then.
     */
    private List<Goods> goods;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getContract() {
        return contract;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDeliveryPoint() {
        return deliveryPoint;
    }

    public void setDeliveryPoint(String deliveryPoint) {
        this.deliveryPoint = deliveryPoint;
    }

    public String getGUID() {
        return guid;
    }

    public void setGUID(String GUID) {
        this.guid = GUID;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getID() {
        return id;
    }

    public void setID(String ID) {
        this.id = ID;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }
}
