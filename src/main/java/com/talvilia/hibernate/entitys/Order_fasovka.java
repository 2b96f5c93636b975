/*
 * Mutable holder for one order row with an int id, an int order_id and string fields, read and
 * written through getters and setters. The no-arg constructor leaves every field at its default: 0
 * for the ints and null for the strings.
 */
package com.talvilia.hibernate.entitys;

public class Order_fasovka {
	private int id;
	private int order_id;
	private String product_id;
	private String kratn;
	private String kol;
	private String reserv;
	private String price_zakaz;

	public Order_fasovka() {
		}

	/**
	 * id is not set here and stays 0 until setId is called. The int kol is stored as its decimal
	 * string, so 5 becomes "5"; the other strings are kept as given.
	 */
	public Order_fasovka(int order_id, String id_product, String kratno, int kol, String reserv, String price_zakaz) {
		this.order_id = order_id;
		product_id = id_product;
		kratn = kratno;
		this.kol = String.valueOf(kol);
		this.reserv = reserv;
		this.price_zakaz = price_zakaz;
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

	public String getKratn() {
		return kratn;
	}

	public void setKratn(String kratn) {
		this.kratn = kratn;
	}

	public String getKol() {
		return kol;
	}

	public void setKol(String kol) {
		this.kol = kol;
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
