/*
 * Holds a list of Order values with a boolean state, bound from the JSON keys State and Orders or
 * filled one at a time through addOrder.
 */
package com.talvilia.http.json.entity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

public class Orders {
    private List<Order> Orders;
    private boolean state;


    @JsonCreator
    public Orders(@JsonProperty("State") boolean state, @JsonProperty("Orders") List<Order> orders) {
        this.state = state;
        this.Orders = orders;

    }

    /**
     * Starts with an empty list so addOrder works at once; the Jackson creator stores whatever
     * list it receives, so addOrder then needs that list to be non-null.
     */
    public Orders() {
        Orders = new ArrayList<>();
    }

    public List<Order> getOrders() {
        return Orders;
    }

    public void setOrders(List<Order> orders) {
        Orders = orders;
    }

    public void addOrder(Order order){
        Orders.add(order);
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
