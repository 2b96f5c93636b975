/*
 * Carries eight values for one order line: the guid, product_id, a count, a unit price, three more
 * integers and dateManuf. All eight are set together by the only constructor and are then read or
 * replaced through getters and setters. The counts and the price are boxed Integer and Float, so
 * each may be null and callers that unbox them must check first. No value is checked, converted or
 * derived.
 */
package com.talvilia.hibernate.entitys;

public class StatusOfShipment {

    private String guid;    //Идентификатор Заказа
    private String product_id;//Артикул
    private Integer accessCount; //Количество
    private Float accessPrice;   //Цена за единицу без скидки
    /**
     * Stored and returned exactly as passed, like ships and orderManuf.
     */
    private Integer shipped;
    private Integer ships;
    private Integer orderManuf;
    /**
     * Kept as a String, so no date format is checked or parsed.
     */
    private String dateManuf; //Дата поставки

    /**
     * There is no no-argument constructor, so every instance gets all eight values at creation,
     * though any of them may be null.
     */
    public StatusOfShipment(String guid, String product_id, Integer accessCount, Float accessPrice, Integer shipped, Integer ships, Integer orderManuf, String dateManuf) {
        this.guid = guid;
        this.product_id = product_id;
        this.accessCount = accessCount;
        this.accessPrice = accessPrice;
        this.shipped = shipped;
        this.ships = ships;
        this.orderManuf = orderManuf;
        this.dateManuf = dateManuf;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public Integer getAccessCount() {
        return accessCount;
    }

    public void setAccessCount(Integer accessCount) {
        this.accessCount = accessCount;
    }

    public Float getAccessPrice() {
        return accessPrice;
    }

    public void setAccessPrice(Float accessPrice) {
        this.accessPrice = accessPrice;
    }

    public Integer getShipped() {
        return shipped;
    }

    public void setShipped(Integer shipped) {
        this.shipped = shipped;
    }

    public Integer getShips() {
        return ships;
    }

    public void setShips(Integer ships) {
        this.ships = ships;
    }

    public Integer getOrderManuf() {
        return orderManuf;
    }

    public void setOrderManuf(Integer orderManuf) {
        this.orderManuf = orderManuf;
    }

    public String getDateManuf() {
        return dateManuf;
    }

    public void setDateManuf(String dateManuf) {
        this.dateManuf = dateManuf;
    }
}
