/*
 * Mutable holder for one order product row, shaped like Order_fasovka but with kolvo and price
 * fields. Only id and order_id are ints; every other value is kept as a string and set through
 * plain setters.
 */
package com.talvilia.hibernate.entitys;

public class Orders_product {
	private int id;
	private int order_id;
	private String product_id;
	private String kolvo;
	private String price;
	private String reserv;
	private String price_zakaz;

	/**
	 * id stays 0 until setId is called. count becomes its decimal string. pricecl is turned into a
	 * string with String.valueOf, so 12.5f gives "12.5" and 10f gives "10.0".
	 */
	public Orders_product(int order_id, String product_id, int count, String price, String reserv, float pricecl) {
		this.order_id = order_id;
		this.product_id = product_id;
		kolvo = String.valueOf(count);
		this.price = price;
		this.reserv = reserv;
		price_zakaz = String.valueOf(pricecl);
	}

	public Orders_product() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getKolvo() {
		return kolvo;
	}

	public void setKolvo(String kolvo) {
		this.kolvo = kolvo;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getReserv() {
		return reserv;
	}

	public void setReserv(String reserv) {
		this.reserv = reserv;
	}

	public String getPrice_zakaz() {
		return price_zakaz;
	}

	public void setPrice_zakaz(String price_zakaz) {
		this.price_zakaz = price_zakaz;
	}
}
