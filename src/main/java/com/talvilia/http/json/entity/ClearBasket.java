/*
 * Carries a client id, an author and an all flag as one value built in a single call.
 */
package com.talvilia.http.json.entity;

public class ClearBasket {
    private String id_client;
    private String author;
    private boolean all;


    /**
     * This is the only constructor, so every instance starts with all three fields set and cannot
     * be built empty and then filled through the setters.
     */
    public ClearBasket(String id_client, String author, boolean all){
        this.id_client = id_client;
        this.author = author;
        this.all = all;
    }

    public String getId_client() {
        return id_client;
    }

    public void setId_client(String id_client) {
        this.id_client = id_client;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isAll() {
        return all;
    }

    public void setAll(boolean all) {
        this.all = all;
    }
}
