/*
 * Holds an id and seven int settings, one for each order column (code, article, name,
 * manufacturer, count, price, sum), as a plain bean whose setters store values unchanged and whose
 * getters return them. Each field defaults to 0 through the implicit no-argument constructor, and
 * nothing here rejects negatives or stops two fields from holding the same number.
 */
package com.talvilia.xml.entity;

public class OrderSetConf {
    /**
     * Because equals is not overridden, two instances holding the same values are still unequal
     * under equals.
     */
    private int id;
    private int codeCol;
    private int articleCol;
    private int nameCol;
    private int manufacturerCol;
    private int countCol;
    private int priceCol;
    private int sumCol;

    public int getCodeCol() {
        return codeCol;
    }

    public void setCodeCol(int codeCol) {
        this.codeCol = codeCol;
    }

    public int getArticleCol() {
        return articleCol;
    }

    public void setArticleCol(int articleCol) {
        this.articleCol = articleCol;
    }

    public int getNameCol() {
        return nameCol;
    }

    public void setNameCol(int nameCol) {
        this.nameCol = nameCol;
    }

    public int getManufacturerCol() {
        return manufacturerCol;
    }

    public void setManufacturerCol(int manufacturerCol) {
        this.manufacturerCol = manufacturerCol;
    }

    public int getCountCol() {
        return countCol;
    }

    public void setCountCol(int countCol) {
        this.countCol = countCol;
    }

    public int getPriceCol() {
        return priceCol;
    }

    public void setPriceCol(int priceCol) {
        this.priceCol = priceCol;
    }

    public int getSumCol() {
        return sumCol;
    }

    public void setSumCol(int sumCol) {
        this.sumCol = sumCol;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
