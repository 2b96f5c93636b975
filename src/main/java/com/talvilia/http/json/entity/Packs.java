/*
 * Pairs a Pack number with a Qty, read from the JSON keys Pack and Qty.
 */
package com.talvilia.http.json.entity;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

public class Packs {
    private int Pack;
    private int Qty;

    /**
     * No no-arg constructor exists, so Jackson must build instances through this creator; the
     * setters only change values afterwards.
     */
    @JsonCreator
    public Packs(@JsonProperty("Pack") int Pack,@JsonProperty("Qty") int Qty) {
        this.Pack = Pack;
        this.Qty = Qty;
    }

    public int getPack() {
            return Pack;
        }

    public void setPack(int pack) {
            Pack = pack;
        }

    public int getQty() {
            return Qty;
        }

    public void setQty(int qty) {
            Qty = qty;
        }
    }
