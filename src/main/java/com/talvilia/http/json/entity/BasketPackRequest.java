/*
 * Wraps a BasketPack with a boolean flag, bound from the JSON keys State and Basket.
 */
package com.talvilia.http.json.entity;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

public class BasketPackRequest {
    private boolean state;
    private BasketPack basket;


    /**
     * Keys here are capitalised, unlike the lowercase keys inside BasketPack; with no no-arg
     * constructor, Jackson must use this creator.
     */
    @JsonCreator
    public BasketPackRequest(@JsonProperty("State") boolean state, @JsonProperty("Basket") BasketPack basket) {
        this.state = state;
        this.basket = basket;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public BasketPack getBasket() {
        return basket;
    }

    public void setBasket(BasketPack basket) {
        this.basket = basket;
    }
}
