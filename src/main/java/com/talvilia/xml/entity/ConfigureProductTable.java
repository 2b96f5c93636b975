/*
 * Holds per-column display settings for a product table as a plain mutable bean: sixteen columns,
 * each with an int width and a boolean visible flag, plus an int id. Every setter stores its
 * argument unchanged and every getter returns the stored value, so there is no validation,
 * derivation or shared logic between members. With no declared constructor, the implicit public
 * no-argument one creates an instance whose widths and id are 0 and whose flags are false until
 * setters run. Boolean accessors use the is prefix, so JavaBeans introspection maps, for example,
 * isCodeColVisible and setCodeColVisible to a property named codeColVisible.
 */
package com.talvilia.xml.entity;

/**
 * Widths and visibility are independent fields, so setting a column's flag to false leaves its
 * width untouched, and the stored width is still there when the flag is set back to true.
 */
public class ConfigureProductTable {

    /**
     * Identifier of this settings record; no code here assigns or checks it, so it stays 0 unless
     * setId is called.
     */
    private int id;
    /**
     * Column widths are plain ints with no unit or range enforced here; a zero or negative value
     * is stored as given, and each width defaults to 0.
     */
    private int codeColWidth;
    private int articleColWidth;
    private int nameColWidth;
    private int manufacturerColWidth;
    /**
     * Names with underscores, such as kolvo_nalColWidth, carry through unchanged into their
     * accessor names, so property names derived from the getters keep the underscore.
     */
    private int kolvo_nalColWidth;
    private int kolvo_beznalColWidth;
    private int priceColWidth;
    private int priceClColWidth;
    private int priceMRCColWidth;
    private int saleColWidth;
    private int commentColWidth;
    private int holdColWidth;
    private int transitColWidth;
    private int vendorstockColWidth;
    private int unitColWidth;
    private int pricedataColWidth;
    /**
     * Visibility flags, one for each width field above and in the same column order; each defaults
     * to false, so a freshly built instance reports every column as not visible.
     */
    private boolean codeColVisible;
    private boolean articleColVisible;
    private boolean nameColVisible;
    private boolean manufacturerColVisible;
    private boolean kolvo_nalColVisible;
    private boolean kolvo_beznalColVisible;
    private boolean priceColVisible;
    private boolean priceClColVisible;
    private boolean priceMRCColVisible;
    private boolean saleColVisible;
    private boolean commentColVisible;
    private boolean holdColVisible;
    private boolean transitColVisible;
    private boolean vendorstockColVisible;
    private boolean unitColVisible;
    private boolean pricedataColVisible;

    /**
     * Returns the stored width as is, giving 0 if setCodeColWidth was never called.
     */
    public int getCodeColWidth() {
        return codeColWidth;
    }

    /**
     * Accepts any int, including negatives, with no clamping; the same holds for every width
     * setter in this class.
     */
    public void setCodeColWidth(int codeColWidth) {
        this.codeColWidth = codeColWidth;
    }

    public int getArticleColWidth() {
        return articleColWidth;
    }

    public void setArticleColWidth(int articleColWidth) {
        this.articleColWidth = articleColWidth;
    }

    public int getNameColWidth() {
        return nameColWidth;
    }

    public void setNameColWidth(int nameColWidth) {
        this.nameColWidth = nameColWidth;
    }

    public int getManufacturerColWidth() {
        return manufacturerColWidth;
    }

    public void setManufacturerColWidth(int manufacturerColWidth) {
        this.manufacturerColWidth = manufacturerColWidth;
    }

    public int getKolvo_nalColWidth() {
        return kolvo_nalColWidth;
    }

    public void setKolvo_nalColWidth(int kolvo_nalColWidth) {
        this.kolvo_nalColWidth = kolvo_nalColWidth;
    }

    public int getKolvo_beznalColWidth() {
        return kolvo_beznalColWidth;
    }

    public void setKolvo_beznalColWidth(int kolvo_beznalColWidth) {
        this.kolvo_beznalColWidth = kolvo_beznalColWidth;
    }

    public int getPriceColWidth() {
        return priceColWidth;
    }

    public void setPriceColWidth(int priceColWidth) {
        this.priceColWidth = priceColWidth;
    }

    public int getPriceClColWidth() {
        return priceClColWidth;
    }

    public void setPriceClColWidth(int priceClColWidth) {
        this.priceClColWidth = priceClColWidth;
    }

    public int getPriceMRCColWidth() {
        return priceMRCColWidth;
    }

    public void setPriceMRCColWidth(int priceMRCColWidth) {
        this.priceMRCColWidth = priceMRCColWidth;
    }

    public int getSaleColWidth() {
        return saleColWidth;
    }

    public void setSaleColWidth(int saleColWidth) {
        this.saleColWidth = saleColWidth;
    }

    public int getCommentColWidth() {
        return commentColWidth;
    }

    public void setCommentColWidth(int commentColWidth) {
        this.commentColWidth = commentColWidth;
    }

    public int getHoldColWidth() {
        return holdColWidth;
    }

    public void setHoldColWidth(int holdColWidth) {
        this.holdColWidth = holdColWidth;
    }

    /**
     * Boolean accessors are named is… rather than get…, which is the JavaBeans form for primitive
     * boolean properties.
     */
    public boolean isCodeColVisible() {
        return codeColVisible;
    }

    /**
     * Changes only the flag and leaves codeColWidth as it was; every visibility setter behaves
     * this way for its own column.
     */
    public void setCodeColVisible(boolean codeColVisible) {
        this.codeColVisible = codeColVisible;
    }

    public boolean isArticleColVisible() {
        return articleColVisible;
    }

    public void setArticleColVisible(boolean articleColVisible) {
        this.articleColVisible = articleColVisible;
    }

    public boolean isNameColVisible() {
        return nameColVisible;
    }

    public void setNameColVisible(boolean nameColVisible) {
        this.nameColVisible = nameColVisible;
    }

    public boolean isManufacturerColVisible() {
        return manufacturerColVisible;
    }

    public void setManufacturerColVisible(boolean manufacturerColVisible) {
        this.manufacturerColVisible = manufacturerColVisible;
    }

    public boolean isKolvo_nalColVisible() {
        return kolvo_nalColVisible;
    }

    public void setKolvo_nalColVisible(boolean kolvo_nalColVisible) {
        this.kolvo_nalColVisible = kolvo_nalColVisible;
    }

    public boolean isKolvo_beznalColVisible() {
        return kolvo_beznalColVisible;
    }

    public void setKolvo_beznalColVisible(boolean kolvo_beznalColVisible) {
        this.kolvo_beznalColVisible = kolvo_beznalColVisible;
    }

    public boolean isPriceColVisible() {
        return priceColVisible;
    }

    public void setPriceColVisible(boolean priceColVisible) {
        this.priceColVisible = priceColVisible;
    }

    public boolean isPriceClColVisible() {
        return priceClColVisible;
    }

    public void setPriceClColVisible(boolean priceClColVisible) {
        this.priceClColVisible = priceClColVisible;
    }

    public boolean isPriceMRCColVisible() {
        return priceMRCColVisible;
    }

    public void setPriceMRCColVisible(boolean priceMRCColVisible) {
        this.priceMRCColVisible = priceMRCColVisible;
    }

    public boolean isSaleColVisible() {
        return saleColVisible;
    }

    public void setSaleColVisible(boolean saleColVisible) {
        this.saleColVisible = saleColVisible;
    }

    public boolean isCommentColVisible() {
        return commentColVisible;
    }

    public void setCommentColVisible(boolean commentColVisible) {
        this.commentColVisible = commentColVisible;
    }

    public boolean isHoldColVisible() {
        return holdColVisible;
    }

    public void setHoldColVisible(boolean holdColVisible) {
        this.holdColVisible = holdColVisible;
    }

    /**
     * The accessors for transit, vendorstock, unit and pricedata come after the visibility
     * accessors of the earlier columns rather than beside them, so the order of methods here does
     * not follow the order of the fields.
     */
    public int getTransitColWidth() {
        return transitColWidth;
    }

    public void setTransitColWidth(int transitColWidth) {
        this.transitColWidth = transitColWidth;
    }

    public boolean isTransitColVisible() {
        return transitColVisible;
    }

    public void setTransitColVisible(boolean transitColVisible) {
        this.transitColVisible = transitColVisible;
    }

    public int getVendorstockColWidth() {
        return vendorstockColWidth;
    }

    public void setVendorstockColWidth(int vendorstockColWidth) {
        this.vendorstockColWidth = vendorstockColWidth;
    }

    public int getUnitColWidth() {
        return unitColWidth;
    }

    public void setUnitColWidth(int unitColWidth) {
        this.unitColWidth = unitColWidth;
    }

    public boolean isVendorstockColVisible() {
        return vendorstockColVisible;
    }

    public void setVendorstockColVisible(boolean vendorstockColVisible) {
        this.vendorstockColVisible = vendorstockColVisible;
    }

    public boolean isUnitColVisible() {
        return unitColVisible;
    }

    public void setUnitColVisible(boolean unitColVisible) {
        this.unitColVisible = unitColVisible;
    }

    public boolean isPricedataColVisible() {
        return pricedataColVisible;
    }

    public void setPricedataColVisible(boolean pricedataColVisible) {
        this.pricedataColVisible = pricedataColVisible;
    }

    public int getPricedataColWidth() {
        return pricedataColWidth;
    }

    public void setPricedataColWidth(int pricedataColWidth) {
        this.pricedataColWidth = pricedataColWidth;
    }

    /**
     * The id has no link to the column settings; equals and hashCode are not overridden, so two
     * instances with the same id and the same settings are still unequal under equals.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
