/*
 * Describes one facet line for a product: id_product with kol and kratno counts, plus an optional
 * author and addDate.
 */
package com.talvilia.http.json.entity;

public class FacetJSON {
    private String id_product;
    /**
     * kol and kratno are Integer rather than int, so they stay null when left unset.
     */
    private Integer kol;
    private Integer kratno;
    private String author;
    /**
     * Kept as plain text; nothing here parses or checks the date.
     */
    private String addDate;

    /**
     * Leaves author and addDate null.
     */
    public FacetJSON(String id_product,     Integer kol,Integer kratno) {
        this.id_product = id_product;
        this.kol = kol;
        this.kratno = kratno;
    }

    public FacetJSON(String id_product,     Integer kol,Integer kratno, String author, String addDate) {
        this.id_product = id_product;
        this.kol = kol;
        this.kratno = kratno;
        this.author = author;
        this.addDate = addDate;
    }

    /**
     * BasketPack's creator takes a List of FacetJSON and no creator is marked here, so Jackson
     * builds each element through this constructor and the setters.
     */
    public FacetJSON() {
    }

    public String getId_product() {
        return id_product;
    }

    public void setId_product(String id_product) {
        this.id_product = id_product;
    }

    public Integer getKol() {
        return kol;
    }

    public void setKol(Integer kol) {
        this.kol = kol;
    }

    public Integer getKratno() {
        return kratno;
    }

    public void setKratno(Integer kratno) {
        this.kratno = kratno;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }
}
