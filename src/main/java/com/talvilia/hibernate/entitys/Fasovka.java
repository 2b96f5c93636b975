/*
 * Holds a product quantity record with kol, kratno, a date and an author, and has three
 * constructors that differ in whether they scale the numbers. The four-argument constructor
 * divides kol and kratno by 3. The five-argument constructor with the boolean stores them as
 * given. setKratno divides by 3 on every call.
 */
package com.talvilia.hibernate.entitys;

public class Fasovka {
	private int id;
	private String id_product;
	private int kol;
	private String kratno;
	private String addDate;
	private String author;
	private Integer orderId;


	/**
	 * Integer division truncates, so kol 10 becomes 3 and kratno "7" becomes "2"; a non-numeric
	 * kratno throws NumberFormatException.
	 */
	public Fasovka(int id, String id_product, int kol, String kratno) {
		this.id = id;
		this.id_product = id_product;
		this.kratno =String.valueOf(Integer.parseInt(kratno)/3);
		this.kol = kol/3;
	}

	public Fasovka(int id, String id_product,  int kol, String kratno, boolean div) {
		this.id = id;
		this.id_product = id_product;
		this.kratno =kratno;
		this.kol = kol;
	}

	/**
	 * Stores kol and kratno unchanged, leaves id at 0 and orderId null.
	 */
	public Fasovka(String id_product, int kol, String kratno, String addDate, String author) {
		this.id_product = id_product;
		this.kratno = kratno;
		this.kol = kol;
		this.addDate = addDate;
		this.author = author;
	}
	public Fasovka() {}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getId_product() {
		return id_product;
	}

	public void setId_product(String id_product) {
		this.id_product = id_product;
	}

	public int getKol() {
		return kol;
	}

	public void setKol(int kol) {
		this.kol = kol;
	}

	public String getKratno() {
		return kratno;
	}

	/**
	 * Example: "9" is stored as "3"; parsing follows the same NumberFormatException rule as the
	 * constructor.
	 */
	public void setKratno(String kratno) {
		this.kratno = String.valueOf(Integer.parseInt(kratno)/3);
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
}
