/*
 * A product entry read from JSON. Jackson calls the annotated constructor and matches each
 * parameter to the property of the same name. There are no setters, so the values stay as
 * constructed and the getters only return them.
 */
package com.talvilia.http.json.entity;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

public class ProductJSON {
    private String id_product;
    private int count;
    /**
     * A float holds decimal amounts only approximately; for example, 0.1 has no exact float value.
     */
    private float price;
    private String author;
    /**
     * Kept as text; no date parsing happens here.
     */
    private String addDate;

    @JsonCreator
    public ProductJSON(@JsonProperty("id_product") String id_product, @JsonProperty("count") int count, @JsonProperty("price") float price,
                       @JsonProperty("author") String author, @JsonProperty("addDate") String addDate) {
        this.id_product = id_product;
        this.count = count;
        this.price = price;
        this.author = author;
        this.addDate = addDate;
    }

    public String getId_product() {
        return id_product;
    }

    public int getCount() {
        return count;
    }

    public float getPrice() {
        return price;
    }

    public String getAuthor() {
        return author;
    }

    public String getAddDate() {
        return addDate;
    }
}
