/*
 * Row of an order listing, held mostly as strings for display and export; count and the client
 * price are turned into text both on construction and in their setters. toArray returns eight
 * display values in the same order as the static columns headers, so the two must change together.
 * The author, date, access, shipment and manufacturer-order fields start null and are set only
 * through setters.
 */
package com.talvilia.hibernate.entitys;

public class OrderingSet {
	private String id;
	private String code;
	private String article;
	private String name;
	private String manufacturer;
	private String unit;
	private String count;
	private float price;
	private String pricecl;
	private String sum;
	private String author;
	private String addDate;
	private Integer accessCount;
	private Float accessPrice;
	private Integer shipped;
	private Integer ships;
	private Integer orderManuf;
	private String dateManuf;

	/**
	 * Header row for toArray, where index i names element i; for example, index 5, Кол-во, matches
	 * getCount.
	 */
	public static String[] columns = {"Код","Артикул","Наименование","Производитель","Ед. изм.","Кол-во","Цена клиента","Сумма"};

	/**
	 * Builds a new array on each call; null fields pass through as null entries.
	 */
	public String[] toArray() {
		String[] array = {
				getCode(),
				getArticle(),
				getName(),
				getManufacturer(),
				getUnit(),
				getCount(),
				getPricecl(),
				getSum()
		};
		return array;
	}

	/**
	 * Leaves every field null or 0.
	 */
	public OrderingSet() {
	}

	/**
	 * count and pricecl are stored as text from String.valueOf, so count 3 becomes "3" and pricecl
	 * 12.5f becomes "12.5". price stays a float, and sum is kept exactly as given.
	 */
	public OrderingSet(String id, String code, String article, String name, String manufacturer, String unit, int count, float price, float pricecl, String sum) {
		this.id = id;
		this.code = code;
		this.article = article;
		this.name = name;
		this.manufacturer = manufacturer;
		this.unit = unit;
		this.count = String.valueOf(count);
		this.price = price;
		this.pricecl = String.valueOf(pricecl);
		this.sum = sum;
	}

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getArticle() {
		return article;
	}

	public String getName() {
		return name;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getUnit() {
		return unit;
	}

	public String getCount() {
		return count;
	}

	/**
	 * Stores the int as text, so getCount then returns a value such as "4".
	 */
	public void setCount(int count) {
		this.count = String.valueOf(count);
	}

	public float getPrice() {
		return price;
	}

	public String getPricecl() {
		return pricecl;
	}

	/**
	 * Stores float text, so 10f becomes "10.0".
	 */
	public void setPricecl(float pricecl) {
		this.pricecl = String.valueOf(pricecl);
	}

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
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

	public Integer getAccessCount() {
		return accessCount;
	}

	public void setAccessCount(Integer accessCount) {
		this.accessCount = accessCount;
	}

	public Float getAccessPrice() {
		return accessPrice;
	}

	public void setAccessPrice(Float accessPrice) {
		this.accessPrice = accessPrice;
	}

	public Integer getShipped() {
		return shipped;
	}

	public void setShipped(Integer shipped) {
		this.shipped = shipped;
	}

	public Integer getShips() {
		return ships;
	}

	public void setShips(Integer ships) {
		this.ships = ships;
	}

	public Integer getOrderManuf() {
		return orderManuf;
	}

	public void setOrderManuf(Integer orderManuf) {
		this.orderManuf = orderManuf;
	}

	public String getDateManuf() {
		return dateManuf;
	}

	public void setDateManuf(String dateManuf) {
		this.dateManuf = dateManuf;
	}
}
