/*
 * Holds one client's basket as JSON: a client id with lists of products and facets, bound by
 * Jackson through the annotated constructor and read back through the getters.
 */
package com.talvilia.http.json.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

public class BasketPack {
    private String id_client;
    private List<ProductJSON> products;
    private List<FacetJSON> facets;


    /**
     * Jackson calls this with the keys id_client, products and facets; each list is stored by
     * reference as given.
     */
    @JsonCreator
    public BasketPack(@JsonProperty("id_client") String id_client,@JsonProperty("products") List<ProductJSON> products, @JsonProperty("facets") List<FacetJSON> facets) {
        this.id_client = id_client;
        this.products = products;
        this.facets = facets;
    }

    /**
     * Leaves every field null, so callers must set the lists before reading them.
     */
    public BasketPack() {
    }

    public List<ProductJSON> getProducts() {
        return products;
    }

    public void setProducts(List<ProductJSON> products) {
        this.products = products;
    }

    public List<FacetJSON> getFacets() {
        return facets;
    }

    public void setFacets(List<FacetJSON> facets) {
        this.facets = facets;
    }

    public String getId_client() {
        return id_client;
    }

    public void setId_client(String id_client) {
        this.id_client = id_client;
    }
}
