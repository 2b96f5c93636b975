/*
 * Holds one product record as plain fields and turns it into string rows for two table layouts,
 * each paired by position with a static header array. The full constructor does not store every
 * value as given: it divides kolvo_nal, kolvo_beznal, transit, vendorstock and sale by 3, and
 * divides pricecl and pricemrc by 4.4 before rounding them to two decimals with round. The setters
 * and the no-argument constructor store values unchanged, so the same object can hold scaled or
 * unscaled numbers depending on how it was filled. toArrayUp and toArray read the fields through
 * the getters each time they are called.
 */
package com.talvilia.hibernate.entitys;

public class Products {

    private String  id;
    private String  code;
    private String  article;    //артикул
    private String  name;       //наименование
    private String  description;//описание
    private String  features;   //характеристика
    private String  manufacturer;//производитель
    private int  kolvo_nal; //количество наличного
    /**
     * Like kolvo_nal, this is divided by 3 with integer truncation when set by the full
     * constructor, and toArrayUp adds it to kolvo_nal.
     */
    private int     kolvo_beznal;
    private float   price;
    /**
     * Stored after division by 4.4 and rounding to two decimals when it comes through the full
     * constructor, but unchanged when it comes through setPricecl.
     */
    private float   pricecl;
    /**
     * Scaled the same way as pricecl, but not shown in either row array.
     */
    private float   pricemrc;
    private String  group_id;
    private String  price_groupe_id;
    private int transit;
    private int hit;
    /**
     * Boxed, so it stays null after the no-argument constructor; the full constructor divides it
     * by 3 in float arithmetic, keeping the fraction.
     */
    private Float sale;
    private int comment;
    private int hold;
    private String lowername;
    private int vendorstock;
    private String unit;
    private String pricedata;
    private int star;
    private String classid;
    private int brand;

    /**
     * Ten headers that match the ten entries of toArrayUp by index, so reordering one without the
     * other misaligns the table.
     */
    public static String[] columnsUp = {"Код","Артикул","Номенклатура","Производитель","Ед. изм.","Цена","Наличие","Транзит","У произв.","Количество"};

    /**
     * Null strings among the first five entries become empty text, and the numeric entries cannot
     * be null. A null group_id goes through String.valueOf and becomes the text "null". The
     * Наличие entry is the sum of both counts, so 3 and 2 give "5".
     */
    public String[] toArrayUp(){
        String[] array = {
                code != null?getCode():"",
                article != null?getArticle():"",
                name != null?getName():"",
                manufacturer != null?getManufacturer():"",
                unit != null?getUnit():"",
                String.valueOf(getPrice()),
                String.valueOf(getKolvo_nal()+getKolvo_beznal()),
                String.valueOf(getTransit()),
                String.valueOf(getVendorstock()),
                String.valueOf(getGroup_id())
        };
        return array;}

    /**
     * Eight headers paired by index with the entries of toArray.
     */
    public static String[] columns = {"Код","Артикул","Наименование","Производитель","Цена","Цена клиента","Кол-во нал.","Кол-во безнал."};

    /**
     * Unlike toArrayUp, this passes the string fields through without null checks, so a null code,
     * article, name or manufacturer stays null in the array; the two counts are shown separately,
     * not summed.
     */
    public String[] toArray(){
        String[] array = {
                getCode(),
                getArticle(),
                getName(),
                getManufacturer(),
                String.valueOf(getPrice()),
                String.valueOf(getPricecl()),
                String.valueOf(getKolvo_nal()),
                String.valueOf(getKolvo_beznal())
        };
        return array;
    }

    /**
     * Rounds half up to scale decimal places. For scale 1 or more, pow becomes 10 to the power
     * scale. The value is multiplied by pow, one is added when the fractional part is at least
     * 0.5, and the int cast drops the rest before dividing back by pow. Example: 2.346 with scale
     * 2 gives pow 100 and tmp about 234.6; the fraction is over 0.5, so 235.6 is cast to 235,
     * giving 2.35.
     */
    private float round(double number, int scale){
        int pow = 10;
        for (int i = 1; i < scale; i++)
            pow *= 10;
        double tmp = number * pow;
        return (float) ( (int) ((tmp - (int) tmp) >= 0.5f ? tmp + 1 : tmp) ) / pow;
    }

    /**
     * Leaves every int and float at zero and every String and sale at null, with no scaling
     * applied.
     */
    public Products(){
    }

    /**
     * Most arguments are stored as given; the scaled ones are traced below. The sale argument must
     * be non-null, because sale/3 unboxes it and a null would throw NullPointerException.
     */
    public Products(String id, String code, String article, String name, String description, String features, String manufacturer, int kolvo_nal, int kolvo_beznal, float price, float pricecl, float pricemrc, String group_id, String price_groupe_id, int transit, int hit, Float sale, int comment, int hold, String lowername, int vendorstock, String unit, String pricedata, int star, String classid, int brand) {
        this.id = id;
        this.code = code;
        this.article = article;
        this.name = name;
        this.description = description;
        this.features = features;
        this.manufacturer = manufacturer;
        // Integer division truncates, so 10 becomes 3 and 2 becomes 0; the same holds for
        // kolvo_beznal, transit and vendorstock.
        this.kolvo_nal = kolvo_nal/3;
        this.kolvo_beznal = kolvo_beznal/3;
        this.price = price;
        // The division by 4.4 is done in double and round then keeps two decimals, so a quotient
        // of about 2.346 is stored as 2.35.
        this.pricecl = round(pricecl/4.4, 2);
        this.pricemrc = round(pricemrc/4.4, 2);
        this.group_id = group_id;
        this.price_groupe_id = price_groupe_id;
        this.transit = transit/3;
        this.hit = hit;
        // Float division keeps the fraction, so 1.0 becomes about 0.333 rather than 0.
        this.sale = sale/3;
        this.comment = comment;
        this.hold = hold;
        this.lowername = lowername;
        this.vendorstock = vendorstock/3;
        this.unit = unit;
        this.pricedata = pricedata;
        this.star = star;
        this.classid = classid;
        this.brand = brand;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public int getKolvo_nal() {
        return kolvo_nal;
    }

    /**
     * Stores the raw value; the constructor's division by 3 does not happen here.
     */
    public void setKolvo_nal(int kolvo_nal) {
        this.kolvo_nal = kolvo_nal;
    }

    public int getKolvo_beznal() {
        return kolvo_beznal;
    }

    public void setKolvo_beznal(int kolvo_beznal) {
        this.kolvo_beznal = kolvo_beznal;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getPrice_groupe_id() {
        return price_groupe_id;
    }

    public void setPrice_groupe_id(String price_groupe_id) {
        this.price_groupe_id = price_groupe_id;
    }

    public int getHit() {
        return hit;
    }

    public void setHit(int hit) {
        this.hit = hit;
    }

    public int getTransit() {
        return transit;
    }

    public void setTransit(int transit) {
        this.transit = transit;
    }

    public float getPricemrc() {
        return pricemrc;
    }

    public void setPricemrc(float pricemrc) {
        this.pricemrc = pricemrc;
    }

    public float getPricecl() {
        return pricecl;
    }

    /**
     * Stores the value as passed, with no division by 4.4 and no rounding.
     */
    public void setPricecl(float pricecl) {
        this.pricecl = pricecl;
    }

    public Float getSale() {
        return sale;
    }

    /**
     * Accepts null, unlike the full constructor, which needs a non-null sale.
     */
    public void setSale(Float sale) {
        this.sale = sale;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getHold() {
        return hold;
    }

    public void setHold(int hold) {
        this.hold = hold;
    }

    public String getLowername() {
        return lowername;
    }

    public void setLowername(String lowername) {
        this.lowername = lowername;
    }

    public int getVendorstock() {
        return vendorstock;
    }

    public void setVendorstock(int vendorstock) {
        this.vendorstock = vendorstock;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPricedata() {
        return pricedata;
    }

    public void setPricedata(String pricedata) {
        this.pricedata = pricedata;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public int getBrand() {
        return brand;
    }

    public void setBrand(int brand) {
        this.brand = brand;
    }
}
